/*
 * Runs on the UI thread once per ProgressTimerTask tick and checks whether the heartbox player is
 * still playing. If it is, it posts a ProgressDisplayRunnable on the progress view. If not, it
 * cancels, purges and nulls the fragment's progress timer, which ends the polling.
 */
package com.orange.heartbeats;

final class ProgressPollRunnable implements Runnable {

    final ProgressTimerTask task;

    ProgressPollRunnable(ProgressTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if ((this.task.fragment.mediaPlayer != null) && this.task.fragment.mediaPlayer.isPlaying()) {
            this.task.progressView.post(new ProgressDisplayRunnable(this));
        } else if (this.task.fragment.progressTimer != null) {
            this.task.fragment.progressTimer.cancel();
            this.task.fragment.progressTimer.purge();
            this.task.fragment.progressTimer = null;
        }
    }
}
