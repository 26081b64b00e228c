/*
 * Exercises PlayLockDbHelper against Robolectric's SQLite, covering daily app usage totals,
 * integer settings and app lock rows. As in PlayLockPrefsTest, the static instance is cleared by
 * reflection around each test and AsyncTask runs inline. Because of this, saveSettingAsync has
 * written its value by the next read.
 */
package app.playlock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlayLockDbHelperTest {
    private PlayLockDbHelper db;

    @Before
    public void setUp() throws Exception {
        setInstance(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        db = PlayLockDbHelper.getInstance2(context);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        setInstance(null);
    }

    static void setInstance(PlayLockDbHelper value) throws Exception {
        Field field = PlayLockDbHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void recordUsageInsertsThenAddsWholeSecondsOnTheSameDay() {
        // A new package gets its duration back even when nothing is written; the next line shows
        // that no row was created.
        assertEquals(5_000, db.recordUsage("b", 5_000, false));
        assertEquals("now=false must not insert", 0, db.recordUsage("b", 0, false));

        assertEquals(120_000, db.recordUsage("a", 120_000, true));
        // 45,500 ms counts as 45 s: 120 + 45 = 165 s.
        assertEquals(165_000, db.recordUsage("a", 45_500, true));
        // With false the sum 165 + 10 = 175 s is returned but not stored, so adding 0 on the next
        // line still gives 165 s.
        assertEquals("now=false computes without writing", 175_000, db.recordUsage("a", 10_000, false));
        assertEquals(165_000, db.recordUsage("a", 0, false));
    }

    @Test
    public void recordUsageResetsARowFromAnotherDay() {
        db.recordUsage("a", 120_000, true);
        // Moves today's day of the month into the range 1 to 28, shifted by one, so it never
        // equals today. Day 5 gives 6, day 28 gives 1 and day 31 gives 4.
        int otherDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) % 28 + 1;
        db.getWritableDatabase().execSQL("UPDATE appstats SET last_updated = ? WHERE package_name = 'a'",
                new Object[] {otherDay});

        // The row from another day is reset, so this returns 30 s rather than 150 s.
        assertEquals(30_000, db.recordUsage("a", 30_000, true));
        // The row now holds today's 30 s only.
        assertEquals(31_000, db.recordUsage("a", 1_000, true));
    }

    @Test
    public void settingsAreUpsertedAndMissingKeysGiveMinusOne() throws Exception {
        // A key never saved reads as -1.
        assertEquals(-1, db.getSettingInt("k"));
        // This runs inline because of the executor override, so the read on the next line sees 7.
        db.saveSettingAsync("k", 7);
        assertEquals(7, db.getSettingInt("k"));
        // Saving the same key again replaces 7 with 9 rather than adding a second row.
        db.saveSettingAsync("k", 9);
        assertEquals(9, db.getSettingInt("k"));

        // With the static instance cleared, saveSettingAsync on the old helper throws
        // IllegalStateException.
        setInstance(null);
        assertThrows(IllegalStateException.class, () -> db.saveSettingAsync("k", 1));
    }

    @Test
    public void appsAreInsertedFoundUpdatedAndLoaded() {
        // The booleans are the locked and delayed-locked flags, going by the getters checked
        // below.
        db.insertApp(new AppLockStatus("p", true, false));
        AppLockStatus found = db.findApp("p");
        assertTrue(found.isLocked());
        assertFalse(found.isDelayedLocked());
        assertNull(db.findApp("missing"));

        // updateApp returns the number of rows changed: 1 for p and 0 for an unknown package.
        assertEquals(1, db.updateApp(new AppLockStatus("p", false, true)));
        assertEquals(0, db.updateApp(new AppLockStatus("missing", true, true)));
        HashMap<String, AppLockStatus> all = db.loadAllApps();
        assertFalse(all.get("p").isLocked());
        assertTrue(all.get("p").isDelayedLocked());

        // A duplicate row: findApp uses the first, loadAllApps keeps the last.
        db.insertApp(new AppLockStatus("p", true, true));
        assertFalse(db.findApp("p").isLocked());
        assertTrue(db.loadAllApps().get("p").isLocked());
        // The two rows for p collapse into one map entry.
        assertEquals(1, db.loadAllApps().size());
    }
}
