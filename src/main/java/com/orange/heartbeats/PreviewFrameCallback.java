/*
 * Turns the red brightness of each camera preview frame into heart-rate readings. The first frame
 * of an acquisition starts the detection timer. Each usable frame is compared with a rolling
 * average of up to four recent brightness samples, and a switch of the trend to RECEIVED counts as
 * one peak. Once minIntervalSeconds have passed, the peak count becomes beats per minute, is
 * checked against 50–200, smoothed over up to ten values and appended to the fragment's bpmList.
 * The state lives in static RecordFragment fields shared across frames, with frameBusy preventing
 * overlapping work.
 */
package com.orange.heartbeats;

import android.hardware.Camera;

import java.util.Timer;

final class PreviewFrameCallback implements Camera.PreviewCallback {

    private RecordFragment fragment;

    PreviewFrameCallback(RecordFragment recordFragment) {
        this.fragment = recordFragment;
    }

    public final void onPreviewFrame(byte[] data, Camera cam) {
        // firstFrame stays false until stopRecording sets it back, so only the first frame after a
        // start schedules detection.
        if (this.fragment.firstFrame) {


            this.fragment.firstFrame = false;

            this.fragment.detectElapsed = 0;
            this.fragment.heartText.setText("");
            this.fragment.bpmText.setText("");
            this.fragment.infoText.setText(fragment.getString(R.string.detecting_pulse));
            this.fragment.unstableCount = 0;
            if (this.fragment.measureTimer != null) {
                this.fragment.measureTimer.cancel();
                this.fragment.measureTimer.purge();
                this.fragment.measureTimer = null;
            }
            this.fragment.measureTask = null;
            this.fragment.detectTask = new DetectTimerTask(this.fragment);
            this.fragment.detectTimer = new Timer();
            this.fragment.detectTimer.scheduleAtFixedRate(this.fragment.detectTask, 0L, 100L);
        }
        if (data == null) {
            throw new NullPointerException();
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (size == null) {
            throw new NullPointerException();
        }
        // If a frame is still being processed, this one is dropped and treated as no finger; each
        // return below sets frameBusy back to false.
        if (!RecordFragment.frameBusy.compareAndSet(false, true)) {
            this.fragment.fingerDetected = false;
            return;
        }

        int width = size.width;
        int height = size.height;


        // The average is computed on a copy of the frame, with height passed before width.
        int imgAvg = ImageProcessing.redAverage(data.clone(), height, width);

        // A value of 0 or 255, or any value under threshold (130), is treated as no usable pulse
        // signal.
        if ((imgAvg == 0) || (imgAvg == 255) || (imgAvg < this.fragment.threshold)) {
            RecordFragment.frameBusy.set(false);
            this.fragment.fingerDetected = false;
            return;
        }

        int averageIndex = 0;
        int averageArraySum = 0;

        // Zero slots are skipped, so early on the average covers only the samples stored so far;
        // for example, samples of 180 and 190 give 185.
        for (int i = 0; i < RecordFragment.sampleBuffer.length; i++) {
            if (RecordFragment.sampleBuffer[i] > 0) {
                averageArraySum = averageArraySum + RecordFragment.sampleBuffer[i];
                averageIndex++;
            }
        }

        // With no samples yet, the average is 0, so any nonzero frame reads as SENT, a rise.
        int rollingAverage = (averageIndex > 0) ? (averageArraySum / averageIndex) : 0;
        ShareMode newType = RecordFragment.trend;
        if (imgAvg < rollingAverage) {
            newType = ShareMode.RECEIVED;
            if (ShareMode.RECEIVED != RecordFragment.trend) {
                // peakCount grows only on a change into RECEIVED, so a run of falling frames
                // counts as one peak.
                RecordFragment.peakCount++;

            }
        } else if (imgAvg > rollingAverage) {
            newType = ShareMode.SENT;
        }


        // reset before running out of bounds
        if (RecordFragment.sampleCount == 4) {
            RecordFragment.sampleCount = 0;
        }
        // The four slots are overwritten in turn, with the oldest replaced first.
        RecordFragment.sampleBuffer[RecordFragment.sampleCount] = imgAvg;
        RecordFragment.sampleCount++;
        if (newType != RecordFragment.trend) {
            RecordFragment.trend = newType;
        }


        long currentTime = System.currentTimeMillis();
        // Seconds since startTime, which is set when the camera opens and reset after each reading
        // or rejected value.
        double totalTimeInSecs = (currentTime - RecordFragment.startTime) / 1000.0;

        if (totalTimeInSecs >= RecordFragment.minIntervalSeconds) {
            // For example, 3 peaks over 2.5 s give 3 / 2.5 * 60 = 72; the cast truncates any
            // fraction.
            int beatsPerMinute = (int) (RecordFragment.peakCount / totalTimeInSecs * 60.0);

            // outlier filtering
            if ((beatsPerMinute < 50) || (beatsPerMinute > 200)) {
                this.fragment.fingerDetected = false;
                // An out-of-range value restarts the counting window and stores nothing.
                RecordFragment.startTime = System.currentTimeMillis();
                RecordFragment.peakCount = 0.0;
                RecordFragment.frameBusy.set(false);

                return;
            }
            this.fragment.fingerDetected = true;


            //wrap the array and start overwriting the oldest values
            int bpmAverageIndex = 0;
            if (RecordFragment.bpmIndex == 10) {
                RecordFragment.bpmIndex = 0;
            }

            RecordFragment.bpmBuffer[RecordFragment.bpmIndex] = beatsPerMinute;
            RecordFragment.bpmIndex++;


            int bpmAverageArraySum = 0;
            //only non-zero values in the array count towards the average
            for (int i = 0; i < RecordFragment.bpmBuffer.length; i++) {
                if (RecordFragment.bpmBuffer[i] > 0) {
                    bpmAverageArraySum = bpmAverageArraySum + RecordFragment.bpmBuffer[i];
                    bpmAverageIndex++;

                }

            }

            // The value just stored is at least 50, so bpmAverageIndex is never 0 here; for
            // example, slots holding 72, 80 and 76 with the rest 0 give 228 / 3 = 76.
            int bpm = bpmAverageArraySum / bpmAverageIndex;

            // One smoothed value is added per window; MeasureTickRunnable averages the list when
            // measurement ends.
            this.fragment.bpmList.add(bpm);

            // Starts the next counting window from zero peaks.
            RecordFragment.startTime = System.currentTimeMillis();
            RecordFragment.peakCount = 0.0;
        }
        RecordFragment.frameBusy.set(false);


    }
}
