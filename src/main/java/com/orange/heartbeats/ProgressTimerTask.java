/*
 * Timer task for heartbox playback progress. Each run happens on the Timer's own thread, so it
 * hands a ProgressPollRunnable to the activity's UI thread, where view and player access take
 * place.
 */
package com.orange.heartbeats;

import android.widget.TextView;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {
    final HeartboxFragment fragment;
    final TextView progressView;

    ProgressTimerTask(HeartboxFragment heartboxFragment, TextView textView) {
        this.fragment = heartboxFragment;
        this.progressView = textView;
    }

    @Override
    public final void run() {
        this.fragment.getActivity().runOnUiThread(new ProgressPollRunnable(this));
    }
}
