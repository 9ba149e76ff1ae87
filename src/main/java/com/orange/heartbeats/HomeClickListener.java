/*
 * Routes clicks on the home screen to HomePageActivity by view id. Either profile picture view
 * opens the image picker, and the record and heartbox buttons switch fragments by tag name. The
 * logout view logs the user out. Ids not listed reach the default branch and do nothing.
 */
package com.orange.heartbeats;

import android.view.View;

final class HomeClickListener implements View.OnClickListener {
    private HomePageActivity activity;

    HomeClickListener(HomePageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
            case R.id.changeProfilePictureImageView:
            case R.id.profilePictureDrawer:
                HomePageActivity.pickProfileImage(activity);
                break;
            case R.id.recordBtn:
                activity.showFragment("record");
                break;
            case R.id.heartboxBtn:
                activity.showFragment("heartbox");
                break;
            case R.id.logoutTextView:
                // logout clears the session before navigating, so the login screen starts without
                // a stored user.
                HomePageActivity.logout(activity);
                break;
        }
    }
}
