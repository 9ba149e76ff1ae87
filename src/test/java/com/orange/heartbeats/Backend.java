package com.orange.heartbeats;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend once and points both REST clients at it; call start() from
 * a @BeforeClass, before the application is created. waitFor idles the main looper while the app
 * waits for an answer. Each Robolectric sandbox has its own copy of this class, so the classes that
 * use it keep the default sandbox configuration (a class in another graphics mode would start a
 * second server and move the settings to it).
 */

final class Backend {
    static StandInServer server;

    static StandInServer start() throws IOException {
        // There is one server per sandbox. Later calls return it, so all test classes in the
        // sandbox share its users and beats.
        if (server == null) {
            server = StandInServer.start();
            // The api root ends in a slash and the accounts root does not; tests that swap the api
            // root keep that form.
            System.setProperty("heartbeats.api.root", server.root() + "/mb-of-love/");
            System.setProperty("heartbeats.orange.root", server.root() + "/accounts");
        }
        return server;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds of 10 ms give about ten seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling first runs what background threads have posted before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The message of the dialog shown last, or null when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }
}
