/*
 * Refreshes the home page's stored record count from the user status reply. The value is saved
 * only when the status is true; a false status or a failed request leaves the stored count
 * unchanged.
 */
package com.orange.heartbeats;

import com.orange.heartbeats.restResponses.UserStatusResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class UserStatusCallback implements Callback {
    private HomePageActivity activity;

    UserStatusCallback(HomePageActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void success(Object object, Response response) {
        UserStatusResponse userStatusResponse = (UserStatusResponse) object;
        if (userStatusResponse.getStatus()) {
            this.activity.userPrefs.setRecordNumber(userStatusResponse.getRecord_no());
        }
    }

    @Override
    public final void failure(RetrofitError retrofitError) {

    }
}
