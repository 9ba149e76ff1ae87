/*
 * Retrofit callback that puts the phone number the server detected into the login activity's phone
 * field. When the server returns a false status, it only logs the server's message to Crashlytics.
 * It ignores network and conversion failures.
 */
package com.orange.heartbeats;

import com.crashlytics.android.Crashlytics;
import com.orange.heartbeats.restResponses.DetectPhoneNumberResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class DetectPhoneNumberCallback implements Callback<DetectPhoneNumberResponse> {
    private LoginChooseActivity activity;

    DetectPhoneNumberCallback(LoginChooseActivity activity){
      this.activity=activity;
    }


    @Override
    public final void success(DetectPhoneNumberResponse uploadResponse, Response response) {
        if (uploadResponse.getStatus()) {

            activity.phoneEdit.setText(String.valueOf(uploadResponse.getMsisdn()));
        } else {

            Crashlytics.log(" could not autcomplete number " + uploadResponse.getMessage());
        }
    }

    @Override
    public final void failure(RetrofitError error) {
    }
}
