package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-report service's entry point, which is not served here: it only keeps
 * the kit it is started with.
 */
public final class Fabric {

    static Crashlytics kit;

    private Fabric() {
    }

    /**
     * The real Fabric.with takes any number of kits and returns a Fabric instance.
     */
    public static void with(Context context, Crashlytics crashlytics) {
        kit = crashlytics;
    }
}
