/*
 * Plays or stops a heartbox row's sound on click, using the adapter's per-position state strings
 * "stopped" and "playing".
 */
package com.orange.heartbeats;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

final class SoundListItemClickListener implements AdapterView.OnItemClickListener {
    private HeartboxFragment fragment;

    SoundListItemClickListener(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ImageButton playPauseButton;

        this.fragment.layoutView = view;
        playPauseButton = (ImageButton) this.fragment.layoutView.findViewById(R.id.playBtn);
        // A stopped row first stops whatever is playing. It then plays the asset for its rounded
        // bpm, switches its icon to pause and becomes the recorded playing position.
        if (this.fragment.adapter.playbackStates.get(position).equals("stopped")) {

            this.fragment.stopPlayback();
            String sound = "heartbeats/" + String.valueOf(this.fragment.roundBpm(this.fragment.adapter.items.get(position).getBpm())).concat(".mp3");
            this.fragment.playSound(sound);
            playPauseButton.setImageResource(R.drawable.big_pause_button_selector_grey);
            this.fragment.adapter.playbackStates.set(position, "playing");
            this.fragment.playingPosition = position;
        } else if (this.fragment.adapter.playbackStates.get(position).equals("playing")) {

            // Clicking the playing row restores the play icon and removes the progress view before
            // stopPlayback. Any other state string does nothing.
            playPauseButton.setImageResource(R.drawable.big_play_button_selector_grey);
            this.fragment.progressLayout.removeView(this.fragment.lineProgressView);
            this.fragment.stopPlayback();
        }
    }
}
