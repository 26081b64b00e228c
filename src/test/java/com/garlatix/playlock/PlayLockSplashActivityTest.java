/*
 * Checks the path from the splash to the ads screen, and the timed dismiss button on the ads
 * screen.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.playlock.PlayLockPrefs;
import app.playlock2.PlayLockDbHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayLockSplashActivityTest {

    @Test
    public void withNoAdTheSplashOpensTheAdsScreenWhoseButtonAppearsAfterTheWait() {
        PlayLockSplashActivity splash = Robolectric.buildActivity(PlayLockSplashActivity.class).setup().get();
        // With no ad loaded, 7 s of looper time lead the splash to start PlayLockAdsActivity and
        // finish.
        TestSupport.idle(7000);
        assertEquals(PlayLockAdsActivity.class.getName(), TestSupport.className(TestSupport.nextActivity()));
        assertTrue(splash.isFinishing());

        TestSupport.runAsyncTasksInline();
        // With a 4 s wait, the button is still hidden at 3900 ms and shows at 4000 ms, and
        // clicking it finishes the ads screen.
        PlayLockPrefs.setAdsWaitForDismissBtnSeconds(splash, PlayLockDbHelper.getInstance2(splash), 4);
        PlayLockAdsActivity ads = Robolectric.buildActivity(PlayLockAdsActivity.class).setup().get();
        View dismiss = ads.findViewById(R.id.btn_dismiss_ads);
        TestSupport.idle(3900);
        assertTrue(dismiss.getVisibility() != View.VISIBLE);
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, dismiss.getVisibility());
        dismiss.performClick();
        assertTrue(ads.isFinishing());
    }
}
