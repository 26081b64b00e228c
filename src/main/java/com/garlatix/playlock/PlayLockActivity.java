/*
 * Builds the home screen from its layout and wires each button to an activity start or a service
 * intent. The only state it touches is the auto-mode switch, stored through PlayLockPrefs as the
 * inverse manually-run flag. Any change of the switch first stores the flag and broadcasts it to
 * the app's own receivers. Only when auto mode is chosen does it go on, either to the usage-access
 * settings or to a start of MainBackgroundService.
 */
package com.garlatix.playlock;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.playlock.AppPackageUtils;
import app.playlock.PlayLockPrefs;

/**
 * Home screen: opens the apps list and the settings, locks now, and switches between manual mode
 * (lock from the notification or floating button) and auto mode (MainBackgroundService locks the
 * apps chosen in the list when they come to the front).
 */
public class PlayLockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_lock);

        findViewById(R.id.btn_apps).setOnClickListener(v -> startActivity(new Intent(this, InstalledAppsActivity.class)));
        findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, PlayLockPreferenceActivity.class)));
        findViewById(R.id.btn_lock).setOnClickListener(v -> {
            // A first start with a plain intent runs the service's set-up, as the guide's does.
            if (!AppPackageUtils.isServiceRunning(PlayLockService.class.getName(),
                    (ActivityManager) getSystemService(ACTIVITY_SERVICE))) {
                // ContextCompat calls startForegroundService on Android 8 and later and
                // startService before that. The intent has no action, so it only starts the
                // service.
                ContextCompat.startForegroundService(this, new Intent().setClassName(this, PlayLockService.class.getName()));
            }
            // The same action the service's notification sends.
            Intent lockIntent = new Intent("com.brink.playlockservice.action.statusbarlock");
            // Setting the class makes the action intent explicit, so it goes to PlayLockService
            // and is not resolved by its action alone.
            lockIntent.setClassName(this, PlayLockService.class.getName());
            // This is sent even when the service was just started above, so one tap both starts
            // the service and locks.
            ContextCompat.startForegroundService(this, lockIntent);
        });

        Switch autoModeSwitch = findViewById(R.id.switch_auto_mode);
        // The switch is checked before its listener is attached, so showing the saved mode does
        // not call setAutoMode.
        autoModeSwitch.setChecked(!PlayLockPrefs.isManuallyRunPlayLock(this));
        autoModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoMode(isChecked);
            }
        });
    }

    /**
     * Stores the mode and tells a running MainBackgroundService to start or stop its checks. Auto
     * mode needs usage access; with it, the background service is started if it isn't running.
     */
    private void setAutoMode(boolean auto) {
        // The flag is stored inverted: auto true writes manual false.
        PlayLockPrefs.setManuallyRunPlayLock(this, !auto);
        Intent modeIntent = new Intent("com.brink.mainservice.action.setlistenforapps");
        // setPackage limits the broadcast to receivers in this app.
        modeIntent.setPackage(getPackageName());
        // The extra is the inverse of auto, so choosing manual mode asks the receiver to stop its
        // app checks.
        modeIntent.putExtra("shouldStopAppChecks", !auto);
        sendBroadcast(modeIntent);

        if (!auto) {
            // Manual mode ends here, with no permission check and no service start.
            return;
        }
        if (!AppPackageUtils.hasUsageStatsPermission(this)) {
            // Without usage access the user is only sent to the system screen; the service is not
            // started on this change.
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else if (!AppPackageUtils.isServiceRunning(MainBackgroundService.class.getName(),
                (ActivityManager) getSystemService(ACTIVITY_SERVICE))) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClassName(this, MainBackgroundService.class.getName());
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }
}
