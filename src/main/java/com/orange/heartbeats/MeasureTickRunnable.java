/*
 * Runs on the UI thread once per measurement tick: it adds 100 ms to measureElapsed, shows the
 * seconds left and watches for a lost finger. If no finger is seen for unstableLimit ticks in a
 * row, it cancels the measurement and restarts detection with a new DetectTimerTask. Once
 * measureSeconds have passed, it stops recording and averages the bpm values that
 * PreviewFrameCallback collected. It then replaces the content frame with a RecordedSoundFragment
 * that carries the average under the "bpm" key.
 */
package com.orange.heartbeats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Timer;

final class MeasureTickRunnable implements Runnable {
    private MeasureTimerTask task;

    MeasureTickRunnable(MeasureTimerTask measureTimerTask) {
        task = measureTimerTask;
    }

    public final void run() {
        task.fragment.measureElapsed += 100;
        // Rounding to whole seconds skips the first ticks: 400 ms gives 0.4, which rounds to 0,
        // while 500 ms rounds to 1 and starts the countdown and the finger checks.
        if (Math.round(task.fragment.measureElapsed / 1000.0F) != 0) {

            int intSec = Math.round(task.fragment.measureElapsed / 1000.0F);
            // The countdown subtracts from a fixed 10, which matches measureSeconds; for example,
            // 3400 ms rounds to 3 and shows 7.
            task.fragment.bpmText.setText(10 - intSec + " secunde ramase");

            if (!task.fragment.fingerDetected) {
                // A tick with a finger resets unstableCount to 0, so it counts consecutive misses;
                // at 100 ms per tick, the limit of 10 is about one second without a finger.
                task.fragment.unstableCount++;

                // need fresh readings
                //dealloc and reset
                if (task.fragment.unstableCount == task.fragment.unstableLimit) {
                    task.fragment.measureTimer.cancel();
                    task.fragment.measureTimer.purge();
                    task.fragment.measureTask.cancel();
                    task.fragment.measureTask = null;
                    // detectElapsed restarts at 0 so the new detection phase gets its full
                    // detectSeconds window.
                    task.fragment.detectElapsed = 0;
                    task.fragment.heartText.setText("");
                    task.fragment.bpmText.setText("");
                    task.fragment.infoText.setText(task.fragment.getString(R.string.detecting_pulse));
                    task.fragment.unstableCount = 0;
                    if (task.fragment.measureTimer != null) {
                        task.fragment.measureTimer.cancel();
                        task.fragment.measureTimer.purge();
                        task.fragment.measureTimer = null;
                    }
                    task.fragment.measureTask = null;
                    task.fragment.detectTask = new DetectTimerTask(task.fragment);
                    task.fragment.detectTimer = new Timer();
                    task.fragment.detectTimer.scheduleAtFixedRate(task.fragment.detectTask, 0, 100);


                }

            } else {
                task.fragment.unstableCount = 0;
            }

        }


        // A finished measurement sets failCount back to 0, so later detection failures count from
        // the start.
        if (task.fragment.measureElapsed >= 1000 * RecordFragment.measureSeconds) {
            if (task.fragment.measureTimer != null) {
                task.fragment.measureTimer.cancel();
                task.fragment.measureTimer.purge();
            }
            task.fragment.failCount = 0;

            task.fragment.stopRecording();


            int avgBPM = 0;
            if (task.fragment.bpmList != null && !task.fragment.bpmList.isEmpty()) {
                int bpmSum = 0;
                for (int i = 0; i < task.fragment.bpmList.size(); i++) {
                    bpmSum = bpmSum + task.fragment.bpmList.get(i);
                }

                // An empty list leaves the result at 0; the mean is rounded to the nearest value.
                avgBPM = Math.round((float) bpmSum / task.fragment.bpmList.size());
            }
            Bundle recordedSoundDataBundle = new Bundle();
            recordedSoundDataBundle.putInt("bpm", avgBPM);

            try {

                // newInstance can throw reflective exceptions; any failure here, including the
                // fragment transaction, is only printed.
                Fragment recordedSoundFragment = RecordedSoundFragment.class.newInstance();
                recordedSoundFragment.setArguments(recordedSoundDataBundle);
                FragmentManager fragmentManager = task.fragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.replace(R.id.flContent, recordedSoundFragment).commit();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
