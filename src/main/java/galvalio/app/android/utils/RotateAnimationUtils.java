/*
 * Builds a new linear 0-to-360 degree turn about the view's centre on each start() call, using the
 * duration and repeat count fixed at construction.
 */
package galvalio.app.android.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * A full turn around the centre of the view, at constant speed.
 */
public class RotateAnimationUtils {

    private final int duration;
    private final int repeatCount;

    public RotateAnimationUtils(int duration, int repeatCount) {
        this.duration = duration;
        this.repeatCount = repeatCount;
    }

    public Animation start() {
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        // The repeat count is the number of extra runs after the first; Animation.INFINITE (-1)
        // repeats until the animation is cancelled.
        animation.setRepeatCount(repeatCount);
        return animation;
    }
}
