/*
 * Handles the profile photo response. When its status is true, Picasso loads the returned userfile
 * into the activity's profile image and the same path is saved in user preferences. On a failure
 * that has an HTTP response, the body is parsed as StatusResponse and ignored, and so are parse
 * errors.
 */
package com.orange.heartbeats;

import com.orange.heartbeats.restResponses.ProfilePhotoResponse;
import com.orange.heartbeats.restResponses.StatusResponse;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class ProfilePhotoCallback implements Callback {

    ProfilePhotoCallback(HomePageActivity activity) {
        this.activity = activity;
    }

    private HomePageActivity activity;

    public final void success(Object result, Response response) {
        ProfilePhotoResponse codeAndDescription = (ProfilePhotoResponse) result;
        // A false status leaves both the image and the stored path unchanged.
        if (codeAndDescription.getStatus()) {
            Picasso.with(this.activity.getApplicationContext()).load(codeAndDescription.getUserfile()).into(this.activity.profileImage);

            this.activity.userPrefs.setImagePath(codeAndDescription.getUserfile());
        }
    }

    public final void failure(RetrofitError error) {
        if (error.getResponse() != null) {
            try {
                error.getBodyAs(StatusResponse.class);
            } catch (Exception ex) {
            }
        }
    }
}
