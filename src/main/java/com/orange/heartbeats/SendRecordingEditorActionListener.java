/*
 * Lets the keyboard's Send action submit the form. The keyboard is hidden before validateAndSend
 * runs, and returning true consumes the action. Any other action returns false so the default
 * handling applies.
 */
package com.orange.heartbeats;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SendRecordingEditorActionListener implements TextView.OnEditorActionListener {
    private SendRecording activity;

    SendRecordingEditorActionListener(SendRecording activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            SendRecording.hideKeyboard(activity);
            activity.validateAndSend();
            return true;
        }
        return false;
    }
}
