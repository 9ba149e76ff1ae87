/*
 * When a heartbox sound finishes, this stops the player, nulls the fragment's reference and
 * removes the line progress view, then calls stopPlayback. As a result, stopPlayback sees no
 * player, and the progress poll cancels its timer on its next tick.
 */
package com.orange.heartbeats;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

    private HeartboxFragment fragment;

    SoundCompletionListener(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {

        this.fragment.mediaPlayer.stop();
        this.fragment.mediaPlayer = null;
        this.fragment.progressLayout.removeView(this.fragment.lineProgressView);
        this.fragment.stopPlayback();
    }
}
