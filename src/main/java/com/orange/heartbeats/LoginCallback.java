/*
 * Handles the login request's reply for the choose-login screen. On success it either tells the
 * user to wait for an SMS or shows an error chosen from the response. Both paths hide the progress
 * bar. Every outcome other than a true status restores the login button's click listener so the
 * user can try again.
 */
package com.orange.heartbeats;

import android.view.View;

import com.orange.heartbeats.restResponses.LoginUserResponse;
import com.orange.heartbeats.restResponses.StatusResponse;
import com.orange.heartbeats.contacts.DualRange;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class LoginCallback implements Callback {
    private LoginChooseActivity activity;

    LoginCallback(LoginChooseActivity accountActivity) {
        this.activity = accountActivity;
    }

    @Override
    public final void success(Object object, Response response) {
        LoginUserResponse loginUserResponse = (LoginUserResponse) object;
        // A true status means the request was accepted, and the button listener is not restored on
        // this path.
        if (loginUserResponse.getStatus()) {
            DualRange.showAlertDialog(activity, activity.getString(R.string.login_wait_sms), activity.getString(R.string.ok_label), activity.isFinishing());
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.GONE);
            activity.loginButton.setOnClickListener(activity.loginClickListener);
            // A non-null error list shows a dialog only when its first code is 1104; a null list
            // falls back to the server's message instead.
            if (loginUserResponse.getErrCodes() != null) {
                if ((loginUserResponse.getErrCodes().length != 0) && loginUserResponse.getErrCodes()[0].equals("1104")) {
                    DualRange.showAlertDialog(activity, activity.getString(R.string.error_not_orange_client), activity.getString(R.string.ok_label), activity.isFinishing());
                }
            } else {
                DualRange.showAlertDialog(activity, loginUserResponse.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());
            }
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        activity.progressBar.setVisibility(View.GONE);
        activity.loginButton.setOnClickListener(activity.loginClickListener);
        // Without an HTTP response, as on a network error, no dialog is shown. A body that cannot
        // be read as StatusResponse shows the generic error string.
        if (retrofitError.getResponse() != null) {
            try {
                StatusResponse response = (StatusResponse)retrofitError.getBodyAs(StatusResponse.class);
                DualRange.showAlertDialog(activity, response.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());
            } catch (Exception e) {
                DualRange.showAlertDialog(activity, activity.getString(R.string.ultimate_error), activity.getString(R.string.ok_label), activity.isFinishing());
            }
        }
    }
}
