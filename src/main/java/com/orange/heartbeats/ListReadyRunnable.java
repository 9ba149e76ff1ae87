/*
 * Flags the heartbox list as ready, which lets the scroll listener start tracking visible rows,
 * then hides the progress indicator.
 */
package com.orange.heartbeats;

final class ListReadyRunnable implements Runnable {
    private HeartboxFragment fragment;

    ListReadyRunnable(HeartboxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {

    this.fragment.listReady = true;
    this.fragment.hideProgress();
    }
}
