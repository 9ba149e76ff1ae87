/*
 * Sets the heartbox line progress to the played percentage: 3000 ms of 12000 ms gives 3000 * 100 /
 * 12000 = 25. Any exception, such as a zero duration or a released player, is swallowed and the
 * bar keeps its value.
 */
package com.orange.heartbeats;

final class ProgressDisplayRunnable implements Runnable {
    private ProgressPollRunnable poller;

    ProgressDisplayRunnable(ProgressPollRunnable poller) {
        this.poller = poller;
    }

    @Override
    public final void run() {
        try {
            this.poller.task.fragment.lineProgressView.setProgress(Math.round(this.poller.task.fragment.mediaPlayer.getCurrentPosition() * 100 / this.poller.task.fragment.mediaPlayer.getDuration()));
        } catch (Exception e) {
        }
    }
}
