/*
 * Refreshes the recorded-sound screen from the player's position: the waveform gets the played
 * percentage and the timer text gets the whole seconds left.
 */
package com.orange.heartbeats;

final class ProgressUpdateRunnable implements Runnable {
    private PlaybackProgressRunnable task;

    ProgressUpdateRunnable(PlaybackProgressRunnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (this.task.fragment.mediaPlayer != null) {
            this.task.fragment.heartbeatView.setProgress(Math.round(this.task.fragment.mediaPlayer.getCurrentPosition() * 100 / this.task.fragment.mediaPlayer.getDuration()));
            // Integer division truncates: with 1500 ms played of 6000 ms, 4500 / 1000 gives 4,
            // shown as 00:04, and padZero supplies the leading zero.
            this.task.fragment.timerView.setText("00:"+ RecordedSoundFragment.padZero(String.valueOf((int)Math.floor((this.task.fragment.mediaPlayer.getDuration() - this.task.fragment.mediaPlayer.getCurrentPosition()) / 1000))));
        }

    }
}
