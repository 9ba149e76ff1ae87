/*
 * Sends clicks on the login button to LoginChooseActivity.login with the activity this listener
 * was built with; clicks on any other view are ignored.
 */
package com.orange.heartbeats;

import android.view.View;

final class LoginClickListener implements  View.OnClickListener{
    private LoginChooseActivity activity;

    LoginClickListener(LoginChooseActivity activity){
        this.activity=activity;
    }


    @Override
    public final void onClick(View view) {

        switch (view.getId()) {


            case R.id.loginBtn:
                LoginChooseActivity.login(activity);

                break;


            default:
                break;
        }
    }
}
