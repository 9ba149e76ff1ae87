/*
 * When the recorded-sound player finishes, this releases it and nulls the field, then calls
 * togglePlayback. Because playing is still true, togglePlayback takes its stop branch, which skips
 * the already-null player and resets the timer, icon and waveform.
 */
package com.orange.heartbeats;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private RecordedSoundFragment fragment;

    PlaybackCompletionListener(RecordedSoundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (this.fragment.mediaPlayer != null) {
            this.fragment.mediaPlayer.stop();
            this.fragment.mediaPlayer.release();
            this.fragment.mediaPlayer = null;
        }

        this.fragment.togglePlayback();
    }
}
