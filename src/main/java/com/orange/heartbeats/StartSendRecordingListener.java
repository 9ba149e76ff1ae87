/*
 * Dialog button handler that closes the dialog and opens SendRecording with bpm 0, which that
 * screen shows as an empty figure. It reaches the fragment through parent.task.fragment.
 */
package com.orange.heartbeats;

import android.content.DialogInterface;
import android.content.Intent;

final class StartSendRecordingListener implements DialogInterface.OnClickListener {
    private DetectTickRunnable parent;

    StartSendRecordingListener(DetectTickRunnable parent){
       this.parent=parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        dialog.cancel();

        Intent i = new Intent(parent.task.fragment.getActivity(), SendRecording.class);
        i.putExtra("bpm",0);
        parent.task.fragment.startActivity(i);
    }
}
