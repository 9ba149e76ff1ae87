/*
 * Lets the keyboard's send action submit the login form. It hides the keyboard, calls
 * LoginChooseActivity.login and returns true to consume the action. Every other editor action
 * returns false and gets the default handling.
 */
package com.orange.heartbeats;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    private LoginChooseActivity activity;

    LoginEditorActionListener(LoginChooseActivity activity){
        this.activity=activity;
    }


    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            LoginChooseActivity.hideKeyboard(activity);
            LoginChooseActivity.login(activity);

            return true;
        } else {
            return false;
        }
    }
}
