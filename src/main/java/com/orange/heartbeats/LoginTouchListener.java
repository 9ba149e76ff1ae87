/*
 * Hides the soft keyboard on any touch of the attached view. Returning false leaves the touch
 * unconsumed, so the view's normal handling still runs.
 */
package com.orange.heartbeats;

import android.view.MotionEvent;
import android.view.View;

final class LoginTouchListener implements View.OnTouchListener {
    private LoginChooseActivity activity;

    LoginTouchListener(LoginChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        LoginChooseActivity.hideKeyboard(activity);
        return false;
    }
}
