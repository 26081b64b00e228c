/*
 * Checks InterpolatorUtils' range mapping and integer interpolation, comparing floats exactly with
 * a delta of 0.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatorUtilsTest {

    @Test
    public void lerpInRangeClampsOutsideTheRangeAndInterpolatesInside() {
        // 15 lies halfway between 10 and 20, so it maps halfway between 0 and 100, giving 50.
        assertEquals(50f, InterpolatorUtils.lerpInRange(0, 100, 10, 20, 15), 0f);
        // 5 lies below the range and 25 above it, so they clamp to 0 and 100.
        assertEquals(0f, InterpolatorUtils.lerpInRange(0, 100, 10, 20, 5), 0f);
        assertEquals(100f, InterpolatorUtils.lerpInRange(0, 100, 10, 20, 25), 0f);
        assertEquals("empty range does not divide by zero", 0f, InterpolatorUtils.lerpInRange(0, 100, 10, 10, 10), 0f);
    }

    @Test
    public void lerpIntRoundsHalfUp() {
        // 0 + 10 × 0.25 = 2.5 rounds to 3, and 10 − 10 × 0.25 = 7.5 rounds to 8, so halves round
        // up in both directions.
        assertEquals(3, InterpolatorUtils.lerpInt(0, 10, 0.25f));
        assertEquals(8, InterpolatorUtils.lerpInt(10, 0, 0.25f));
    }
}
