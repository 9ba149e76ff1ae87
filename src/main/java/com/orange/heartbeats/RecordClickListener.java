/*
 * Makes the record button a toggle between starting and stopping a measurement. Starting marks the
 * fragment as recording, takes a wake lock and the keep-screen-on flag, opens the camera and
 * points its preview at a SurfaceTexture with PreviewFrameCallback attached. It turns on the torch
 * when the device has a flash, applies the size from pickPreviewSize, and starts the alternating
 * pulse animations on circle1. Stopping goes through stopRecording and puts back the REC label.
 */
package com.orange.heartbeats;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import com.orange.heartbeats.contacts.DualRange;

import java.util.ArrayList;

final class RecordClickListener implements View.OnClickListener {
    private RecordFragment fragment;

    RecordClickListener(RecordFragment recordFragment) {
        fragment = recordFragment;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.recBtn:
                // recording is set before the camera opens, so stopRecording in the inner catch
                // takes its full release path for the camera, timers and wake lock.
                if (!fragment.recording) {
                    try {
                        fragment.recording = true;
                        // FULL_WAKE_LOCK keeps the screen fully on during the measurement;
                        // stopRecording releases it.
                        fragment.wakeLock = fragment.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
                        fragment.wakeLock.acquire();
                        fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // Camera.open can throw when the camera is unavailable; that lands in the
                        // outer catch, which only shows the failure dialog.
                        RecordFragment.camera = Camera.open();
                        // Starts the first counting window that PreviewFrameCallback measures
                        // against minIntervalSeconds.
                        RecordFragment.startTime = System.currentTimeMillis();

                        fragment.previewTexture = new SurfaceTexture(20);
                        // A failure while configuring the camera stops the recording, which releases
                        // the camera, and shows the failure dialog.
                        try {
                            // The list is created before the preview callback is attached, because
                            // that callback appends readings to it.
                            fragment.bpmList = new ArrayList<Integer>();
                            RecordFragment.camera.setPreviewTexture(fragment.previewTexture);
                            RecordFragment.camera.setPreviewCallback(fragment.previewCallback);

                            PackageManager pm = fragment.getActivity().getPackageManager();
                            boolean hasFlash = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                            Camera.Parameters params = RecordFragment.camera.getParameters();

                            // Torch mode keeps the flash lit continuously, so every frame is lit,
                            // not just a single capture.
                            if (hasFlash) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            }

                            // When pickPreviewSize returns null, the camera keeps its current
                            // preview size.
                            Camera.Size size = RecordFragment.pickPreviewSize(params);

                            if (null != size) {
                                params.setPreviewSize(size.width, size.height);
                            }

                            // Parameters are applied before startPreview, so the first frames
                            // already have the torch and chosen size.
                            RecordFragment.camera.setParameters(params);
                            RecordFragment.camera.startPreview();

                            // The first set scales circle1 from 1 to 1.1 about its center while
                            // fading it out over 1 s; the second set fades it back in over 1 s
                            // with an instant 0-to-1 scale.
                            ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            scale.setDuration(1000);

                            Animation fade = new AlphaAnimation(1, 0);
                            fade.setDuration(1000);

                            Animation popOut = new AlphaAnimation(0, 1);
                            popOut.setDuration(1000);

                            Animation popScale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            popScale.setDuration(0);

                            fragment.firstPulseAnimations = new AnimationSet(true);
                            fragment.firstPulseAnimations.addAnimation(scale);
                            fragment.firstPulseAnimations.addAnimation(fade);

                            fragment.secondPulseAnimations = new AnimationSet(true);

                            fragment.secondPulseAnimations.addAnimation(popOut);
                            fragment.secondPulseAnimations.addAnimation(popScale);

                            fragment.circle1.startAnimation(fragment.firstPulseAnimations);

                            // Each listener starts the other set when its own set ends, which
                            // loops the pulse until stopAnimations clears them.
                            fragment.firstPulseAnimations.setAnimationListener(new FirstPulseAnimationListener(fragment));
                            fragment.secondPulseAnimations.setAnimationListener(new SecondPulseAnimationListener(fragment));
                        } catch (Throwable throwable) {
                            fragment.stopRecording();
                            DualRange.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.camera_failed_start), fragment.getString(R.string.ok_label), fragment.getActivity().isFinishing());
                        }
                    } catch (Throwable ex) {

                        DualRange.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.camera_failed_start), fragment.getString(R.string.ok_label), fragment.getActivity().isFinishing());
                    }
                } else {
                    fragment.stopRecording();
                    fragment.recording = false;
                    fragment.heartText.setText("REC");
                }
                break;
        }
    }
}
