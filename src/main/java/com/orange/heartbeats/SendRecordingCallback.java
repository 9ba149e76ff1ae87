/*
 * Handles the reply to sending a recording from SendRecording. The preloader is hidden in every
 * case. A true status stores the new record count in the session and opens the share screen. Any
 * other outcome restores the send button's click listener so the user can retry. The first error
 * code decides which message or form change the user sees.
 */
package com.orange.heartbeats;

import android.view.View;

import com.orange.heartbeats.restResponses.SendBPMResponse;
import com.orange.heartbeats.restResponses.StatusResponse;
import com.orange.heartbeats.contacts.DualRange;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class SendRecordingCallback implements Callback {
    private SendRecording activity;

    SendRecordingCallback(SendRecording activity) {
        this.activity = activity;
    }

    @Override
    public final void success(Object object, Response response) {
        SendBPMResponse sendBPMResponse = (SendBPMResponse) object;
        activity.preloader.setVisibility(View.GONE);
        // The share screen gets the activity's bpm, the record id as a string, the share URL and
        // two sender flags, all taken from the response.
        if (sendBPMResponse.getStatus()) {
            activity.session.setRecordNumber(sendBPMResponse.getRecord_no());
            activity.openShareScreen(activity.bpm, String.valueOf(sendBPMResponse.getId_record()), sendBPMResponse.getShare_url(), sendBPMResponse.getSender_has_mb(), sendBPMResponse.getSender_has_voucher());
        } else {
            // Only the first error code is checked. A null or empty list, or an unlisted code,
            // shows no dialog but still restores the button and clears the inputs.
            if((sendBPMResponse.getErrCodes() != null) && ( sendBPMResponse.getErrCodes().length != 0)) {
                if (sendBPMResponse.getErrCodes()[0].equals("1104")) {
                    // Code 1104 switches the form to email entry: the phone field and contact
                    // picker are hidden and usePhoneNumber is set false before the server's
                    // message is shown.
                    activity.usePhoneNumber = false;
                    activity.emailEditText.setVisibility(View.VISIBLE);
                    activity.phoneNumberEditText.setVisibility(View.GONE);
                    activity.pickContactButton.setVisibility(View.GONE);
                    DualRange.showAlertDialog(activity, sendBPMResponse.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());

                } else if (sendBPMResponse.getErrCodes()[0].equals("1203")) {
                    // Code 1203 means the session has expired, so the user is logged out.
                    activity.logout();
                } else if (sendBPMResponse.getErrCodes()[0].equals("1301")) {
                    // Code 1301 shows a local string rather than the server's message.
                    DualRange.showAlertDialog(activity, activity.getString(R.string.error_phone_invalid), activity.getString(R.string.ok_label), activity.isFinishing());

                } else if (sendBPMResponse.getErrCodes()[0].equals("1202")) {
                    DualRange.showAlertDialog(activity, sendBPMResponse.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());
                }
            }
            activity.trimiteButton.setOnClickListener(activity.clickListener);
            activity.clearInputs();
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        activity.preloader.setVisibility(View.GONE);
        activity.trimiteButton.setOnClickListener(activity.clickListener);
        // Without an HTTP response no dialog is shown, and an error body that cannot be read falls
        // back to the generic error string.
        if (retrofitError.getResponse() != null) {
            try {
                StatusResponse response = (StatusResponse) retrofitError.getBodyAs(StatusResponse.class);
                DualRange.showAlertDialog(activity, response.getMessage(), activity.getString(R.string.ok_label), activity.isFinishing());
            } catch (Exception e) {
                DualRange.showAlertDialog(activity, activity.getString(R.string.ultimate_error), activity.getString(R.string.ok_label), activity.isFinishing());
            }
        }
    }
}
