/*
 * When the second pulse set on circle1 ends, starts the first set again;
 * FirstPulseAnimationListener does the reverse, so the pulse loops until stopAnimations clears
 * both listeners.
 */
package com.orange.heartbeats;

import android.view.animation.Animation;

final class SecondPulseAnimationListener implements Animation.AnimationListener {

    private RecordFragment fragment;

    SecondPulseAnimationListener(RecordFragment recordFragment) {
        this.fragment = recordFragment;
    }

    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {


        this.fragment.circle1.startAnimation(this.fragment.firstPulseAnimations);

    }

    public void onAnimationRepeat(Animation animation) {
    }
}
