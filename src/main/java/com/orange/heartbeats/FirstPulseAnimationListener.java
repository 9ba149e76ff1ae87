/*
 * When the first pulse set on circle1 ends, starts the second set; SecondPulseAnimationListener
 * restarts the first, so the two alternate until stopAnimations removes both listeners.
 */
package com.orange.heartbeats;

import android.view.animation.Animation;

final class FirstPulseAnimationListener implements Animation.AnimationListener {

    private RecordFragment fragment;

    FirstPulseAnimationListener(RecordFragment recordFragment) {
        this.fragment = recordFragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        this.fragment.circle1.startAnimation(this.fragment.secondPulseAnimations);

    }

    public void onAnimationRepeat(Animation animation) {
    }
}
