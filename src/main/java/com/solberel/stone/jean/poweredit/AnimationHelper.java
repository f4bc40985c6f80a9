/*
 * Each call builds a new Animation, so views that run the press effect never share one Animation
 * object.
 */
package com.solberel.stone.jean.poweredit;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Animations shared by the subscription screen's buttons.
 */
class AnimationHelper {

    /**
     * A short press: the view shrinks a little and springs back.
     */
    static Animation clickAnimation() {
        Animation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        // One repeat in REVERSE mode plays the 100 ms shrink and then plays it backwards, so a
        // press lasts 200 ms and ends at full size.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
