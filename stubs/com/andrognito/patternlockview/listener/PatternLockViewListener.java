// Stand-in for the pattern lock view library's listener (served by no registry here):
// told when a drawing starts, grows, ends and is cleared.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    void onStarted();

    /** The dots drawn so far, in drawing order (a copy). */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finished drawing, in drawing order (a copy); never empty. */
    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
