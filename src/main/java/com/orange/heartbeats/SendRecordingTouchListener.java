/*
 * Hides the keyboard whenever the attached view is touched. Returning false lets the touch
 * continue to the view's own handlers.
 */
package com.orange.heartbeats;

import android.view.MotionEvent;
import android.view.View;

final class SendRecordingTouchListener implements View.OnTouchListener {
    private SendRecording activity;

    SendRecordingTouchListener(SendRecording activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        SendRecording.hideKeyboard(activity);
        return false;
    }
}
