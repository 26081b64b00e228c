/*
 * Records an unlock pattern by having the user draw it twice. patternListener keeps a two-step
 * state in step and firstPattern. Step 0 accepts a drawing of at least three cells. Step 1 saves
 * the redraw to PlayLockPrefs on an exact match, or resets to step 0 on a mismatch. Wrong drawings
 * are cleared after a delay by ClearPatternTask on the application's main handler. A pending clear
 * is cancelled when a new drawing starts or the activity is destroyed. Skip and back both store an
 * empty pattern and disable the lock.
 */
package com.garlatix.playlock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.andrognito.patternlockview.PatternLockView;

import com.andrognito.patternlockview.listener.PatternLockViewListener;
import util.PatternHelpers;
import app.playlock.PlayLockPrefs;

import java.util.List;

public class PlayLockPatternActivity extends AppCompatActivity {

    private Context context;
    /**
     * 0 while the first drawing is awaited, 1 while the confirmation is awaited.
     */
    private int step = 0;
    private ClearPatternTask clearTask;
    /**
     * Holds the string form of the accepted first drawing, and is blanked on mismatch.
     */
    private String firstPattern;
    private PatternLockView patternView;
    private PatternLockViewListener patternListener = new PatternLockViewListener() {
        @Override
        public void onCleared() {
        }
        @Override
        public void onStarted() {
            // Cancels a pending clear so a delayed clear from an earlier error cannot erase the
            // drawing now in progress.
            cancelClearTask();
        }
        @Override
        public void onProgress(List list) {
        }
        @Override
        public void onComplete(List list) {
            // Drawings are compared by this string form, so a match needs the same cells in the
            // same order.
            String pattern = PatternHelpers.patternToString(patternView, list);
            if (step == 0) {
                TextView textView = findViewById(R.id.top_text_view);
                findViewById(R.id.welcome_to_playlock).setVisibility(View.INVISIBLE);

                // Example: a two-cell drawing is marked wrong and cleared 1000 ms later, and step
                // stays 0.
                if (list.size() < 3) {
                    patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    textView.setTextColor(Color.RED);
                    textView.setText(R.string.pattern_too_short);
                    scheduleClear(1000);
                } else {
                    step++;
                    firstPattern = pattern;
                    // Cleared at once, without the delayed task, so the confirmation starts on an
                    // empty grid.
                    patternView.clearPattern();
                    textView.setTextColor(ContextCompat.getColor(context, R.color.theme_primary_dark));
                    textView.setText(R.string.confirm_your_pattern);

                    Toast.makeText(context, getText(R.string.confirm_your_pattern), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (pattern.equals(firstPattern)) {
                    PlayLockPrefs.setPatternLockString(context, pattern);
                    patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    Toast.makeText(context, getText(R.string.patter_successfully_saved), Toast.LENGTH_LONG).show();
                    PlayLockPrefs.setFirstTimePatternActivityShown(PlayLockPatternActivity.this, true);
                    // getCallingActivity is null unless this was started for a result; in that
                    // case the guide screen follows, otherwise the caller gets RESULT_OK.
                    if(getCallingActivity()==null) {
                        startActivity(new Intent(PlayLockPatternActivity.this, PlayLockGuideActivity.class));
                    } else {
                        setResult(RESULT_OK);
                    }
                    finish();
                } else {
                    // A mismatch resets fully, so the user must draw a new first pattern, not just
                    // retry the confirmation.
                    step = 0;
                    patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                    scheduleClear(1000);
                    TextView textView = findViewById(R.id.top_text_view);
                    textView.setTextColor(Color.RED);
                    textView.setText(R.string.redraw_your_pattern);
                    firstPattern = "";
                    Toast.makeText(context, getText(R.string.redraw_your_pattern), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    private void cancelClearTask() {
        if (clearTask != null) {
            MainApplication.getInstance().getMainHandler().removeCallbacks(clearTask);
        }
    }
    private void scheduleClear(long startDelayMs) {
        cancelClearTask();
        // Cancelling first keeps one clear pending at most; an error within the delay restarts the
        // 1000 ms countdown.
        MainApplication.getInstance().getMainHandler().postDelayed(clearTask, startDelayMs);
    }
    @Override
    public void onBackPressed() {
        // Leaving by back stores an empty pattern and disables the lock, the same as skip, but
        // returns to the guide only when not started for a result.
        PlayLockPrefs.setPatternLockString(context, "");
        PlayLockPrefs.setPatternLockEnabled(context, false);
        PlayLockPrefs.setFirstTimePatternActivityShown(this, true);
        if(getCallingActivity()==null) {
            startActivity(new Intent(PlayLockPatternActivity.this, PlayLockGuideActivity.class));
        }
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.content_live_lock_pattern);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The welcome view is shown only when the launching intent carries show_welcome as true;
        // it is hidden again on the first completed drawing.
        if(getIntent().getExtras()!=null) {
            if (getIntent().getExtras().getBoolean("show_welcome")) {
                findViewById(R.id.welcome_to_playlock).setVisibility(View.VISIBLE);
            }
        }
        patternView = findViewById(R.id.patternView);
        patternView.addPatternLockListener(patternListener);

        // Created once here, so the same Runnable is posted and removed by reference.
        clearTask = new ClearPatternTask(this);

        Button skipButton = findViewById(R.id.btn_skip);
        // When started for a result the skip button is hidden, so the caller only ever gets a
        // confirmed pattern or a back press.
        if(getCallingActivity()!=null){
            skipButton.setVisibility(View.GONE);
        }
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayLockPrefs.setPatternLockString(context, "");
                PlayLockPrefs.setPatternLockEnabled(context, false);
                PlayLockPrefs.setFirstTimePatternActivityShown(PlayLockPatternActivity.this, true);

                startActivity(new Intent(PlayLockPatternActivity.this, PlayLockGuideActivity.class));
                finish();
            }
        });
    }
    // Очищает нарисованный узор после задержки
    private class ClearPatternTask implements Runnable {
        /**
         * Keeps an explicit reference to the activity whose pattern view it clears.
         */
        final PlayLockPatternActivity activity;
        ClearPatternTask(PlayLockPatternActivity patternActivity) {
            this.activity = patternActivity;
        }
        @Override
        public void run() {
            activity.patternView.clearPattern();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener and any pending clear so no callback reaches the view after
        // destruction.
        if (patternView != null && patternListener != null) {
            patternView.removePatternLockListener(patternListener);
        }
        cancelClearTask();
    }
}
