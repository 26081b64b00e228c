/*
 * Loads the lock icon drawable through ResourceHelper with Robolectric's application context and
 * only asserts that a non-null drawable comes back.
 */
package app.ui;

import static org.junit.Assert.assertNotNull;

import com.garlatix.playlock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void getDrawableLoadsTheDrawableResource() {
        assertNotNull(ResourceHelper.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.ic_playlock));
    }
}
