/*
 * Behaves like SendRecordingEditorActionListener: on the IME Send action it hides the keyboard,
 * calls validateAndSend and consumes the event. Every other action is left to the default
 * handling.
 */
package com.orange.heartbeats;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SendRecordingEditorListener implements TextView.OnEditorActionListener {
    private SendRecording activity;

    SendRecordingEditorListener(SendRecording activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            SendRecording.hideKeyboard(activity);
            activity.validateAndSend();
            return true;
        }

        return false;

    }
}
