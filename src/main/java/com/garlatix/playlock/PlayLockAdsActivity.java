/*
 * Shows the ads screen and reveals its dismiss button only after a wait that PlayLockPrefs reads
 * using the database helper. The reveal is posted to the main looper and cancelled when the screen
 * is destroyed.
 */
package com.garlatix.playlock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.playlock.PlayLockPrefs;
import app.playlock2.PlayLockDbHelper;

/**
 * Shown by PlayLockSplashActivity after the interstitial is done or failed. Its dismiss button
 * appears after the configured wait and closes the screen.
 */
public class PlayLockAdsActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so the posted runnable runs on the UI thread and may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showDismissButton = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.btn_dismiss_ads).setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_lock_ads);

        findViewById(R.id.btn_dismiss_ads).setOnClickListener(v -> finish());
        int waitSeconds = PlayLockPrefs.getAdsWaitForDismissBtnSeconds(this, PlayLockDbHelper.getInstance2(this));
        // Seconds become milliseconds as a long, so a large wait cannot overflow int. A wait of 0
        // shows the button as soon as onCreate has returned.
        handler.postDelayed(showDismissButton, waitSeconds * 1000L);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable keeps it from touching the views of a destroyed activity.
        handler.removeCallbacks(showDismissButton);
        super.onDestroy();
    }
}
