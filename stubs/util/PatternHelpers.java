// Stand-in for the pattern lock view library's helper (served by no registry here):
// turns a drawn pattern into the string the app stores and compares.
package util;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternHelpers {

    /**
     * The dots' ids in drawing order, e.g. "0147"; an empty list gives "". view is accepted for
     * the callers but not used.
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder result = new StringBuilder();
        // A null pattern throws here, unlike the library's PatternLockUtils, which returns an
        // empty string.
        for (PatternLockView.Dot dot : pattern) {
            result.append(dot.getId());
        }
        return result.toString();
    }
}
