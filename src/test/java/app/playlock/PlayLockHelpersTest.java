/*
 * Pins the sign convention of PlayLockHelpers' comparators. The side that has the marked property
 * compares greater (1), the other side compares less (-1), and equal sides give 0. Package
 * comparisons use the two package names the helpers return, and game comparison reads
 * ApplicationInfo.category.
 */
package app.playlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayLockHelpersTest {

    @Test
    public void comparatorsOrderTheMarkedSideGreater() {
        assertEquals(1, PlayLockHelpers.compareBooleans(true, false));
        assertEquals(-1, PlayLockHelpers.compareBooleans(false, true));
        assertEquals(0, PlayLockHelpers.compareBooleans(true, true));

        // kids counts as a preferred package as well as a kids package. So preferred against kids
        // gives 0, but kids against another package gives 1.
        String kids = PlayLockHelpers.getNianticLabsPackage();
        String preferredOnly = PlayLockHelpers.getZombiesRunPackage();
        String other = "com.example";
        assertEquals(1, PlayLockHelpers.comparePreferredPackages(preferredOnly, other));
        assertEquals(-1, PlayLockHelpers.comparePreferredPackages(other, kids));
        assertEquals(0, PlayLockHelpers.comparePreferredPackages(kids, preferredOnly));
        assertEquals(1, PlayLockHelpers.compareKidsPackages(kids, other));
        assertEquals(-1, PlayLockHelpers.compareKidsPackages(other, kids));
        // preferredOnly is not a kids package, so it ties with an unrelated one.
        assertEquals(0, PlayLockHelpers.compareKidsPackages(preferredOnly, other));

        ApplicationInfo game = new ApplicationInfo();
        game.category = ApplicationInfo.CATEGORY_GAME;
        ApplicationInfo app = new ApplicationInfo();
        assertEquals(1, PlayLockHelpers.compareGames(game, app));
        assertEquals(-1, PlayLockHelpers.compareGames(app, game));
        // Two default ApplicationInfo objects have the same category and compare equal.
        assertEquals(0, PlayLockHelpers.compareGames(app, new ApplicationInfo()));
    }

    @Test
    public void isEuCountryIsACaseInsensitiveSubstringTest() {
        // Lowercase "de" matches, so case is ignored.
        assertTrue(PlayLockHelpers.isEuCountry("de"));
        assertFalse(PlayLockHelpers.isEuCountry("US"));
        // Not a code match: any piece of the joined list passes.
        assertTrue(PlayLockHelpers.isEuCountry("T,B"));
    }
}
