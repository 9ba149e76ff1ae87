/*
 * Shows a just-measured heart rate with a date and time, and plays a bundled heartbeat sound
 * picked by that rate. togglePlayback is the start/stop switch. Starting adds a waveform view, a
 * 50 ms Timer whose UpdateTimerTask posts updateTask to the UI thread, and a MediaPlayer on the
 * asset; stopping undoes each of these. The click listener, the completion listener, onPause and
 * onStop all go through togglePlayback. The progress runnables read mediaPlayer, timerView and
 * heartbeatView directly, so those fields are shared state.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;

public class RecordedSoundFragment extends Fragment {

    Runnable updateTask;
    TextView timerView;
    /**
     * Boxed flag, true from the start branch of togglePlayback until its stop branch. The click
     * listener reads it to decide whether to stop before sending.
     */
    Boolean playing = false;
    Timer playbackTimer;
    MediaPlayer mediaPlayer;
    int bpm;
    com.orange.heartbeats.views.WaveformView heartbeatView;
    private ImageButton playButton;
    private RelativeLayout progressLayout;
    private Button sendButton;
    private Button backButton;
    private TextView dateView;
    private TextView timeView;
    private TextView bpmView;
    private Calendar calendar;
    private String[] months;
    /**
     * This rate is used only to choose the sound asset; bpm itself is what is shown and sent.
     */
    private int roundedBpm;
    private View.OnClickListener clickListener;


    public RecordedSoundFragment() {
        // The calendar is captured when the fragment is constructed, so the date and time shown
        // are that moment, not when the view is created.
        calendar = Calendar.getInstance();
        months = new String[]{"IAN", "FEB", "MAR", "APR", "MAI", "IUN", "IUL", "AUG", "SEP", "OCT", "NOI", "DEC"};
        clickListener = new RecordedSoundClickListener(this);
    }

    /**
     * Left-pads one-character strings with a zero, so "7" becomes "07"; longer strings are
     * returned unchanged.
     */
    static String padZero(String s) {
        return s.length() == 1 ? "0" + s : s;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_recorded_sound, container, false);
        this.playButton = (ImageButton) view.findViewById(R.id.playBtn);
        this.timerView = (TextView) view.findViewById(R.id.timerAudio);
        this.dateView = (TextView) view.findViewById(R.id.dateOfRecording);
        this.timeView = (TextView) view.findViewById(R.id.timeOfRecording);
        this.bpmView = (TextView) view.findViewById(R.id.bpmTextView);
        // An arguments bundle is required. A missing "bpm" key reads as 0, which is displayed as
        // 0bpm and played as the 55 sound.
        this.bpm = this.getArguments().getInt("bpm");
        this.bpmView.setText(String.valueOf(this.bpm).concat("bpm"));

        this.progressLayout = (RelativeLayout) view.findViewById(R.id.lineProgress);


        this.sendButton = (Button) view.findViewById(R.id.trimiteBtn);
        this.backButton = (Button) view.findViewById(R.id.backBtn);
        this.sendButton.setOnClickListener(this.clickListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.playButton.setOnClickListener(this.clickListener);
        
        // clamp to the range of bundled sounds and round up to a multiple of 5
        this.roundedBpm = this.bpm;
        // For example, 53 becomes 55 and 210 becomes 200, while 72 gives ceil(14.4) * 5 = 75, so
        // the asset is heartbeats/75.mp3.
        if (this.roundedBpm < 55) {
            this.roundedBpm = 55;
        } else if (this.roundedBpm > 200) {
            this.roundedBpm = 200;
        } else {
            this.roundedBpm = (int) (Math.ceil(this.roundedBpm / 5.0) * 5.0);
        }

        this.dateView.setText(this.calendar.get(Calendar.DAY_OF_MONTH)+" "+this.months[this.calendar.get(Calendar.MONTH)]+" "+this.calendar.get(Calendar.YEAR));
        this.timeView.setText(this.calendar.get(Calendar.HOUR_OF_DAY)+":"+this.padZero(String.valueOf(this.calendar.get(Calendar.MINUTE))));
        return view;
    }

    final void togglePlayback() {
        if (!this.playing) {
            this.playButton.setImageResource(R.drawable.big_pause_button_selector);
            this.playing = true;

            this.heartbeatView = new com.orange.heartbeats.views.WaveformView(this.getActivity().getApplicationContext());
            this.progressLayout.addView(this.heartbeatView);

            // updateTask must be set before the timer is scheduled, because each UpdateTimerTask
            // run posts whatever updateTask holds at that moment.
            this.updateTask = new PlaybackProgressRunnable(this);
            this.playbackTimer = new Timer();
            this.playbackTimer.scheduleAtFixedRate(new UpdateTimerTask(this), 0L, 50L);

            String sound = "heartbeats/" + String.valueOf(this.roundedBpm).concat(".mp3");

            try {
                // If the asset cannot be opened, the exception is logged and playing stays true
                // with the timer running. The progress runnable then finds no playing player and
                // cancels the timer.
                AssetFileDescriptor afd = this.getActivity().getAssets().openFd(sound);
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                this.mediaPlayer.prepare();
                this.mediaPlayer.start();
                // The completion listener releases the player and calls back into togglePlayback
                // to reset the UI.
                this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        this.playing = false;
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer.purge();
        }
        this.playButton.setImageResource(R.drawable.big_play_button_selector);
        this.progressLayout.removeView(this.heartbeatView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any playback. Cancelling a Timer that is already cancelled has
        // no further effect.
        if (this.playing) {
            this.togglePlayback();
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer.purge();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.playing) {
            this.togglePlayback();
        }
        if (this.playbackTimer != null) {
            this.playbackTimer.cancel();
            this.playbackTimer.purge();
        }
        // Clearing updateTask comes after the timer is cancelled, so no later tick is scheduled to
        // post it.
        this.updateTask = null;
    }
}
