/*
 * Tests PlayLockPrefs getters that combine SharedPreferences with PlayLockDbHelper settings or
 * with default flags. setUp clears the helper's static instance by reflection and makes AsyncTask
 * run inline. That way each test gets its own helper, and async writes finish before the next
 * assertion. tearDown closes the helper and clears the instance again.
 */
package app.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garlatix.playlock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import app.playlock2.PlayLockDbHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayLockPrefsTest {
    private Context context;
    private PlayLockDbHelper db;

    @Before
    public void setUp() throws Exception {
        resetDbInstance();
        // Runnable::run makes AsyncTask work run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        db = PlayLockDbHelper.getInstance2(context);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        resetDbInstance();
    }

    private static void resetDbInstance() throws Exception {
        // Clears the helper's cached instance, so no test starts with one left from the previous
        // test.
        Field field = PlayLockDbHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void putPrefInt(int keyId, int value) {
        // commit writes synchronously, so the next line can already read the value.
        PlayLockPrefs.getPrefs(context).edit().putInt(context.getString(keyId), value).commit();
    }

    @Test
    public void numberOfUnlocksPrefersADbValueOfOneOrMore() {
        // With nothing stored in the preferences or the database, the count is 0.
        assertEquals(0, PlayLockPrefs.getNumberOfUnlocks(context, db));
        putPrefInt(R.string.key_number_of_times_fingerprint_unlocked_playlock, 7);
        assertEquals(7, PlayLockPrefs.getNumberOfUnlocks(context, db));
        // 0 is below 1, so the preference value 7 still wins.
        PlayLockPrefs.setNumberOfUnlocks(context, db, 0);
        assertEquals(7, PlayLockPrefs.getNumberOfUnlocks(context, db));
        // A database value of 2 is at least 1, so it replaces the preference value 7.
        PlayLockPrefs.setNumberOfUnlocks(context, db, 2);
        assertEquals(2, PlayLockPrefs.getNumberOfUnlocks(context, db));
    }

    @Test
    public void dbIntsFallBackToTheirDefaults() {
        assertEquals(5, PlayLockPrefs.getDefaultFreeUnlocksCount(context, db));
        // A stored 0 falls back to the default 5, while 3 is used as stored.
        PlayLockPrefs.setDefaultFreeUnlocksCount(context, db, 0);
        assertEquals(5, PlayLockPrefs.getDefaultFreeUnlocksCount(context, db));
        PlayLockPrefs.setDefaultFreeUnlocksCount(context, db, 3);
        assertEquals(3, PlayLockPrefs.getDefaultFreeUnlocksCount(context, db));

        // The ads wait defaults to 4 but keeps a stored 0, unlike the free-unlocks count.
        assertEquals(4, PlayLockPrefs.getAdsWaitForDismissBtnSeconds(context, db));
        PlayLockPrefs.setAdsWaitForDismissBtnSeconds(context, db, 0);
        assertEquals(0, PlayLockPrefs.getAdsWaitForDismissBtnSeconds(context, db));
    }

    @Test
    public void floatingLockSizeReadsAFloatOrAnInt() {
        assertEquals(50, PlayLockPrefs.getFloatingLockSize(context));
        PlayLockPrefs.getPrefs(context).edit()
                .putFloat(context.getString(R.string.key_floating_lock_size_play_lock), 49.5f).commit();
        assertEquals(50, PlayLockPrefs.getFloatingLockSize(context));
        PlayLockPrefs.setFloatingLockSize(context, 30);
        assertEquals(30, PlayLockPrefs.getFloatingLockSize(context));
    }

    @Test
    public void proximityScreenOffFallsBackToTheDefaultFlag() {
        assertTrue(PlayLockPrefs.isProximityScreenOffPlayLock(context));
        // Without its own value the proximity flag follows the default flag, and an explicit value
        // then wins over the default.
        PlayLockPrefs.setDefaultProximityScreenOff(context, false);
        assertFalse(PlayLockPrefs.isProximityScreenOffPlayLock(context));
        PlayLockPrefs.setProximityScreenOffPlayLock(context, true);
        assertTrue(PlayLockPrefs.isProximityScreenOffPlayLock(context));
    }
}
