/*
 * Receives SMS broadcasts, turns each PDU in the intent into a message and re-sends its sender and
 * body inside the app as a local "smsReceived" broadcast with extras sender and message.
 */
package com.orange.heartbeats.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class IncomingSmsReceiver extends BroadcastReceiver {
    public IncomingSmsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An exception, such as a missing pdus extra, ends processing quietly; parts already
            // forwarded stay sent.
            try {
                Object[] sms = (Object[]) extras.get("pdus");

                // One local broadcast per PDU, so a long message delivered in several parts
                // arrives as several broadcasts.
                for (int i = 0; i < sms.length; i++) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);

                    String senderNum = smsMessage.getDisplayOriginatingAddress();

                    String message = smsMessage.getDisplayMessageBody();



                    // Forward the message inside the app
                    Intent messageIntent = new Intent("smsReceived");
                    messageIntent.putExtra("sender", senderNum);
                    messageIntent.putExtra("message", message);

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    localBroadcastManager.sendBroadcast(messageIntent);

                }
            } catch (Exception e) {

            }
        }
    }
}
