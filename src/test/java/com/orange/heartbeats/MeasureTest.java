/*
 * Drives the record screen of the home page. recordScreen opens it with the shared static signal
 * cleared and a camera that offers three preview sizes. Each test then taps REC and feeds preview
 * frames of a chosen red level through the camera shadow's callback. step and await move the main
 * looper one 17 ms frame at a time, while the measuring timers run on their own. Tests set fields
 * such as failCount, detectElapsed, measureElapsed and unstableCount to jump to the last tick of a
 * phase, then check dialogs, the wake lock, the camera and the window flags.
 */
package com.orange.heartbeats;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * REC on the record screen. Frames come in real time, as PreviewFrameCallback reads
 * System.currentTimeMillis() (not Robolectric's clock) and the detection and measuring timers are
 * real java.util.Timer threads.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {
    /**
     * Set by recordScreen, which every test calls first; f is fetched again when the fragment is
     * replaced.
     */
    HomePageActivity a;
    RecordFragment f;

    /** The record screen of a logged-in user, with a camera that offers small preview sizes. */
    void recordScreen() throws Exception {
        a = HomeTest.home().get();
        // REC starts a pulse animation that loops while recording: the choreographer must not play
        // it ahead on its own when the looper idles, so frames come only as the clock moves (step)
        ShadowChoreographer.setPaused(true);
        f = (RecordFragment) HomeTest.content(a);
        // the signal lives in static fields, which outlive fragments and tests
        Arrays.fill(RecordFragment.sampleBuffer, 0);
        Arrays.fill(RecordFragment.bpmBuffer, 0);
        RecordFragment.sampleCount = RecordFragment.bpmIndex = 0;
        RecordFragment.peakCount = 0;
        RecordFragment.trend = ShareMode.SENT;
        // The sizes go on a camera that is then released, yet the fragment's later camera still
        // offers them, as the 16-pixel preview in the REC test shows.
        Camera camera = Camera.open(0);
        ShadowCamera.ShadowParameters sizes = shadowOf(camera.getParameters());
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(32, 24);
        sizes.addSupportedPreviewSize(16, 12);
        // Of 32, 16 and 8 pixels wide the fragment picks 16, which is why show() builds 16x12
        // frames.
        sizes.addSupportedPreviewSize(8, 6);
        camera.release();
    }

    @After
    public void stop() {
        // A recording left on would keep its timers, wake lock and camera running into the next
        // test.
        if (f != null && f.recording) {
            f.stopRecording();
        }
    }

    /** Moves the looper clock by one frame and runs what is due. */
    static void step() {
        // 17 ms is about one frame at 60 frames a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    static void await(Callable<Boolean> done) throws Exception {
        Backend.waitFor(() -> {
            // Each poll moves the looper a frame first, so whatever is due on the main thread runs
            // before the condition is read.
            step();
            return done.call();
        });
    }

    /** A 16x12 NV21 frame whose red average is red: the luma plane, then neutral V,U pairs. */
    static void show(int red) {
        // 16 * 12 * 3 / 2 = 288 bytes: 192 luma bytes followed by 96 chroma bytes.
        byte[] nv21 = new byte[16 * 12 * 3 / 2];
        // 128 is zero chroma, so by the BT.601 conversion the frame's red is 1.164 * (Y - 16).
        Arrays.fill(nv21, (byte) 128);
        // The luma is that formula solved for Y: red 180 gives 16 + 154.6, rounded to 171, which
        // converts back to about 180; red 60 gives 68.
        Arrays.fill(nv21, 0, 16 * 12, (byte) Math.round(16 + red / 1.164f));
        shadowOf(RecordFragment.camera).invokePreviewCallback(nv21);
    }

    String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void recMeasuresTheRateOfTheFingertipsRedLevel() throws Exception {
        recordScreen();
        // With the flash feature present the fragment turns on the torch, as checked below.
        shadowOf(a.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        a.findViewById(R.id.recBtn).performClick();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Camera.Parameters used = RecordFragment.camera.getParameters();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, used.getFlashMode());
        // The width picked from the three sizes offered in recordScreen.
        assertEquals(16, used.getPreviewSize().width);
        assertTrue(shadowOf(RecordFragment.camera).isPreviewing());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        long start = System.currentTimeMillis();
        boolean measuring = false, countdown = false;
        while (!(HomeTest.content(a) instanceof RecordedSoundFragment)) {
            long t = System.currentTimeMillis() - start;
            assertTrue(t < 20000);
            // A sine with a period of 60000 / 75 = 800 ms, swinging red between 150 and 210, plays
            // a steady pulse; each pass sleeps 33 ms, about 30 frames a second, and the loop fails
            // after 20 s.
            show((int) Math.round(180 + 30 * Math.sin(2 * Math.PI * t * 75 / 60000.0))); // 75 beats a minute
            Thread.sleep(33);
            step();
            // The measuring text and the countdown suffix on bpmText must each appear at least
            // once before the result screen.
            measuring |= text(f.infoText).equals(a.getString(R.string.measuring_pulse));
            countdown |= text(f.bpmText).endsWith(" secunde ramase");
        }
        assertTrue(measuring && countdown);
        RecordedSoundFragment result = (RecordedSoundFragment) HomeTest.content(a);
        int bpm = result.getArguments().getInt("bpm");
        // The rate must land within 8 of the 75 played.
        assertEquals(75, bpm, 8);
        assertEquals(bpm + "bpm", text(result.getView().findViewById(R.id.bpmTextView)));
        assertFalse(lock.isHeld());
        // Reaching the result releases the wake lock and clears the static camera.
        assertNull(RecordFragment.camera);
    }

    @Test
    public void noFingerFor4SecondsFailsTheAttempt() throws Exception {
        recordScreen();
        a.findViewById(R.id.recBtn).performClick();
        Camera camera = RecordFragment.camera;
        long start = System.currentTimeMillis();
        show(60); // too dark for a fingertip in torch light
        assertEquals(a.getString(R.string.detecting_pulse), text(f.infoText));
        await(() -> Backend.dialogText() != null);
        // The failure takes real time: about 4 s of dark frames, with 200 ms of slack.
        assertTrue(System.currentTimeMillis() - start >= 3800);
        assertEquals(a.getString(R.string.no_pulse_detected_generic), Backend.dialogText());
        // One failed attempt counts one; the offer to send anyway comes only on the third.
        assertEquals(1, f.failCount);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The button text goes back to REC.
        assertEquals("REC", text(f.heartText));
    }

    @Test
    public void everyThirdFailureOffersToSendABeatAnyway() throws Exception {
        recordScreen();
        // The stored record number picks the dialog: 0 gives the has-all text, 2 the no-voucher
        // text and 3 the no-voucher-no-mb text.
        int[] records = {0, 2, 3};
        int[] texts = {R.string.no_pulse_detected_has_all, R.string.no_pulse_detected_no_voucher,
            R.string.no_pulse_detected_no_voucher_no_mb};
        for (int i = 0; i < 3; i++) {
            HomeTest.prefs.setRecordNumber(records[i]);
            f.failCount = 2; // two attempts have failed
            a.findViewById(R.id.recBtn).performClick();
            show(60);
            f.detectElapsed = 3900; // the last tick of the 4 s comes next
            await(() -> Backend.dialogText() != null);
            assertEquals(a.getString(texts[i]), Backend.dialogText());
            // The third failure resets the count to zero.
            assertEquals(0, f.failCount);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button pressed above starts SendRecording with bpm 0 once the looper
            // runs.
            step();
            Intent send = shadowOf(a).getNextStartedActivity();
            assertEquals(SendRecording.class.getName(), send.getComponent().getClassName());
            assertEquals(0, send.getIntExtra("bpm", -1));
        }
    }

    @Test
    public void losingTheFingerGoesBackToDetectionAndRecStopsEverything() throws Exception {
        recordScreen();
        a.findViewById(R.id.recBtn).performClick();
        Camera camera = RecordFragment.camera;
        show(180);
        f.fingerDetected = true; // as after 2 s of a steady pulse
        // Waits until detection hands over to a measuring task.
        await(() -> f.measureTask != null);
        assertEquals(a.getString(R.string.measuring_pulse), text(f.infoText));
        show(60);
        f.measureElapsed = 1000;
        f.unstableCount = 9; // the finger was missing for 9 ticks
        // One more dark tick ends measuring: the task is cleared and detection starts again.
        await(() -> f.measureTask == null);
        assertTrue(f.detectTask != null);
        assertEquals(a.getString(R.string.detecting_pulse), text(f.infoText));

        // A second tap on REC tears everything down: the timers, the camera and its preview, the
        // wake lock and the keep-screen-on flag.
        a.findViewById(R.id.recBtn).performClick();
        assertFalse(f.recording);
        assertNull(f.detectTask);
        assertNull(RecordFragment.camera);
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("REC", text(f.heartText));
    }

    @Test
    public void theResultIsTheRoundedMeanAndZeroWithoutValues() throws Exception {
        int[][] cases = {{70, 71, 71}, {0}}; // the values, then the result
        recordScreen();
        for (int[] c : cases) {
            a.findViewById(R.id.recBtn).performClick();
            for (int i = 0; i < c.length - 1; i++) {
                // 70 and 71 average 70.5, which rounds up to 71; with no values the result is 0.
                f.bpmList.add(c[i]);
            }
            f.measureElapsed = 1000 * RecordFragment.measureSeconds - 100; // the last tick comes next
            // The tick runs here on the test thread rather than on a timer, so the result screen
            // is already up when it returns.
            new MeasureTickRunnable(new MeasureTimerTask(f)).run();
            RecordedSoundFragment result = (RecordedSoundFragment) HomeTest.content(a);
            assertEquals(c[c.length - 1], result.getArguments().getInt("bpm"));
            // Back brings a new RecordFragment, so f is fetched again for the next case.
            result.getView().findViewById(R.id.backBtn).performClick();
            f = (RecordFragment) HomeTest.content(a);
        }
    }

    /** Camera.open() as it fails when another app holds the camera; ShadowCamera itself always opens. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        /**
         * Only the no-argument open() throws; the Camera.open(0) in recordScreen is not replaced,
         * so the setup still runs.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void cameraThatFailsToOpen() throws Exception {
        recordScreen();
        a.findViewById(R.id.recBtn).performClick();
        assertEquals(a.getString(R.string.camera_failed_start), Backend.dialogText());
    }

    /** A camera that refuses the parameters it is given. */
    @Implements(Camera.class)
    public static class CameraRefusingParameters extends ShadowCamera {
        /**
         * recordScreen changes only the shadow's parameters and does not call setParameters, so it
         * still runs under this shadow.
         */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            throw new RuntimeException("setParameters failed");
        }
    }

    @Test
    @Config(shadows = CameraRefusingParameters.class)
    public void cameraThatFailsToStartItsPreviewIsReleased() throws Exception {
        recordScreen();
        a.findViewById(R.id.recBtn).performClick();
        assertEquals(a.getString(R.string.camera_failed_start), Backend.dialogText());
        // A failed start leaves nothing held: no recording, no camera and no wake lock.
        assertFalse(f.recording);
        assertNull(RecordFragment.camera);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
