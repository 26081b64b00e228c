/*
 * Guides the user through granting notification and overlay permissions, then hands off to another
 * installed app or to PlayLockActivity. onCreate seeds database settings, starts one of two
 * background services depending on usage-stats access, fetches remote config and wires the next
 * button to checkPermissions. checkPermissions asks for notifications first on API 33+, then for
 * overlay. The overlay dialog opens system settings and starts overlayPoller on the application's
 * main handler. Once the permission appears, the poller relaunches this activity in a fresh task.
 * A refused or skipped overlay leads to a follow-up dialog, and onPause drops all three cached
 * dialogs so the show methods build them again on next use.
 */
package com.garlatix.playlock;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.playlock2.AppLockStatus;
import app.playlock2.PlayLockDbHelper;
import dialog.DialogBuilder;
import dialog.DialogBuilder.Builder;
import dialog.DialogBuilder.ButtonAlignment;
import dialog.DialogBuilder.ButtonType;
import dialog.DialogBuilder.Type;
import app.playlock.AppPackageUtils;
import app.playlock.OverlayPermissions;
import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

import com.garlatix.playlock.animationview.GuideLayout;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;

public class PlayLockGuideActivity extends AppCompatActivity {
    private Context context;
    /**
     * Dialogs are created lazily by their show methods, reused while non-null, and set back to
     * null in onPause.
     */
    private DialogBuilder notificationDialog;
    private DialogBuilder overlayDialog;
    private AlertDialog overlayCanceledDialog;
    private ActivityManager activityManager;
    private GuideLayout guideLayout;
    /**
     * Time in ms of the last back press that did not exit; it starts at 0, so the first press only
     * records the time.
     */
    private long lastBackPressTime;
    private AGConnectConfig config;
    /**
     * Remote-config fetch failures end here with no retry or message.
     */
    private static void onConfigError(Exception e) {
    }
    /**
     * True from pollOverlayPermission until polling stops; while it is set,
     * showOverlayCanceledDialog returns at once, so dismissing the overlay dialog while a check is
     * pending shows no follow-up dialog.
     */
    private boolean waitingForOverlay;
    // Проверяет разрешение overlay каждые 500 мс, не более 60 попыток
    Runnable overlayPoller = new Runnable() {
        // Kept in the Runnable instance, so the count survives reposts. It is reset only when the
        // limit is hit, so a session stopped by stopOverlayPolling leaves its count for the next
        // session.
        private int attempts = 0;
        @Override
        public void run() {
            // Below API 23 the runnable returns without reposting, which ends the polling chain.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
            if (OverlayPermissions.canDrawOverlays(PlayLockGuideActivity.this)) {
                Intent i = new Intent(PlayLockGuideActivity.this, PlayLockGuideActivity.class);
                i.putExtra("overlay_just_granted", true);
                // NEW_TASK with CLEAR_TASK replaces the whole task, so the new instance carrying
                // the extra starts on top instead of behind the settings screen, and this instance
                // is finished.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                return;
            }
            // Worked timing: the first run comes after the 1000 ms start delay, then up to 59
            // reposts every 500 ms. The 60th failed check, at about 1000 + 59×500 = 30,500 ms,
            // stops polling and clears the waiting flag.
            if (++attempts >= 60) {
                attempts = 0;
                // Drops any other pending post of this same runnable so no second chain survives.
                MainApplication.getInstance().getMainHandler().removeCallbacks(this);
                waitingForOverlay = false;
            } else {
                MainApplication.getInstance().getMainHandler().postDelayed(this, 500);
            }
        }
    };
    /**
     * Called before each new poll so only one chain runs, and from onDestroy so the
     * application-owned handler does not keep calling into a destroyed activity.
     */
    private void stopOverlayPolling() {
        if (overlayPoller != null) {
            waitingForOverlay = false;
            MainApplication.getInstance().getMainHandler().removeCallbacks(overlayPoller);
        }
    }
    /**
     * Explains the notification permission. Its OK button requests the permission again on API
     * 33+, and its dismiss listener reruns checkPermissions, so closing it re-evaluates which step
     * comes next.
     */
    private void showNotificationPermissionDialog() {
        if (notificationDialog == null) {
            Builder builder = new Builder(this)
                    .setType(Type.ALERT)
                    .setCancelable(false)
                    .setTitle(getString(R.string.grant_notification_permission_dialog_title))
                    .setMessage(getString(R.string.grant_notification_permission_dialog_text))
                    .addButton( getString(R.string.dialog_main_ok), Color.WHITE, getResources().getColor(R.color.theme_primary_dark), ButtonType.POSITIVE,
                        ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},1343);
                            }
                    }
            ).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkPermissions();
                    }
            });
            View header = getLayoutInflater().inflate(R.layout.dialog_usage_access_header, null);
            builder.setHeaderView(header);
            notificationDialog = builder.create();
        }
        if (!notificationDialog.isShowing()) {
            notificationDialog.show();
        }
    }
    /**
     * Shown after the overlay settings screen returns without the permission, or when the overlay
     * dialog is dismissed while no poll is waiting. It stops the guide animation first. Below API
     * 33, "yes" continues without overlay through openNextScreen. On 33+, "yes" only closes the
     * activity. "No" in both branches reopens overlay settings and restarts polling.
     */
    private void showOverlayCanceledDialog() {
        if (waitingForOverlay) {
            return;
        }
        if(guideLayout!=null){
            guideLayout.stop();
        }
        if (overlayCanceledDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(getString(R.string.grant_overlay_canceled_dialog_text));
                dialogBuilder.setTitle(getString(R.string.grant_overlay_canceled_dialog_title));
                dialogBuilder.setPositiveButton(getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openNextScreen();
                        dialog.dismiss();
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 4623 is handled in onActivityResult. Polling starts 1000 ms
                        // later so the settings screen has time to open.
                        PlayLockGuideActivity.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",Uri.parse("package:" + getPackageName())), 4623);
                        pollOverlayPermission(1000);
                        dialog.dismiss();
                    }
                });
            } else {
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(getString(R.string.grant_overlay_canceled_dialog_text_api33));
                dialogBuilder.setTitle(getString(R.string.grant_overlay_canceled_dialog_title_api33));
                dialogBuilder.setPositiveButton(getString(R.string.dialog_yes_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialogBuilder.setNegativeButton(getString(R.string.dialog_no_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayLockGuideActivity.this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 4623);
                        pollOverlayPermission(1000);
                        dialog.dismiss();
                    }
                });
            }
            overlayCanceledDialog = dialogBuilder.create();
        }
        if (!this.overlayCanceledDialog.isShowing()) {
            this.overlayCanceledDialog.show();
        }
    }
    /**
     * The OK button sends the user to overlay settings and starts polling. Dismissal leads to
     * showOverlayCanceledDialog, which does nothing while polling is pending. Only below API 33 is
     * the dialog cancelable and given a skip button, so on 33+ OK is its only button.
     */
    private void showOverlayPermissionDialog() {
        if (overlayDialog == null) {
            Builder builder = new Builder(this)
                    .setType(Type.ALERT)
                    .setCancelable(false)
                    .setTitle(getString(R.string.grant_overlay_dialog_title))
                    .setMessage(getString(R.string.grant_overlay_dialog_text))
                    .addButton(getString(R.string.dialog_main_ok), Color.WHITE, getResources().getColor(R.color.theme_primary_dark),
                            ButtonType.POSITIVE, ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PlayLockGuideActivity.this.startActivityForResult(
                                            new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                                    Uri.parse("package:" + getPackageName())), 4623);
                                    pollOverlayPermission(1000);
                                }
                            }
                    ).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showOverlayCanceledDialog();
                        }
                    });
            View header = getLayoutInflater().inflate(R.layout.dialog_usage_access_header, null);
            builder.setHeaderView(header);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                builder.addButton(getString(R.string.guide_button_skip), -1, -1, ButtonType.DEFAULT,
                        ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true);
            }
            overlayDialog = builder.create();
        }
        if (!overlayDialog.isShowing()) {
            overlayDialog.show();
        }
    }
    /**
     * Turns the use-PlayLockService preference off, then starts MainBackgroundService only if
     * activityManager does not report it running. activityManager must already be set, which
     * onCreate does before its own call.
     */
    private void startBackgroundServiceIfNeeded() {
        PlayLockPrefs.setUsePlayLockService(context, false);

        if (!AppPackageUtils.isServiceRunning(MainBackgroundService.class.getName(), activityManager)) {
            startServiceCompat(new Intent());
        }
    }
    private void pollOverlayPermission(long startDelayMs) {
        stopOverlayPolling();
        waitingForOverlay = true;
        MainApplication.getInstance().getMainHandler().postDelayed(overlayPoller, startDelayMs);
    }
    private void startServiceCompat(Intent src) {
        // The explicit class name is set here, so callers can pass an empty Intent.
        src.setClassName(this, MainBackgroundService.class.getName());
        // On API 26+ the platform requires a service started this way to call startForeground soon
        // after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(src);
        else startService(src);
    }
    /**
     * Alternative to startBackgroundServiceIfNeeded, used when usage-stats access is missing. It
     * sets the same preference to true, stores the fixed package string as the currently locked
     * package and starts PlayLockService.
     */
    private void startPlayLockService() {
        PlayLockPrefs.setUsePlayLockService(context, true);
        Intent serviceIntent = new Intent();
        String pkg = "com.example.playlock";
        PlayLockPrefs.setCurrentlyLockedAppPackage(context, pkg);
        serviceIntent.setClassName(context, PlayLockService.class.getName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(serviceIntent);
        else startService(serviceIntent);
    }
    /**
     * On API 34+ without overlay it returns without finishing, so the user stays on the guide. On
     * lower APIs it proceeds even without overlay.
     */
    private void openNextScreen() {
        // Без разрешения overlay на Android 14+ дальше не идём
        if (!OverlayPermissions.canDrawOverlays(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return;
        }
        if (AppPackageUtils.hasUsageStatsPermission(context))
            startBackgroundServiceIfNeeded();
        else
            startPlayLockService();

        // Falls back to the YouTube package unless a preferred package is installed. The loop
        // takes the first installed entry in list order and also passes it to the guide's next
        // button.
        String packageToLaunch = PlayLockHelpers.getYoutubePackage();

        for (String pkg : PlayLockHelpers.getPreferredKidsPackages()) {
            if (PlayLockHelpers.isPackageInstalled(pkg, getPackageManager())) {
                packageToLaunch = pkg;
                guideLayout.setPackageOfNextButton(packageToLaunch);
                break;
            }
        }
        // If the chosen package is not installed or has no launcher intent, PlayLockActivity opens
        // instead.
        if (PlayLockHelpers.isPackageInstalled(packageToLaunch, getPackageManager())) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageToLaunch);
            if (launchIntent != null) {
                // Starts the other app in its own cleared task rather than on top of this one.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchIntent);
            } else {
                startActivity(new Intent(this, PlayLockActivity.class));
            }
        } else {
            startActivity(new Intent(this, PlayLockActivity.class));
        }
        this.finish();
    }
    /**
     * Order is notifications first, then overlay. Below API 33 notifications can't be requested, so
     * the overlay step follows whatever their state.
     */
    public void checkPermissions() {
        int perm = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        // Below API 33 the check result is ignored because notifications need no runtime grant
        // there.
        if (perm == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 23 overlay needs no runtime grant, so that case goes straight on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || OverlayPermissions.canDrawOverlays(this)) {
                openNextScreen();
                this.finish();
            } else {
                showOverlayPermissionDialog();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The rationale flag is true after an earlier denial, so the explanation dialog comes
            // first. Otherwise the system request is made directly; if the system refuses without
            // asking, onRequestPermissionsResult shows the dialog.
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                showNotificationPermissionDialog();
            } else {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},1343);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If overlay is granted, nothing happens here and the pending poll relaunches the
        // activity. If it is not granted, the waiting flag is cleared first so the canceled dialog
        // is not suppressed.
        if (requestCode == 4623) {
            if (!OverlayPermissions.canDrawOverlays(this)) {
                waitingForOverlay = false;
                showOverlayCanceledDialog();
            }
        }
    }
    // Выход только по двойному нажатию «назад» в пределах 200 мс
    @Override
    public void onBackPressed() {
        // Example: a press at t=1000 only records the time. A press at 1150 exits, since 1000+200
        // > 1150. A press at 1250 would just record again.
        if (lastBackPressTime + 200 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Inflated without a parent and set as the content view, so findViewById below finds
        // btn_next inside it.
        this.guideLayout = (GuideLayout) getLayoutInflater().inflate(R.layout.page_guide, null);
        guideLayout.initViews();
        setContentView(guideLayout);
        guideLayout.start();

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Button nextButton = findViewById(R.id.btn_next);
        PlayLockDbHelper db = PlayLockDbHelper.getInstance2( context );
        PackageManager pm = getPackageManager();

        // A value of -1 is read as "unset" and replaced with 0, so existing values are never
        // overwritten.
        if ( db.getSettingInt(context.getResources().getString(R.string.default_bezplatno_za_plock_stari_klienti)) == -1 ) {
            db.saveSettingAsync(context.getResources().getString(R.string.default_bezplatno_za_plock_stari_klienti), 0);
        }
        config = AGConnectConfig.getInstance();
        // On success the fetched values are applied and loaded into the database through
        // applyRemoteConfig; on failure the error goes to onConfigError.
        config.fetch(3600)
                .addOnSuccessListener(configValues -> applyRemoteConfig( db, configValues ))
                .addOnFailureListener(el -> onConfigError(el));

        // Runs once, gated by a preference flag. The YouTube row is deleted before insertion so
        // the table keeps a single entry for that package.
        if ( PlayLockPrefs.isFirstTimeYoutubeLocked(context) ) {
            if( PlayLockHelpers.isPackageInstalled( PlayLockHelpers.getYoutubePackage(), pm ) ) {
                db.deleteApp( PlayLockHelpers.getYoutubePackage() );
                db.insertApp(new AppLockStatus( PlayLockHelpers.getYoutubePackage(), true, false));
            }
            PlayLockPrefs.setFirstTimeYoutubeLocked(context, false);
            if ( db.getSettingInt(context.getResources().getString(R.string.kliuch_platena_versia)) == -1 ) {
                db.saveSettingAsync(context.getResources().getString(R.string.kliuch_platena_versia), 0);
            }
        }
        if ( PlayLockHelpers.isPokemonLockInstalled( pm ) ) {
            PlayLockPrefs.setPokemonLockInstalled(context, true);
        }
        // Same service choice as in openNextScreen, made here at creation and again when the user
        // continues.
        if(AppPackageUtils.hasUsageStatsPermission(this))
            startBackgroundServiceIfNeeded();
        else
            startPlayLockService();
        // Switches the next button's mode only when YouTube is installed.
        if ( PlayLockHelpers.isPackageInstalled( PlayLockHelpers.getYoutubePackage(), pm ) ) {
            guideLayout.setBtnNextMode(true);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissions();
            }
        });
    }
    private void applyRemoteConfig(PlayLockDbHelper db, ConfigValues configValues) {
        // The fetched values are activated before AppPackageUtils reads them into the database.
        config.apply(configValues);
        AppPackageUtils.loadRemoteConfig(db, this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the guide animation and any pending overlay poll, whose handler outlives the
        // activity.
        guideLayout.stop();
        stopOverlayPolling();
    }
    @Override
    protected void onPause() {
        // Leaving for a settings screen pauses the activity, so each cached dialog is dismissed
        // and discarded and is rebuilt fresh on return.
        super.onPause();
        if (overlayDialog != null) {
            if (overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            overlayDialog = null;
        }
        if (overlayCanceledDialog != null) {
            if (overlayCanceledDialog.isShowing()) {
                overlayCanceledDialog.dismiss();
            }
            overlayCanceledDialog = null;
        }
        if (notificationDialog != null) {
            if (notificationDialog.isShowing()) {
                notificationDialog.dismiss();
            }
            notificationDialog = null;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1343) {
            // An empty result array, which can occur when a request is interrupted, is treated as
            // a denial. A denial shows the explanation dialog, whose dismissal calls
            // checkPermissions again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissions();
            } else {
                showNotificationPermissionDialog();
            }
        }
    }
}
