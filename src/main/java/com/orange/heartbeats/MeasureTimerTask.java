/*
 * Fires on the Timer thread and passes each measurement tick to the UI thread as a
 * MeasureTickRunnable.
 */
package com.orange.heartbeats;

import java.util.TimerTask;

final class MeasureTimerTask extends TimerTask {

    final RecordFragment fragment;

    MeasureTimerTask(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    public final void run() {
        fragment.getActivity().runOnUiThread(new MeasureTickRunnable(this));
    }
}
