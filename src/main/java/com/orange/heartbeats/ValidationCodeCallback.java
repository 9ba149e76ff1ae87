/*
 * Handles the server's answer to a validation code. On a true status it saves the user hash as the
 * token, rebuilds the REST client, saves a non-empty user file path and opens the home page. A
 * false status shows the server's message in an alert.
 */
package com.orange.heartbeats;

import com.orange.heartbeats.contacts.DualRange;
import com.orange.heartbeats.rest.RestClient;
import com.orange.heartbeats.restResponses.ValidationCodeResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ValidationCodeCallback implements Callback<ValidationCodeResponse> {
    private LoginChooseActivity activity;

    ValidationCodeCallback(LoginChooseActivity activity){
        this.activity=activity;
    }

    @Override
    public final void success(ValidationCodeResponse validationResponse, Response response) {
        if (validationResponse.getStatus()) {
            activity.userPrefs.setUserToken(validationResponse.getUser_hash());
            RestClient.setupRestClient(activity.getApplicationContext());

            // getUserfile must not return null; an empty string keeps the stored image path
            // unchanged.
            if (!validationResponse.getUserfile().equals("")) {
                activity.userPrefs.setImagePath(validationResponse.getUserfile());
            }

            activity.openHomePage();
        } else {
            DualRange.showAlertDialog(activity, validationResponse.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());
        }
    }

    @Override
    public final void failure(RetrofitError error) {
        // Any network or conversion failure shows the generic error text instead of a message from
        // the server.
        DualRange.showAlertDialog(activity, activity.getString(R.string.ultimate_error), activity.getString(R.string.ok_label), activity.isFinishing());
    }
}
