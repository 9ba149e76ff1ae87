package a.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-report service's entry point, which is not served here: it only keeps
 * the kit it is started with.
 */
public final class e {

    static Crashlytics kit;

    private e() {
    }

    public static void a(Context context, Crashlytics crashlytics) {
        kit = crashlytics;
    }
}
