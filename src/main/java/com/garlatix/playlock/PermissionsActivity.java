/*
 * Asks for the draw-over-other-apps permission and moves on to the pattern screen once it is
 * granted. Tapping the card or the logo opens the system permission request and polls every 500 ms
 * on the app's main handler, giving up after 60 attempts; success starts the pattern screen in a
 * new, cleared task. Each resume checks again, hiding the card, cancelling polling and opening the
 * pattern screen with the welcome shown.
 */
package com.garlatix.playlock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.playlock.OverlayPermissions;
import app.playlock.PlayLockPrefs;

public class PermissionsActivity extends AppCompatActivity {

    Activity activity;
    CardView overlayCardView;
    Runnable permissionPoller = new Runnable() {
        // Lives inside the runnable, so it keeps counting across reposts; e.g. first run one
        // second after a tap, the 60th about 30.5 seconds after, after which polling stops and the
        // count resets.
        private int attemptCount = 0;
        @Override
        public void run() {
            // Below Android M there is no runtime overlay permission, so it returns without
            // reposting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            if (OverlayPermissions.canDrawOverlays(PermissionsActivity.this)) {
                final Intent intent = new Intent(PermissionsActivity.this, PlayLockPatternActivity.class);
                intent.putExtra("show_welcome", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            if (++attemptCount >= 60) {
                attemptCount = 0;
                MainApplication.getInstance().getMainHandler().removeCallbacks(this);
                return;
            }
            MainApplication.getInstance().getMainHandler().postDelayed(this, 500);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.permissions_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViews();
        setupClickListeners();
    }

    @Override
    protected void onDestroy() {
        // The main handler outlives this activity, so a pending poll is removed here to keep it
        // from firing after destruction.
        cancelPermissionPolling();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPermissionState();
    }

    private void setupClickListeners() {
        overlayCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayPermissions.requestOverlayPermission(activity);
                schedulePermissionPolling(1000);
            }
        });

        ImageView logo = findViewById(R.id.img_logo_guide);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverlayPermissions.requestOverlayPermission(activity);
                schedulePermissionPolling(1000);
            }
        });
    }

    private void findViews() {
        overlayCardView = findViewById(R.id.enable_permission_overlay_cardview);
    }

    private void refreshPermissionState() {
        if (OverlayPermissions.canDrawOverlays(this)) {
            overlayCardView.setVisibility(View.GONE);
        } else {
            overlayCardView.setVisibility(View.VISIBLE);
        }

        if (OverlayPermissions.canDrawOverlays(this)) {
            cancelPermissionPolling();
            Intent intent = new Intent(this, PlayLockPatternActivity.class);
            intent.putExtra("show_welcome", true);
            startActivity(intent);
        }
    }

    private void cancelPermissionPolling() {
        if (permissionPoller == null) return;
        MainApplication.getInstance().getMainHandler().removeCallbacks(permissionPoller);
    }

    private void schedulePermissionPolling(final long delayMillis) {
        // Cancelling first keeps repeated taps from queuing several pollers.
        cancelPermissionPolling();
        MainApplication.getInstance().getMainHandler().postDelayed(permissionPoller, delayMillis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 52758) {
            // For request code 52758, a result other than OK clears the stored pattern string; in
            // either case the first-time flag is set.
            if (resultCode != Activity.RESULT_OK) {
                PlayLockPrefs.setPatternLockString(this, "");
            }
            PlayLockPrefs.setFirstTimePatternActivityShown(this, Boolean.TRUE);
        }

        // The guide screen starts for every result, and this activity then finishes.
        startActivity(new Intent(this, PlayLockGuideActivity.class));

        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
