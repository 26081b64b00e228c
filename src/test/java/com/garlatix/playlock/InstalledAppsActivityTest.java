/*
 * Exercises InstalledAppsActivity over fake installed apps and the apps table. setUp empties that
 * table so each test starts with no lock records. openList launches the activity and pulls the
 * AppListAdapter out of the HeaderViewListAdapter that the list view wraps it in. One test taps
 * rows and the delayed-lock icon and reads the results back from the database; the other checks
 * the sort order and the search filter.
 */
package com.garlatix.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.applist.AppEntry;
import app.applist.AppListAdapter;
import app.playlock.PlayLockHelpers;
import app.playlock2.AppLockStatus;
import app.playlock2.PlayLockDbHelper;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsActivityTest {
    private PlayLockDbHelper db;

    @Before
    public void setUp() {
        TestSupport.runAsyncTasksInline();
        db = PlayLockDbHelper.getInstance2(TestSupport.app());
        // Rows left by earlier tests would change lock states and ordering, so the apps table is
        // cleared before every test.
        db.getWritableDatabase().delete("apps", null, null);
    }

    private InstalledAppsActivity activity;

    private AppListAdapter openList() {
        activity = Robolectric.buildActivity(InstalledAppsActivity.class).setup().get();
        TestSupport.idle(0);
        ListView list = activity.findViewById(R.id.list_view);
        // The list has a header, so getAdapter returns a wrapper, and the real adapter must be
        // unwrapped before the cast.
        return (AppListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects labels in display order for comparison with the expected sort.
     */
    private static List<String> labels(AppListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(adapter.getItem(i).getLabel());
        }
        return labels;
    }

    @Test
    public void tapsToggleTheLockAndTheDelayedLockInTheDatabase() {
        TestSupport.installApp("com.example.camera", "Camera");
        AppListAdapter adapter = openList();
        assertEquals(Arrays.asList("Camera"), labels(adapter));

        View row = adapter.getView(0, null, null);
        row.performClick();
        // The first click locks the app and the second unlocks it, so tapping a row toggles the
        // lock.
        assertTrue(db.loadAllApps().get("com.example.camera").isLocked());
        row.performClick();
        assertEquals(false, db.loadAllApps().get("com.example.camera").isLocked());

        // Tapping the delayed-lock icon on the now unlocked app must leave it both locked and
        // delay-locked.
        row.findViewById(R.id.delayed_lock_icon).performClick();
        AppLockStatus status = db.loadAllApps().get("com.example.camera");
        assertTrue(status.isLocked() && status.isDelayedLocked());
    }

    @Test
    public void delayedAppsComeFirstThenKidsAppsThenLabelsAndSearchFilters() throws Exception {
        TestSupport.installApp("com.example.zoo", "Zoo");
        TestSupport.installApp("com.example.camera", "Camera");
        TestSupport.installApp(PlayLockHelpers.getIngressPackage(), "Kids Game");
        TestSupport.installApp("com.example.atlas", "Atlas");
        db.insertApp(new AppLockStatus("com.example.zoo", true, true));
        AppListAdapter adapter = openList();
        // Zoo comes first because its stored record is delay-locked, and Kids Game comes next
        // because it uses the package from getIngressPackage. The rest follow by label, so Atlas
        // comes before Camera.
        assertEquals(Arrays.asList("Zoo", "Kids Game", "Atlas", "Camera"), labels(adapter));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submitting "cam" filters asynchronously, so the test waits until one item remains
        // instead of asserting at once.
        search.setQuery("cam", true);
        TestSupport.waitUntil(() -> adapter.getCount() == 1);
        AppEntry match = adapter.getItem(0);
        assertEquals("com.example.camera", match.getPackageName());
    }
}
