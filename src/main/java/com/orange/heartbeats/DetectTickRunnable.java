/*
 * Runs on the UI thread once per detection tick and adds 100 ms to the fragment's detection clock.
 * As soon as the preview callback has flagged a finger, it cancels the detection timer and task,
 * resets the measurement state, and starts a MeasureTimerTask on a new Timer at a 100 ms fixed
 * rate. While no finger is seen it shows the detecting prompt. After detectSeconds without success
 * it stops recording and counts a failure, showing a fuller dialog on the third consecutive
 * failure and a generic one otherwise.
 */
package com.orange.heartbeats;

import android.support.v7.app.AlertDialog;

import com.orange.heartbeats.contacts.DualRange;

import java.util.ArrayList;
import java.util.Timer;

final class DetectTickRunnable implements Runnable {
    final DetectTimerTask task;

    DetectTickRunnable(DetectTimerTask detectTimerTask) {
        task = detectTimerTask;
    }

    public final void run() {
        // Detection timers are scheduled every 100 ms, so detectElapsed counts milliseconds; with
        // detectSeconds at 4, the limit is reached on the 40th tick.
        task.fragment.detectElapsed += 100;

        if (task.fragment.fingerDetected) {
            task.fragment.detectTimer.cancel();
            task.fragment.detectTimer.purge();
            if (task.fragment.detectTask != null) {
                task.fragment.detectTask.cancel();
                task.fragment.detectTask = null;
            }
            task.fragment.infoText.setText(task.fragment.getString(R.string.measuring_pulse));
            task.fragment.measureElapsed = 0;
            // A new list drops any readings the preview callback added before measurement began,
            // so the final average covers only this phase.
            task.fragment.bpmList = new ArrayList<Integer>();
            if (task.fragment.detectTimer != null) {
                task.fragment.detectTimer.cancel();
                task.fragment.detectTimer.purge();
            }
            if (task.fragment.detectTask != null) {
                task.fragment.detectTask.cancel();
                task.fragment.detectTask = null;
            }
            if (task.fragment.measureTimer != null) {
                task.fragment.measureTimer.cancel();
                task.fragment.measureTimer.purge();
            }
            // From here MeasureTickRunnable drives the countdown and either finishes the
            // measurement or returns to detection.
            task.fragment.measureTask = new MeasureTimerTask(task.fragment);
            task.fragment.measureTimer = new Timer();
            task.fragment.measureTimer.scheduleAtFixedRate(task.fragment.measureTask, 0, 100);

        } else {
            task.fragment.heartText.setText("");
            task.fragment.bpmText.setText("");
            task.fragment.infoText.setText(task.fragment.getString(R.string.detecting_pulse));

        }


        // Reaching the limit ends this attempt: the timer stops, stopRecording releases the
        // camera, wake lock and screen flag, and failCount grows by one.
        if (task.fragment.detectElapsed >= 1000 * RecordFragment.detectSeconds) {

            task.fragment.detectTimer.cancel();
            task.fragment.detectTimer.purge();
            if (task.fragment.detectTask != null) {
                task.fragment.detectTask.cancel();
                task.fragment.detectTask = null;
            }


            task.fragment.stopRecording();
            task.fragment.failCount = task.fragment.failCount + 1;

            // failCount is set back to 0 here and after a finished measurement, so counts 1 and 2
            // show the generic dialog, while 3 shows this one and restarts the count.
            if (task.fragment.failCount == 3) {
                task.fragment.failCount = 0;
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(task.fragment.getActivity(), R.style.AppCompatAlertDialogStyle);

                // The message depends on getRecordNumber: 0 picks the first text, 1 or 2 the
                // second, and any other value the third.
                int recordNumber = task.fragment.voucherChecker.getRecordNumber();
                // The dialog cannot be cancelled, so it closes only through the OK button, whose
                // StartSendRecordingListener receives this runnable.
                builder.setMessage
                        (

                                recordNumber==0?
                                        task.fragment.getString(R.string.no_pulse_detected_has_all):

                                        recordNumber==1
                                         || recordNumber==2?

                                        task.fragment.getString(R.string.no_pulse_detected_no_voucher):

                                        task.fragment.getString(R.string.no_pulse_detected_no_voucher_no_mb)

                        ).setCancelable(false).setPositiveButton(task.fragment.getString(R.string.ok_label), new StartSendRecordingListener(this));


                AlertDialog alert = builder.create();
                alert.show();


            } else {

                DualRange.showAlertDialog(task.fragment.getActivity(), task.fragment.getString(R.string.no_pulse_detected_generic), task.fragment.getString(R.string.ok_label), task.fragment.getActivity().isFinishing());



                task.fragment.stopAnimations();
                return;
            }


        }
    }
}
