/*
 * Handles the server's MSISDN token reply. A non-null token goes to
 * LoginChooseActivity.fetchPhoneNumber for the number lookup, while a null token ends the chain. A
 * failed request is ignored.
 */
package com.orange.heartbeats;

import com.orange.heartbeats.restResponses.MSISDNResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class MsisdnTokenCallback implements Callback<MSISDNResponse> {
    private LoginChooseActivity activity;

    MsisdnTokenCallback(LoginChooseActivity activity) {
        this.activity=activity;
    }

    @Override
    public final void success(MSISDNResponse msisdnResponse, Response response) {
        if (msisdnResponse.getMsisdnToken()!=null) {
            LoginChooseActivity.fetchPhoneNumber(activity, msisdnResponse.getMsisdnToken());
        }




    }

    @Override
    public final void failure(RetrofitError error) {
    }
}
