/*
 * Reads the "sender" and "message" extras of a broadcast. When the sender equals a fixed name, it
 * extracts a code with Utils.extractCode and passes it to LoginChooseActivity.checkValidationCode.
 * A broadcast without extras is ignored.
 */
package com.orange.heartbeats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class SmsCodeReceiver extends BroadcastReceiver {
    private LoginChooseActivity activity;

    SmsCodeReceiver(LoginChooseActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String sender = extras.getString("sender");
            String message = extras.getString("message");

            // equals is called on the sender itself, so a broadcast that has extras must also
            // carry a "sender" value.
            if (sender.equals("Orange"))
            {
                String code = Utils.extractCode(message);
                // An empty string from Utils.extractCode means no code was found, and nothing is
                // checked then.
                if (!code.equals("")) {
                    LoginChooseActivity.checkValidationCode(activity, code);
                }
            }
        }
    }
}
