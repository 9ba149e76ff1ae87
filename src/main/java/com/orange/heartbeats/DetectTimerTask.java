/*
 * Fires on the Timer thread and passes each detection tick to the UI thread as a
 * DetectTickRunnable.
 */
package com.orange.heartbeats;

import java.util.TimerTask;

final class DetectTimerTask extends TimerTask {

    final RecordFragment fragment;

    DetectTimerTask(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    public final void run() {
        fragment.getActivity().runOnUiThread(new DetectTickRunnable(this));
    }
}
