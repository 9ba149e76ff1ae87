/*
 * Routes the recorded-sound screen's three buttons. Send opens SendRecording with the measured
 * bpm, play toggles playback, and back swaps the content area to a fresh RecordFragment.
 */
package com.orange.heartbeats;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

final class RecordedSoundClickListener implements View.OnClickListener {
    private RecordedSoundFragment fragment;

    RecordedSoundClickListener(RecordedSoundFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.trimiteBtn:
                // Playback is stopped before leaving so the heartbeat sound does not keep running
                // behind the send screen.
                if (this.fragment.playing) {
                    this.fragment.togglePlayback();
                }
                Intent summaryIntent = new Intent(this.fragment.getActivity(), SendRecording.class);
                // The raw bpm is passed here, not the value rounded for choosing a sound file.
                summaryIntent.putExtra("bpm", this.fragment.bpm);
                this.fragment.startActivity(summaryIntent);
                break;
            case R.id.playBtn:
                this.fragment.togglePlayback();
                break;
            case R.id.backBtn:
                try {
                    // A failure to create or commit the fragment is only logged, and the current
                    // screen stays in place.
                    Fragment recordFragment = RecordFragment.class.newInstance();
                    this.fragment.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flContent, recordFragment).commit();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                break;
        }
    }
}
