/*
 * Gives animation code shared easing curves and linear interpolation between numbers. The
 * interpolator fields are single shared instances, and the lerp methods are plain arithmetic with
 * no state, so callers may mix them freely.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public abstract class InterpolatorUtils {

    public final static TimeInterpolator linearInterpolator     = new LinearInterpolator();
    public final static TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public final static TimeInterpolator anticipateInterpolator  = new AnticipateInterpolator();
    public final static TimeInterpolator bounceInterpolator      = new BounceInterpolator();
    public final static TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();


    /**
     * A t of 0 gives fromValue and a t of 1 gives toValue; values outside 0..1 extrapolate past
     * the ends rather than clamping.
     */
    public static float lerp(float fromValue, float toValue, float t) {
        return fromValue + (toValue - fromValue) * t;
    }

    /**
     * Maps value from the rangeMin..rangeMax span onto fromValue..toValue and clamps outside that
     * span. For example, range 10..20 with value 15 gives t 0.5, so 0..100 yields 50. When the
     * bounds are equal, the early returns keep the code from reaching the division.
     */
    public static float lerpInRange(float fromValue, float toValue,
                                    float rangeMin, float rangeMax,
                                    float value) {
        if (value <= rangeMin) {
            return fromValue;
        } else if (value >= rangeMax) {
            return toValue;
        } else {
            float t = ((value - rangeMin) / (rangeMax - rangeMin));
            return lerp(fromValue, toValue, t);
        }
    }

    public static int lerpInt(int fromValue, int toValue, float t) {
        // Only the delta is rounded, so 0 to 3 at t 0.5 gives 0 + round(1.5) = 2.
        return fromValue + Math.round(t * (toValue - fromValue));
    }
}
