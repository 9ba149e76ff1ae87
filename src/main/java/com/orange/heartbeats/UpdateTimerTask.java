/*
 * Timer task for recorded-sound playback. On each tick it posts the fragment's current updateTask
 * to the UI thread, where views can be touched.
 */
package com.orange.heartbeats;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
    private RecordedSoundFragment fragment;


    UpdateTimerTask(RecordedSoundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.getActivity().runOnUiThread(this.fragment.updateTask);
    }
}
