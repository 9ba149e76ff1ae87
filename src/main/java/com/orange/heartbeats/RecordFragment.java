/*
 * Screen for measuring pulse with the camera: it builds the view, connects the record button to
 * RecordClickListener and holds the state shared by the listeners, timer tasks and preview
 * callback. Static fields hold the camera and the frame-analysis buffers and counters, which
 * persist across preview frames. Instance fields hold the timers, tasks, wake lock and view
 * references. A run passes from the click listener to PreviewFrameCallback and then through
 * DetectTimerTask and MeasureTimerTask ticks. The stop button, onPause, failed detection and a
 * finished measurement each call stopRecording, which releases the screen flag, wake lock, timers
 * and camera.
 */
package com.orange.heartbeats;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.heartbeats.preferences.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordFragment extends Fragment {

    /**
     * Static so the preview callback and stopRecording reach the same camera; stopRecording sets
     * it to null after release.
     */
    static Camera camera;
    static final AtomicBoolean frameBusy = new AtomicBoolean(false);
    static final int[] sampleBuffer = new int[4]; // recent frame brightness values
    static final int[] bpmBuffer = new int[10];   // filtering window (last 10 values used)
    /**
     * Peaks counted in the current window; a double, so the bpm division is done in floating
     * point.
     */
    static double peakCount = 0.0;
    static long startTime = 0L;
    static int sampleCount = 0;
    /**
     * Last direction of brightness against the rolling average: SENT for above it and RECEIVED for
     * below it.
     */
    static ShareMode trend = ShareMode.SENT;
    static int bpmIndex = 0;
    /**
     * Length of the measurement phase in seconds; ticks compare it to measureElapsed in
     * milliseconds.
     */
    static int measureSeconds = 10;
    /**
     * Seconds allowed to find a finger before an attempt counts as failed.
     */
    static int detectSeconds = 4;
    /**
     * Minimum window, in seconds, before PreviewFrameCallback turns peaks into a bpm value.
     */
    static int minIntervalSeconds = 2;
    Timer measureTimer;
    Timer detectTimer;
    TimerTask measureTask;
    TimerTask detectTask;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock = null;
    Boolean recording = false;
    /**
     * Both are milliseconds, advanced by 100 on each timer tick.
     */
    int measureElapsed = 0, detectElapsed = 0;
    Integer lowAvg = 50;
    Integer highAvg = 220;
    Boolean firstFrame = true; //first frame of a new signal acquisition
    Integer threshold = 130;  // min red amount for valid pulse signal
    Boolean fingerDetected = false;
    int unstableCount = 0;
    /**
     * Consecutive finger-less measurement ticks allowed before detection restarts.
     */
    int unstableLimit = 10;
    /**
     * Consecutive detection failures; reset at 3 and after a finished measurement.
     */
    int failCount = 0;
    AnimationSet firstPulseAnimations, secondPulseAnimations;
    SurfaceTexture previewTexture;
    /**
     * Smoothed bpm values for the current run; null until the first recording starts.
     */
    List<Integer> bpmList;
    private SurfaceHolder previewHolder = null;

    private ImageView recButton;
    TextView infoText, heartText, bpmText;
    ImageView circle1;
    private ImageView circle2;
    private ImageView circle3;
    UserPreferences voucherChecker;

    /**
     * Both objects are created with this fragment during construction and kept for its lifetime.
     */
    private View.OnClickListener clickListener = new RecordClickListener(this);

    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    public RecordFragment() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();

        // Stopping on pause releases the camera and wake lock when the fragment leaves the
        // foreground.
        stopRecording();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_inregistreaza, container, false);

        voucherChecker = new UserPreferences(getActivity());
        circle1 = (ImageView) view.findViewById(R.id.cerc1);
        circle2 = (ImageView) view.findViewById(R.id.cerc2);
        circle3 = (ImageView) view.findViewById(R.id.cerc3);

        recButton = (ImageView) view.findViewById(R.id.recBtn);
        infoText = (TextView) view.findViewById(R.id.infoText);
        heartText = (TextView) view.findViewById(R.id.heartTextView);
        bpmText = (TextView) view.findViewById(R.id.bpmTextView);

        // Entry animation: the three circles scale in from their centers over 500 ms each, with
        // starts 100 ms apart.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale.setDuration(500);
        scale.setInterpolator(new LinearInterpolator());
        circle1.startAnimation(scale);
        ScaleAnimation scale2 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale2.setDuration(500);
        scale2.setInterpolator(new LinearInterpolator());
        scale2.setStartOffset(100);
        circle2.startAnimation(scale2);
        ScaleAnimation scale3 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scale3.setDuration(500);
        scale3.setInterpolator(new LinearInterpolator());
        scale3.setStartOffset(200);
        circle3.startAnimation(scale3);

        recButton.setOnClickListener(clickListener);

        heartText.setText("REC");

        // RecordClickListener takes its wake lock from this service.
        powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        return view;
    }

    /**
     * The null check covers the case where no recording has started; removing the listeners stops
     * either set from starting the other again.
     */
    void stopAnimations() {
        if (firstPulseAnimations != null) {
            firstPulseAnimations.cancel();
            secondPulseAnimations.cancel();
            firstPulseAnimations.setAnimationListener(null);
            secondPulseAnimations.setAnimationListener(null);
        }
        circle1.animate().cancel();
        circle1.clearAnimation();
        circle1.setAnimation(null);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The screen flag, animations and texts are reset on every call, but the timers and camera are
     * released only while recording; firstFrame is set back so the next start schedules detection
     * again.
     */
    void stopRecording() {
        // need to release stuff here in case the screen is turned off while recording or in case of stop button
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopAnimations();

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        heartText.setText(getString(R.string.record_label));
        bpmText.setText("");
        infoText.setText("");

        if (recording) {


            if (measureTimer != null) {
                measureTimer.cancel();
                measureTimer.purge();
            }
            if (detectTimer != null) {
                detectTimer.cancel();
                detectTimer.purge();
            }
            if (detectTask != null) {
                detectTask.cancel();
            }
            detectTask = null;
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            if (camera != null) {
                // The callback is removed before stopPreview and release, so no frame is delivered
                // for a released camera.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            recording = false;
            fingerDetected = false;
            firstFrame = true;


        }
        heartText.setText("REC");

    }

    /**
     * Collects the area of each supported size, sorts the areas from largest to smallest, and
     * takes the second smallest when there are at least two. For example, areas 307200, 76800 and
     * 19200 give 76800. It then returns the supported size with that area.
     */
    static Camera.Size pickPreviewSize(Camera.Parameters params) {
        List<Integer> sizeList = new ArrayList<Integer>();


        Camera.Size largestSize = null;

        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            sizeList.add(size.width * size.height);


        }

        Collections.sort(sizeList, Collections.reverseOrder());

        int chosenResolution;
        // second smallest resolution if there is more than one
        if (sizeList.size() >= 2) {
            // Duplicates are kept, so if two sizes share the smallest area, this picks that same
            // area.
            chosenResolution = sizeList.get(sizeList.size() - 2);
        } else {
            chosenResolution = sizeList.get(sizeList.size() - 1);
        }

        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if ((size.width * size.height) == chosenResolution) {
                // When several sizes share the chosen area, the last one in the supported list is
                // returned.
                largestSize = size;
            }
        }

        return (largestSize);
    }
}
