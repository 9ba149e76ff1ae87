/*
 * Runs on the UI thread on each 50 ms tick of the recorded-sound timer. While the player is
 * playing, it posts a ProgressUpdateRunnable to refresh the waveform and countdown. Otherwise it
 * cancels the timer, so the ticks stop.
 */
package com.orange.heartbeats;

final class PlaybackProgressRunnable implements Runnable {
    final RecordedSoundFragment fragment;

    PlaybackProgressRunnable(RecordedSoundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.fragment.mediaPlayer != null && this.fragment.mediaPlayer.isPlaying()) {
            this.fragment.timerView.post(new ProgressUpdateRunnable(this));
        } else if (this.fragment.playbackTimer != null) {
            this.fragment.playbackTimer.cancel();
            this.fragment.playbackTimer.purge();
        }

    }
}
