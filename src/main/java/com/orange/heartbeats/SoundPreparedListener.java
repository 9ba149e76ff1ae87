/*
 * Once the heartbox player reports it is prepared, this hides the loading indicator and starts the
 * progress updates for the playing sound.
 */
package com.orange.heartbeats;

import android.media.MediaPlayer;

final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    private HeartboxFragment fragment;

    SoundPreparedListener(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.fragment.hideProgress();
        this.fragment.startProgress();
    }
}
