/*
 * Checks that ResourceUtils.getColor returns the ARGB int of a colour resource.
 */
package util.resources;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garlatix.playlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void getColorResolvesTheColourResource() {
        Context context = RuntimeEnvironment.getApplication();
        // 0xFF303F9F is a negative int. Both sides widen to the same long, so they compare equal.
        assertEquals(0xFF303F9F, ResourceUtils.getColor(context, R.color.theme_primary_dark));
    }
}
