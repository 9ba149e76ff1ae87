/*
 * Runnable whose run does nothing; its constructor ignores the activity passed in.
 */
package com.orange.heartbeats;

final class NoOpRunnable implements Runnable {
    public final void run() {
    }

    NoOpRunnable(HomePageActivity activity) {}
}
