/*
 * Static helpers the tests share. They all act on the one Robolectric application and its main
 * looper, so the started-intent queues and the AsyncTask executor override are state common to
 * every helper within a test. Looper time only moves when idle or waitUntil advance the clock.
 */
package com.garlatix.playlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.andrognito.patternlockview.PatternLockView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: what a user or the system does to the app. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks (database writes, app loading) run at once instead of on a pool thread. */
    static void runAsyncTasksInline() {
        // Runnable::run executes each task on the calling thread, so tasks started after this call
        // finish before their starter returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle(long millis) {
        // Advances the looper's fake clock by millis and runs everything that falls due; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent nextActivity() {
        // Takes one intent off the queue and gives null when none is left.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Intent nextService() {
        return shadowOf(app()).getNextStartedService();
    }

    static String className(Intent intent) {
        // Gives null for a null intent or an implicit one.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Installs an app with a launcher activity, as the apps list and the guide look them up. */
    static void installApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.name = label;
        appInfo.nonLocalizedLabel = label;
        // The path points to a file that does not exist; only the package manager's records are
        // faked.
        appInfo.sourceDir = "/nonexistent/" + packageName + ".apk";
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = appInfo;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = appInfo;
        // The resolve info is tied to this MAIN/LAUNCHER intent for the package, so only a query
        // matching it finds the Main activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    /** Draws through the given dots (ids 0 to 8, row by row) with one finger. */
    static void drawPattern(PatternLockView view, int... dotIds) {
        // Each dot is hit at its cell centre: down at time, moves at time+i and up at time+n. On a
        // 300 by 300 view, dot 5 is at (2.5 × 100, 1.5 × 100) = (250, 150). The view must be laid
        // out, since at zero size every point is (0, 0). An empty dotIds list throws at the
        // last-dot lookup.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dotIds.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, dotX(view, dotIds[i]), dotY(view, dotIds[i]), 0));
        }
        int last = dotIds[dotIds.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + dotIds.length, MotionEvent.ACTION_UP, dotX(view, last), dotY(view, last), 0));
    }

    private static float dotX(PatternLockView view, int id) {
        return (id % 3 + 0.5f) * view.getWidth() / 3;
    }

    private static float dotY(PatternLockView view, int id) {
        return (id / 3 + 0.5f) * view.getHeight() / 3;
    }

    /**
     * Lets the main looper (its clock 20 ms a step) and other threads run until the condition holds,
     * for at most 15 s of real time.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so one that already holds returns at once. 750 rounds of
        // 20 ms sleep make the 15 s limit, and the looper clock advances 15 s as well.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 750) {
                throw new AssertionError("condition not reached");
            }
            idle(20);
            Thread.sleep(20);
        }
    }

    /** Class names of the activities started since the last call, in order. */
    static List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = nextActivity()) != null) {
            // nextActivity gives the newest intent first, so inserting each one at the front
            // leaves the list oldest first.
            names.add(0, className(intent));
        }
        return names;
    }

    /** Clicks the button with the given text in a view tree, as a user would in a dialog. */
    static void clickButton(View view, String text) {
        // Text is compared with contentEquals, so spans don't matter. Every matching button in the
        // tree is clicked, not only the first.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickButton(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Robolectric's app ops allow everything until told otherwise. */
    static void setUsageAccess(boolean granted) {
        // Denial is set as MODE_IGNORED for this app's uid and package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private TestSupport() {
    }
}
