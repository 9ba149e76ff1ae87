package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-report kit, which is not served here: it writes what it is
 * given to the device log instead of reporting it.
 */
public class Crashlytics {

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
