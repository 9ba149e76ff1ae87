/*
 * Checks the screen that shows a finished measurement. show() puts a RecordedSoundFragment with a
 * bpm argument into the home page's content, and play() taps play and checks which bundled
 * heartbeat sound the player loaded. The tests then move the looper clock to follow playback, stop
 * it with a second tap, send the beat or go back.
 */
package com.orange.heartbeats;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordedBeatTest {
    private HomePageActivity home;

    @BeforeClass
    public static void backend() throws Exception {
        // Starts the server for the class; the handle it returns is not needed here.
        Backend.start();
    }

    @Before
    public void logIn() throws Exception {
        // every sound lasts 12 s; a data source is named by its offset in the package
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
        // Each test starts from a logged-in home page.
        home = HomeTest.home().get();

    }

    /** Shows the recorded beat in the home page as the end of a measurement does. */
    private RecordedSoundFragment show(int bpm) {
        RecordedSoundFragment fragment = new RecordedSoundFragment();
        Bundle args = new Bundle();
        args.putInt("bpm", bpm);
        fragment.setArguments(args);
        // idle(0) runs the commit, so the fragment's view exists when show returns.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
        idle(0);
        return fragment;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(RecordedSoundFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String stamp(Calendar c) {
        // Builds the date and time as the screen writes them: the day, this list's entry for
        // Calendar.MONTH counted from 0, the year, then an unpadded hour and two-digit minutes,
        // for instance 9:07.
        return c.get(Calendar.DAY_OF_MONTH) + " " + "IAN FEB MAR APR MAI IUN IUL AUG SEP OCT NOI DEC".split(" ")[
                c.get(Calendar.MONTH)] + String.format(" %d %d:%02d", c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private MediaPlayer play(RecordedSoundFragment f, int sound) throws Exception {
        f.getView().findViewById(R.id.playBtn).performClick();
        AssetFileDescriptor afd = home.getAssets().openFd("heartbeats/" + sound + ".mp3");
        // The expected source is built the same way from the asset's descriptor, so the two match
        // only if the player was given that file; the first argument is just the failure message.
        assertEquals("heartbeats/" + sound, DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                shadowOf(f.mediaPlayer).getDataSource());
        assertTrue(f.mediaPlayer.isPlaying());
        return f.mediaPlayer;
    }

    @Test
    public void playFollowsTheSoundToItsEnd() throws Exception {
        String before = stamp(Calendar.getInstance());
        RecordedSoundFragment f = show(72);
        assertEquals("72bpm", text(f, R.id.bpmTextView));
        String shown = text(f, R.id.dateOfRecording) + " " + text(f, R.id.timeOfRecording);
        // The stamp is taken before and after showing, so a minute that turns over in between
        // still passes.
        assertTrue(shown, shown.equals(before) || shown.equals(stamp(Calendar.getInstance())));
        ViewGroup line = (ViewGroup) f.getView().findViewById(R.id.lineProgress);

        // 72 bpm plays the sound named 75.
        MediaPlayer player = play(f, 75);
        View waveform = f.heartbeatView;
        assertSame(line, waveform.getParent());
        // After 3 s of a 12 s sound the timer shows 9 s left, and the waveform's progress field is
        // 3 / 12 = 25.
        idle(3000);
        Backend.waitFor(() -> "00:09".equals(text(f, R.id.timerAudio)));
        assertEquals(25, (int) ReflectionHelpers.<Integer>getField(waveform, "progress"));

        // The last 9 s end the sound: playing clears, the player is released and nulled, and the
        // waveform leaves its line.
        idle(9000);
        assertFalse(f.playing);
        assertNull(f.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(waveform.getParent());
    }

    @Test
    public void soundChoiceSecondTapBackAndSend() throws Exception {
        // Pairs of a bpm and the sound it plays.
        int[][] bpmToSound = {{40, 55}, {70, 70}, {230, 200}};
        for (int[] pair : bpmToSound) {
            RecordedSoundFragment f = show(pair[0]);
            MediaPlayer player = play(f, pair[1]);
            View waveform = f.heartbeatView;
            // A second tap on play stops playback with the same cleanup as reaching the end.
            f.getView().findViewById(R.id.playBtn).performClick();
            assertFalse(f.playing);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            assertNull(waveform.getParent());
        }

        RecordedSoundFragment f = show(72);
        MediaPlayer player = play(f, 75);
        // Sending stops the player and starts SendRecording with the beat.
        f.getView().findViewById(R.id.trimiteBtn).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(SendRecording.class.getName(), send.getComponent().getClassName());
        assertEquals(72, send.getIntExtra("bpm", -1));

        // Back returns the content area to a RecordFragment.
        f.getView().findViewById(R.id.backBtn).performClick();
        idle(0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof RecordFragment);
    }
}
