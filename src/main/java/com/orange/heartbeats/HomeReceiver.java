/*
 * Marks the home page for a reload whenever a broadcast arrives. The intent's action and extras
 * are never inspected, so every delivered broadcast counts.
 */
package com.orange.heartbeats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HomeReceiver extends BroadcastReceiver {
    private HomePageActivity activity;

    HomeReceiver(HomePageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.reloadPending = true;
    }
}
