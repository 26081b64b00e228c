/*
 * Runs a sticky foreground service that lays a full-screen window over other apps to block
 * touches. It can dim the screen and hold a timed wake lock, and it lifts the lock after enough
 * taps on the dismiss button, a matching pattern, a timed duration, a ringing call or a status bar
 * action. onStartCommand dispatches intent actions. startLock builds the overlay through
 * addOverlayView and createOverlayParams, and stopLock removes it and brings back the floating
 * button and the inactivity timer. Delayed UI steps are reusable runnables posted to the
 * application's main handler. The locked state is kept in PlayLockPrefs, and isPremium stays false
 * until LicenseCheckTask reports.
 */
package com.garlatix.playlock;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import util.PatternHelpers;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.huawei.agconnect.crash.AGConnectCrash;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.playlock2.PlayLockDbHelper;
import app.playlock.AppPackageUtils;
import app.playlock.NotificationChannels;
import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Service that locks the screen with a full screen overlay intercepting touches, optionally dimming
 * the screen. It also manages the floating start button and the status bar notification.
 */
public class PlayLockService extends Service implements FloatingLockController.FloatingLockListener, InactivityMonitor.InactivityListener, SensorEventListener {

  private static final String LOG_TAG = "PlayLockService";
  /**
   * Created anew on each onBind, and its binder is what bound clients receive; its
   * MessengerHandler acts only on message code 9.
   */
  Messenger messenger;
  private final int tapLimitShort = 2;
  private final int tapLimitLong = 4;
  // set once the free version wake lock has been released while locked
  private boolean lockedWhileScreenOff = false;
  /**
   * Fetched once in onCreate and used for channel creation and the id 7 lock notification;
   * showUnlockedNotification declares a local of the same name that shadows it for the notify
   * call.
   */
  protected NotificationManager notificationManager;
  /**
   * Static, so it is shared across instances in the same process; onCreate resets it to false, and
   * the first onStartCommand of each instance sets it, which decides whether that start takes the
   * first-start path.
   */
  private static boolean serviceStarted;

  private KeyguardManager keyguardManager;
  /// wake lock object to manage the request to keep CPU/screen on
  private PowerManager.WakeLock wakeLock;

  /**
   * Chooses the 12-hour over the 20-minute wake-lock timeout, skips the scheduled free-version
   * release, allows the inactivity timer and gates the end-of-lock toast; it is set only by
   * setPremiumFromValue.
   */
  private boolean isPremium;

  protected Context context;
  /**
   * Set once the proximity vibration has fired in the current lock; startLock clears it, so each
   * lock vibrates at most once.
   */
  private boolean proximityTriggered;
  private Sensor proximitySensor;
  private SensorManager sensorManager;
  /**
   * Created only when onStartCommand reaches its default path; until then showLockToast returns
   * without showing anything.
   */
  private Handler handler;

  /**
   * Only one of the two call-state listeners is built, chosen by SDK level, and the other stays
   * null; register and unregister branch on the same SDK test, so each touches only the one that
   * exists. Only the ringing state acts.
   */
  private final CallStateCallbackApi31 callStateCallbackApi31 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
      new CallStateCallbackApi31() {
        @Override
        public void onCallStateChanged(int state) {
          if (state == TelephonyManager.CALL_STATE_RINGING) {
            PlayLockService.this.onIncomingCall();
          }
        }
      } : null;

  /**
   * Counterpart of callStateCallbackApi31 for releases below S; the phone number argument is
   * ignored.
   */
  private CallStateListenerLegacy callStateListenerLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
      new CallStateListenerLegacy() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
          if (state == TelephonyManager.CALL_STATE_RINGING) {
            PlayLockService.this.onIncomingCall();
          }
        }
      } : null;

  /**
   * Shared by every pattern entry; it is removed before each add in the dismiss handler, so
   * reaching the pattern view several times never attaches it twice.
   */
  private PatternLockViewListener patternListener = new PatternLockViewListener() {
    @Override
    public void onStarted() {
      // Touching the pattern pushes the return to the lock view out to 7 seconds, and cancels a
      // pending wipe of a previous wrong pattern so it cannot clear the one being drawn.
      scheduleShowLock(7000);
      cancelResetPattern();
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
      // PatternHelpers turns the drawn dots into a string, which is compared with the stored one.
      // A match goes to showUnlockScreen; a mismatch marks the pattern wrong, clears it after 1
      // second and returns to the lock view after 5 seconds unless another touch delays that.
      String patternString = PatternHelpers.patternToString(patternView, pattern);
      if (PlayLockPrefs.getPatternLockString(context).equals(patternString)) {
        patternView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
        showUnlockScreen();
      } else {
        patternView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        scheduleShowLock(5000);
        scheduleResetPattern(1000);
      }
    }

    @Override
    public void onCleared() {
    }
  };
  /**
   * Ensures repeated onStartCommand calls register the listener at most once; on S and above it
   * stays false while READ_PHONE_STATE is not granted, so later starts try again.
   */
  private boolean callStateRegistered;
  /**
   * Set only in onStartCommand after the null-intent return; stopLock and showUnlockScreen read
   * unlock counts and bonus unlocks through it.
   */
  protected PlayLockDbHelper prefs;

  private Vibrator vibrator;
  private FloatingLockController floatingStartButton;
  InactivityMonitor inactivityMonitor;
  private long lockElapsed;
  /**
   * Counts taps on the dismiss button; RearmRunnable resets it 1.5 seconds after the first tap, so
   * all required taps must land inside that window.
   */
  private int tapCount;
  /**
   * Counts taps on the lock icon; the fifth tap restores the dismiss button and sets the count
   * back to zero.
   */
  private int iconTapCount;
  /**
   * Orientation captured by computeOrientation when the overlay is added; it pins the overlay
   * during relayouts and is compared in onConfigurationChanged and showUnlockScreen.
   */
  private int lockedOrientation;
  /**
   * Wall-clock start of the current lock, passed to PlayLockSplashActivity as the lockStartTime
   * extra.
   */
  private long lockStartTime;
  /**
   * Set in the splash branch of showUnlockScreen and cleared at the end of every stopLock, which
   * that branch itself calls; the back-key handler, onConfigurationChanged and onDestroy read it.
   */
  private boolean splashShown;
  /**
   * Single-thread scheduler for the timed unlock, replaced by a new executor on each lock that has
   * a duration.
   */
  private ScheduledThreadPoolExecutor timeoutExecutor;
  /**
   * Refreshes the foreground notification every 2 minutes; it is started only on UPSIDE_DOWN_CAKE
   * and above.
   */
  private ScheduledThreadPoolExecutor periodicExecutor;
  protected TelephonyManager telephonyManager;

  /**
   * Each delayed action is one long-lived instance built in onCreate, so removeCallbacks can
   * cancel exactly the object that was posted; the matching schedule and cancel methods depend on
   * that identity.
   */
  private LockHandler lockHandler;
  private RearmRunnable rearmRunnable;
  private LayoutUpdateRunnable layoutUpdateRunnable;
  private AcquireWakeLockRunnable acquireWakeLockRunnable;
  private ReleaseWakeLockRunnable releaseWakeLockRunnable;
  private ShowLockRunnable showLockRunnable;
  private ResetPatternRunnable resetPatternRunnable;
  private HideArrowGuideRunnable hideArrowGuideRunnable;
  private DimButtonRunnable dimButtonRunnable;
  private ForceUnlockRunnable forceUnlockRunnable;
  private AGConnectConfig remoteConfig;

  // Views
  private RelativeLayout overlayLayout;
  private ImageView lockIcon;

  // Buttons & UI elements
  private Button dismissButton;
  private Button arrowGuideButton;
  private PatternLockView patternView;
  private LinearLayout patternViewLayout;
  private ImageView playlockIcon;
  private LinearLayout unlockButtonLayout;

  /**
   * Only builds collaborators; nothing is locked or shown until onStartCommand. The runnables
   * exist before any schedule call can run, and wakeLock stays null unless the level is supported,
   * which is why every wake-lock step checks it.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    context = this;

    // Resets the static flag so this instance's first onStartCommand shows the floating button and
    // arms the timer, even if an earlier instance in the process had set it.
    serviceStarted = false;

    notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // initialize the floating lock button
    floatingStartButton = new FloatingLockController(context, this);

    // The preference is in seconds; for example 30 becomes 30000 ms. The monitor only starts
    // later, through restartLockTimer.
    int timeout = PlayLockPrefs.getInactivityTimeoutDuration(context) * 1000;

    inactivityMonitor = new InactivityMonitor(this, timeout);
    inactivityMonitor.setListener(this);

    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

    lockHandler = new LockHandler(this);
    rearmRunnable = new RearmRunnable(this);
    layoutUpdateRunnable = new LayoutUpdateRunnable(this);
    acquireWakeLockRunnable = new AcquireWakeLockRunnable(this);
    releaseWakeLockRunnable = new ReleaseWakeLockRunnable(this);
    showLockRunnable = new ShowLockRunnable(this);
    resetPatternRunnable = new ResetPatternRunnable(this);
    hideArrowGuideRunnable = new HideArrowGuideRunnable(this);
    dimButtonRunnable = new DimButtonRunnable(this);
    forceUnlockRunnable = new ForceUnlockRunnable(this);

    // The level comes from PlayLockHelpers.getThirtyTwo(); when it is unsupported wakeLock stays
    // null and acquiring or releasing becomes a no-op.
    if (pm.isWakeLockLevelSupported(getWakeLockLevel())) {
      wakeLock = pm.newWakeLock(getWakeLockLevel(), "PLAYLOCK:WAKE_LOCK");
    }
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    remoteConfig = AGConnectConfig.getInstance();
  }

  /**
   * Starts the timer only with the option on, outside manual mode, and for premium users.
   * isPremium stays false until LicenseCheckTask reports back, and setPremiumFromValue then arms it.
   */
  private void restartLockTimer() {
    // we restart the timer only if the option is enabled
    // AND this button is not manually run
    if (PlayLockPrefs.isInactivityTimeoutEnabled(context) && !PlayLockPrefs.isManuallyRunPlayLock(context)) {
      if (inactivityMonitor != null && isPremium) {
        // prefs value is in seconds
        int timeout = PlayLockPrefs.getInactivityTimeoutDuration(context) * 1000;
        // Re-read on every restart, so a changed timeout preference applies the next time the
        // timer is armed.
        inactivityMonitor.setTimeout(timeout);

        inactivityMonitor.start();
      }
    }
  }

  /**
   * Posts an ongoing, high-priority notification under id 64252 whose tap sends statusbarlock back
   * to this service, so a lock can start again after the service was destroyed while locked. On O
   * and above it creates the notification service channel when missing. A SecurityException from
   * notify is swallowed, and the notification then does not appear.
   */
  private void showUnlockedNotification() {
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    Intent lockIntent = new Intent(this, PlayLockService.class);
    lockIntent.setAction("com.brink.playlockservice.action.statusbarlock");

    PendingIntent lockPendingIntent =
        PendingIntent.getService(getApplicationContext(), 0, lockIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create the notification channel
      // but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (this.notificationManager.getNotificationChannel(NotificationChannels.PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID) == null) {
        NotificationChannel channel = NotificationChannels.createNotificationServiceChannel(this.notificationManager);
        // Create the channel on device
        notificationManager.createNotificationChannel(channel);
      }
    }
    CharSequence tickerText = this.context.getText(R.string.notification_home_unlocked_title);
    CharSequence appName = this.context.getText(R.string.notification_home_unlocked_title_3);
    // The title is the two strings joined by one space.
    tickerText = tickerText.toString() + " " + appName.toString();
    CharSequence text = this.context.getText(R.string.notification_home_unlocked_text_samsung);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NotificationChannels.PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID)
        .setWhen(System.currentTimeMillis())
        .setContentText(text)
        .setContentTitle(tickerText)
        .setAutoCancel(false)
        .setOngoing(true)
        .setSmallIcon(R.drawable.ic_playlock_service)
        .setPriority(Notification.PRIORITY_HIGH)
        .setContentIntent(lockPendingIntent);

    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_playlock));

    Notification messageNotification = builder.build();
    try {
      notificationManager.notify(64252, messageNotification);
    } catch (SecurityException e) {
      // ignored
    }
  }

  private void showFreeVersionNotification() {
    Intent intent = new Intent(getApplicationContext(), PlayLockActivity.class);
    intent.setData(Uri.parse("alarm://" + getString(R.string.key_notification_get_unlimited)));
    PendingIntent pendingIntent =
        PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    CharSequence tickerText = this.context.getText(R.string.notification_screen_off_limited_free_version_title_1);
    CharSequence appName = this.context.getText(R.string.notification_screen_off_limited_free_version_title_2);
    // The 20 in the title matches the free-version limit: setWakeLockHeld acquires for 20 minutes
    // and startLock schedules the release at the same point.
    tickerText = tickerText.toString() + " " + String.valueOf(20) + " " + appName.toString();
    CharSequence text = this.context.getText(R.string.notification_screen_off_limited_free_version_text);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NotificationChannels.PLAYLOCK_NOTIFICATION_SERVICE_CHANNEL_ID)
        .setWhen(System.currentTimeMillis())
        .setContentText(text)
        .setContentTitle(tickerText)
        .setAutoCancel(false)
        .setOngoing(true)
        .setSmallIcon(R.drawable.ic_playlock_service)
        .setPriority(Notification.PRIORITY_HIGH)
        .setContentIntent(pendingIntent);

    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_playlock));

    Notification messageNotification = builder.build();
    try {
      notificationManager.notify(64252, messageNotification);
    } catch (SecurityException e) {
      // ignored
    }
  }

  /**
   * Runs the toast on the handler field's thread; before onStartCommand has created that handler
   * the call does nothing. True selects the start text, or the screen-off-only text in that mode;
   * false selects the end text.
   */
  private void showLockToast(final boolean lockStatus) {
    Handler _handler = handler;
    if (_handler == null) {
      return;
    }
    _handler.post(new Runnable() {
      public void run() {
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toast_layout, null);

        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_playlock);

        TextView text = layout.findViewById(R.id.text);

        if (lockStatus) {
          if (!PlayLockPrefs.isNoLockJustScreenOff(context)) {
            text.setText(getText(R.string.notification_toast_start_lock));
          } else {
            text.setText(getText(R.string.notification_toast_no_touch_just_screen_off));
          }
        } else {
          text.setText(getText(R.string.notification_toast_end_lock));
        }

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
      }
    });
  }

  // Clears all system UI visibility flags from the view
  private void clearSystemUiFlags(View v) {
    // SYSTEM_UI_FLAG_VISIBLE is 0, so this drops every flag hideSystemUi set, letting the bars
    // reappear while the window is removed or relaid.
    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  /**
   * Schedules hiding the arrow guide button
   *
   * @param _delayMillis Delay in milliseconds
   */
  private void scheduleHideArrowGuide(long _delayMillis) {
    // Like every schedule method here, it cancels its own pending post first, so calling it again
    // restarts the delay instead of queuing a second run.
    cancelHideArrowGuide();
    MainApplication.getInstance().getMainHandler().postDelayed(hideArrowGuideRunnable, _delayMillis);
  }

  /**
   * Schedules a Pattern View reset
   * Used in case of incorrect pattern input
   *
   * @param _delayMillis Delay in milliseconds
   */
  private void scheduleResetPattern(long _delayMillis) {
    cancelResetPattern();
    MainApplication.getInstance().getMainHandler().postDelayed(resetPatternRunnable, _delayMillis);
  }

  private void scheduleWakeLockAcquire(long _delayMillis) {
    cancelWakeLockAcquire();
    MainApplication.getInstance().getMainHandler().postDelayed(acquireWakeLockRunnable, _delayMillis);
  }

  private void scheduleLayoutUpdate(long _delayMillis) {
    cancelLayoutUpdate();
    MainApplication.getInstance().getMainHandler().postDelayed(layoutUpdateRunnable, _delayMillis);
  }

  private void scheduleWakeLockRelease(long _delayMillis) {
    cancelWakeLockRelease();
    MainApplication.getInstance().getMainHandler().postDelayed(releaseWakeLockRunnable, _delayMillis);
  }

  private void scheduleForceUnlock(long _delayMillis) {
    cancelForceUnlock();
    MainApplication.getInstance().getMainHandler().postDelayed(forceUnlockRunnable, _delayMillis);
  }

  /**
   * Called on every onStartCommand on UPSIDE_DOWN_CAKE and above; it builds a new executor only
   * when none exists or the old one was shut down, so repeated starts never stack refreshers.
   */
  private void ensurePeriodicCheck() {
    if (periodicExecutor == null || periodicExecutor.isShutdown()) {
      startPeriodicCheck();
    }
  }

  private void startPeriodicCheck() {
    // periodically refreshes the foreground notification
    Runnable updateStatusNotification = () -> updateStatusNotification();

    periodicExecutor = new ScheduledThreadPoolExecutor(1);
    // Do not run delayed tasks after shutdown
    periodicExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    // The first refresh comes after 2 minutes, then 2 minutes after each one finishes;
    // updateStatusNotification runs on the executor thread, not the main thread.
    periodicExecutor.scheduleWithFixedDelay(updateStatusNotification, 120000, 120000, TimeUnit.MILLISECONDS);
  }

  /**
   * Converts the minute preference to milliseconds (15 becomes 900000) and fires once on the
   * executor thread; onTimedUnlockFired then hands the unlock to lockHandler.
   */
  private void startTimedUnlock(int _minutes) {
    Runnable timedUnlockRunnable = () -> onTimedUnlockFired();

    timeoutExecutor = new ScheduledThreadPoolExecutor(1);
    // Do not run delayed tasks after shutdown
    timeoutExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    // The product is computed in int, so it stays correct up to 35791 minutes.
    timeoutExecutor.schedule(timedUnlockRunnable, _minutes * 60000, TimeUnit.MILLISECONDS);
  }

  /**
   * Cancels the five lock-view callbacks (pattern reset, show lock, guide hide, button dim, tap
   * rearm); the layout, wake-lock and force-unlock posts are cancelled separately by stopLock and
   * onDestroy.
   */
  private void clearAllCallbacks() {
    cancelResetPattern();
    cancelShowLock();
    cancelHideArrowGuide();
    cancelDimButton();
    cancelRearm();
  }

  /**
   * Schedules showing the lock view again
   *
   * @param _delayMillis Delay in milliseconds
   */
  private void scheduleShowLock(long _delayMillis) {
    cancelShowLock();
    MainApplication.getInstance().getMainHandler().postDelayed(showLockRunnable, _delayMillis);
  }

  /**
   * Binds all views and sets up their respective listeners
   */
  private void bindLockViews(View overlayLayout) {
    // In screen-off-only mode the icon is not made clickable here and the dismiss button keeps the
    // visibility the layout gives it.
    boolean isNoLockJustScreenOff = PlayLockPrefs.isNoLockJustScreenOff(context);
    lockIcon = overlayLayout.findViewById(R.id.ImageView01);
    if (!isNoLockJustScreenOff) {
      lockIcon.setClickable(true);
    }
    arrowGuideButton = overlayLayout.findViewById(R.id.btn_dismiss_lock_arrow_guide);
    int arrowGuideCount = PlayLockPrefs.getFirstTimeDoubleTapUnlockCount(context);
    if (arrowGuideCount < 2) {
      // the arrow guide is shown only the first two times
      arrowGuideButton.setVisibility(View.VISIBLE);
      scheduleHideArrowGuide(5000);

      // The counter goes up each time a lock shows the guide, so from the third lock on it stays
      // hidden; the long-press handler reads the same counter.
      PlayLockPrefs.setFirstTimeDoubleTapUnlockCount(context, arrowGuideCount + 1);
    }
    dismissButton = overlayLayout.findViewById(R.id.btn_dismiss_lock);
    if (!isNoLockJustScreenOff) {
      // Forced to 60 by 60 dp through resizeButton before it is shown.
      resizeButton(dismissButton);
      dismissButton.setVisibility(View.VISIBLE);
    }

    // The button bounces in and, through DimButtonRunnable, fades to 0.2 opacity after 4 seconds.
    YoYo.with(Techniques.BounceIn).duration(1200).playOn(dismissButton);
    scheduleDimButton(4000);

    patternViewLayout = overlayLayout.findViewById(R.id.patternViewLayout);
    playlockIcon = overlayLayout.findViewById(R.id.icon_playlock);
    unlockButtonLayout = overlayLayout.findViewById(R.id.unlockButtonLayout);
    patternView = overlayLayout.findViewById(R.id.patternView);
    patternView.setTactileFeedbackEnabled(PlayLockPrefs.isPatternTactileFeedbackEnabled(context));

    dismissButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        final int requiredTapCount =
            PlayLockPrefs.getNumberOfTapsToRemovePlayLock(context) - 1 /* count starts from zero */;

        v.setAlpha(1f);

        arrowGuideButton.setVisibility(View.GONE);

        // Example with 3 required taps, so requiredTapCount is 2. The first tap sees 0, arms the
        // 1.5-second rearm and counts to 1; the second counts to 2; the third matches and unlocks.
        // If the rearm fires first, the count returns to 0. With one required tap,
        // requiredTapCount is 0 and the first tap unlocks at once.
        if (tapCount == 0 && requiredTapCount > 0) {
          // we enqueue a reset of the tap count
          scheduleRearm(1500);
        } else if (tapCount == requiredTapCount) {
          cancelHideArrowGuide();
          cancelDimButton();
          // show the pattern view if we have a pattern lock set up
          if (!PlayLockPrefs.getPatternLockString(context).equals("")) {

            // do not show the pattern view again if it's already shown
            if (patternView != null &&
                patternView.getVisibility() == View.VISIBLE) {
              return;
            }
            // Going to the pattern hides the dismiss button and icon, undims the window so the
            // pattern can be seen, drops the wake lock and returns to the lock view after 5
            // seconds without input; patternListener's onStarted extends that wait.
            v.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);

            if (!PlayLockPrefs.isTransparentModePlayLock(context) && PlayLockPrefs.isDimScreenWhenLocked(context)) {
              setOverlayDimmed(false);
            }

            patternViewLayout.setBackgroundColor(Color.BLACK);
            patternView.removePatternLockListener(patternListener);
            patternView.addPatternLockListener(patternListener);
            patternView.setVisibility(View.VISIBLE);
            playlockIcon.setVisibility(View.VISIBLE);

            patternView.setClickable(true);

            if (wakeLock != null) {
              setWakeLockHeld(false);
            }

            scheduleShowLock(5000);
          } else {
            // run the unlock splash screen
            showUnlockScreen();
          }
          // Resetting before the return makes the next sequence start at zero; the return also
          // skips the increment below.
          tapCount = 0;
          return;
        }
        tapCount++;
      }
    });
    lockIcon.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The count runs 0 to 4, so the fifth tap restores the dismiss button for 5 seconds and
        // starts counting again.
        if (iconTapCount == 4) {
          dismissButton.setAlpha(1f);

          scheduleDimButton(5000);
          iconTapCount = 0;
        } else {
          iconTapCount++;
        }
      }
    });
    lockIcon.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        dismissButton.setAlpha(1f);
        // Unlike bindLockViews, a long press shows the guide without raising the first-time
        // counter, so it can appear here any number of times.
        int arrowGuideCount = PlayLockPrefs.getFirstTimeDoubleTapUnlockCount(context);
        if (arrowGuideCount < 2) {
          arrowGuideButton.setVisibility(View.VISIBLE);
          scheduleHideArrowGuide(5000);
        } else {
          YoYo.with(Techniques.Tada).duration(1000).repeat(1).playOn(dismissButton);
        }
        scheduleDimButton(5000);

        // Returning false leaves the press unconsumed, so the icon's click listener can also count
        // it.
        return false;
      }
    });
  }

  /**
   * Schedules the dimming of the button
   *
   * @param _delayMillis Delay in milliseconds
   */
  private void scheduleDimButton(long _delayMillis) {
    cancelDimButton();
    MainApplication.getInstance().getMainHandler().postDelayed(dimButtonRunnable, _delayMillis);
  }

  /**
   * Starts the lock process
   */
  private void startLock(boolean _playToast) {
    // Because the locked flag is persisted, any further lock request from the notification,
    // floating button or inactivity monitor is ignored while a lock is up.
    if (PlayLockPrefs.isPlayLockLocked(context)) {
      return;
    }

    // The floating button and inactivity timer are paused for the lock; stopLock shows the button
    // and rearms the timer again.
    suspendFloatingButton();
    if (inactivityMonitor != null) {
      inactivityMonitor.stop();
    }

    boolean isProximityScreenOffPlayLockEnabled = PlayLockPrefs.isProximityScreenOffPlayLock(context);

    // The sensor only serves the vibration cue, so it is registered only when both proximity mode
    // and that option are on.
    if (isProximityScreenOffPlayLockEnabled) {
      if (PlayLockPrefs.isVibrateOnProximityScreenOff(context)) {
        registerSensor();
      }
    }
    proximityTriggered = false;

    if (isProximityScreenOffPlayLockEnabled) {
      scheduleWakeLockAcquire(1500);

      // The wake lock is acquired 1.5 seconds after locking. For free users the release is posted
      // at 1201500 ms, which is those 1500 ms plus 1200000 ms, so it lands 20 minutes after
      // acquisition.
      if (!isPremium) {
        lockedWhileScreenOff = false;
        // on the free version the wake lock is released after about 20 minutes
        scheduleWakeLockRelease(1201500);
      }
    }

    // lockStartTime is stamped after the window is added and later goes to the splash activity.
    addOverlayView();
    lockStartTime = System.currentTimeMillis();
    lockElapsed = 0;

    PlayLockPrefs.setPlayLockLocked(context, true);

    showLockNotification(true);

    if (_playToast) {
      showLockToast(true);
    }

    // The duration preference is in minutes; zero or less means no timed unlock.
    int lockDuration = PlayLockPrefs.getLockDurationPlayLock(context);
    if (lockDuration > 0) {
      startTimedUnlock(lockDuration);
    }
  }

  private void scheduleRearm(long _delayMillis) {
    cancelRearm();
    MainApplication.getInstance().getMainHandler().postDelayed(rearmRunnable, _delayMillis);
  }

  /**
   * Adds the full screen overlay to be displayed above other UI elements
   */
  private void addOverlayView() {
    boolean isNoLockJustScreenOff = PlayLockPrefs.isNoLockJustScreenOff(context);
    // Lock-screen params that never take focus, and that pass touches through to the apps below
    // when in screen-off-only mode.
    WindowManager.LayoutParams params = createOverlayParams(true, false, !isNoLockJustScreenOff);

    // re-apply the layout with the locked orientation shortly after showing it
    if (!isNoLockJustScreenOff && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && PlayLockPrefs.isForceSoftKeysToHide(context)) {
      // LayoutUpdateRunnable calls updateOverlayOrientation, which after 2 seconds reapplies
      // focusable, touchable params pinned to lockedOrientation.
      scheduleLayoutUpdate(2000);
    }

    // Captured before inflation so later rotations can be compared with the orientation at lock
    // time.
    lockedOrientation = computeOrientation();

    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // A new view is inflated for each lock; bindLockViews then rebinds the view fields to it.
    overlayLayout = (RelativeLayout) inflater.inflate(R.layout.button_invisible, null);
    // request focus so key events are captured
    if (!isNoLockJustScreenOff) {
      overlayLayout.setFocusableInTouchMode(true);
      overlayLayout.requestFocus();
      overlayLayout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
          // When the status bar shows again, hide the system UI
          // again after a short delay
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // With SYSTEM_UI_FLAG_IMMERSIVE a swipe reveals the bars and clears FULLSCREEN. A new
            // SystemUiHandler, holding the service only weakly, then calls hideSystemUi on the
            // overlay 200 ms later.
            Handler systemUiHandler = new SystemUiHandler(PlayLockService.this);
            Message msg = new Message();
            msg.obj = overlayLayout;
            systemUiHandler.sendMessageDelayed(msg, 200);
          }
        }
      });
    }

    // handles hardware key presses such as the back button
    overlayLayout.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back restores and shakes the dismiss button, dims it again after 5 seconds and re-hides
        // the bars; returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          if (dismissButton != null) {
            dismissButton.setAlpha(1f);

            scheduleDimButton(5000);

            YoYo.with(Techniques.Tada).duration(1000).repeat(1).playOn(dismissButton);


            hideSystemUi(v);
          }

          // on the splash screen the back button removes the lock
          if (splashShown) {
            stopLock(true);
          }
        }
        return false;
      }
    });

    if (PlayLockPrefs.isTransparentModePlayLock(context)) {
      RelativeLayout overlayFrameLayout = overlayLayout.findViewById(R.id.relative_layout01);
      overlayFrameLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    // Views are bound before the window is added, because binding already schedules the guide hide
    // and button dim against these views.
    bindLockViews(overlayLayout);

    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

    // Add layout to window manager
    if (overlayLayout.getWindowToken() != null) {
      windowManager.updateViewLayout(overlayLayout, params);
    } else {
      windowManager.addView(overlayLayout, params);
    }

    hideSystemUi(overlayLayout);
  }

  /**
   * shutdownNow interrupts a running refresh and drops the pending ones; nulling the field makes
   * ensurePeriodicCheck build a new executor on the next start.
   */
  private void stopPeriodicCheck() {
    if (periodicExecutor != null) {
      periodicExecutor.shutdownNow();
      periodicExecutor = null;
    }
  }

  private void showFloatingButton() {
    if (floatingStartButton != null) {
      floatingStartButton.show();
    }
  }

  /**
   * Uses the same SDK split as registerCallStateListener, so only the listener that was created is
   * unregistered.
   */
  private void unregisterCallStateListener() {
    if (callStateRegistered) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        telephonyManager.unregisterTelephonyCallback(callStateCallbackApi31);
      } else {
        telephonyManager.listen(callStateListenerLegacy, PhoneStateListener.LISTEN_NONE);
      }
    }
  }

  /**
   * unregisterListener(this) detaches this service from every sensor it listens to, which here is
   * only the proximity sensor.
   */
  private void unregisterSensor() {
    if (sensorManager != null && proximitySensor != null) {
      sensorManager.unregisterListener(this);
    }
  }

  /**
   * The level comes from PlayLockHelpers.getThirtyTwo(); onCreate passes it to both the support
   * check and newWakeLock.
   */
  private int getWakeLockLevel() {
    return PlayLockHelpers.getThirtyTwo();
  }

  /**
   * Updates the orientation of the lock screen as required
   */
  private void updateOverlayOrientation() {
    if (overlayLayout != null) {
      // Always focusable and touchable, even in screen-off-only mode; it does nothing once the
      // overlay has been removed.
      WindowManager.LayoutParams params = createOverlayParams(true, true, true);
      params.screenOrientation = lockedOrientation;

      WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

      windowManager.updateViewLayout(overlayLayout, params);
    }
  }

  /**
   * Maps the current rotation to a fixed ActivityInfo orientation. The natural orientation is
   * portrait when the long side is vertical at 0 or 180 degrees, or horizontal at 90 or 270. For
   * example, a portrait phone at ROTATION_90 reports 2340 by 1080, so it counts as natural
   * portrait and returns SCREEN_ORIENTATION_LANDSCAPE. A square display counts as landscape.
   */
  private int computeOrientation() {
    WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    int orientation = 0;

    final int rotation = windowManager.getDefaultDisplay().getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int naturalOrientation;
    if ((rotation == Surface.ROTATION_0
        || rotation == Surface.ROTATION_180) && height > width ||
        (rotation == Surface.ROTATION_90
            || rotation == Surface.ROTATION_270) && width > height) {
      naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
    } else {
      naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
    }

    if (naturalOrientation == Configuration.ORIENTATION_PORTRAIT) {
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
    } else {
      // For a device that is landscape by nature the mapping shifts by a quarter turn, so
      // ROTATION_90 gives portrait and ROTATION_270 gives reverse portrait.
      switch (rotation) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_180:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        case Surface.ROTATION_270:
          orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      }
    }
    return orientation;
  }

  /**
   * Posts under id 7, the same id startForegroundNotification gives startForeground, so it
   * replaces the foreground notification's content. The tap action is the opposite of the state:
   * statusbarunlock while locked, statusbarlock otherwise. All pending intents use request code 0
   * and differ by action or target class.
   */
  private void showLockNotification(boolean _lockStatus) {
    Intent lockIntent = new Intent(this, PlayLockService.class);

    // statusbar action, inverse for action
    if (_lockStatus) {
      lockIntent.setAction("com.brink.playlockservice.action.statusbarunlock");
    } else {
      lockIntent.setAction("com.brink.playlockservice.action.statusbarlock");
    }

    Intent exitIntent = new Intent(this, PlayLockService.class);
    exitIntent.setAction("com.brink.playlockservice.action.statusbarexit");

    PendingIntent lockPendingIntent = PendingIntent.getService(this, 0, lockIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
    PendingIntent exitPendingIntent = PendingIntent.getService(this, 0, exitIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    Intent settingsIntent = new Intent(getApplicationContext(), PlayLockPreferenceActivity.class);
    PendingIntent settingsPendingIntent =
        PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
            | Intent.FLAG_ACTIVITY_NEW_TASK);

    Intent launchIntent = new Intent(getApplicationContext(), PlayLockActivity.class);
    PendingIntent launchPendingIntent =
        PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)
            | Intent.FLAG_ACTIVITY_NEW_TASK);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create the notification channel
      // but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (notificationManager.getNotificationChannel(NotificationChannels.PLAYLOCK_SERVICE_CHANNEL_ID) == null) {
        NotificationChannel notificationChannel = NotificationChannels.createServiceChannel(notificationManager);
        // Create the channel on device
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, NotificationChannels.PLAYLOCK_SERVICE_CHANNEL_ID)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(getText(R.string.service_touch_lock_phone))
        .setSmallIcon(R.drawable.ic_playlock_service)
        .setPriority(Notification.PRIORITY_HIGH)
        .setGroup(NotificationChannels.playLockGroupId)
        .setContentIntent(lockPendingIntent);

    // While locked the first action opens PlayLockActivity; while unlocked it sends statusbarexit,
    // which stops the service.
    if (_lockStatus) {
      builder.addAction(R.drawable.delayed_lock_on,
          getString(R.string.launch_app),
          launchPendingIntent);
    } else {
      builder.addAction(R.drawable.delayed_lock_off,
          getString(R.string.button_stop_playlock),
          exitPendingIntent);
    }
    builder.addAction(R.drawable.ic_settings_black_24dp,
        getString(R.string.menu_settings),
        settingsPendingIntent);

    if (_lockStatus) {
      builder.setContentText(getText(R.string.service_touch_unlock_phone_summary));
      builder.setTicker(getString(R.string.notification_toast_start_lock));
    } else {
      builder.setContentText(getText(R.string.service_touch_lock_phone_summary));
      builder.setTicker(getString(R.string.notification_toast_end_lock));
    }

    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_playlock));

    notificationManager.notify(7, builder.build());
  }

  /**
   * Creates view layout params depending on the current
   * Android version and user preferences.
   *
   * @param _isLockScreen  dims the screen when enabled in preferences
   * @param _isFocusable   whether the window may take focus
   * @param _isTouchable   whether the window receives touches
   * @return WindowManager.LayoutParams - The instantiated layout params
   */
  private WindowManager.LayoutParams createOverlayParams(boolean _isLockScreen, boolean _isFocusable, boolean _isTouchable) {
    int layoutFlags;

    int layoutType;

    // On O and later the window is TYPE_APPLICATION_OVERLAY, and focus and touch can each be
    // switched off by flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      layoutFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      if (!_isFocusable) {
        layoutFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      }
      if (!_isTouchable) {
        layoutFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
      }
      layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      // Below O it is TYPE_SYSTEM_ALERT; _isFocusable is not consulted, so the window is never
      // marked unfocusable here.
      layoutFlags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
      if (!_isTouchable) {
        layoutFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
      }

      layoutType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

    }
    WindowManager.LayoutParams params =
        new WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            layoutType,
            layoutFlags,
            PixelFormat.TRANSLUCENT
        );

    params.gravity = Gravity.TOP;

    // Dimming applies only when the option is on, transparent mode is off and these are
    // lock-screen params: dimAmount 1.0, FLAG_DIM_BEHIND and brightness forced off. Otherwise
    // dimAmount is 0 and no dim flag is added, so splash params (_isLockScreen false) are never
    // dimmed.
    if (PlayLockPrefs.isDimScreenWhenLocked(context)) {
      float dimAmount = 0;
      if (PlayLockPrefs.isTransparentModePlayLock(context) || !_isLockScreen) {
        dimAmount = 0;
      } else {
        dimAmount = 1.0f;
      }

      params.dimAmount = dimAmount;

      // if there's a transparent lock OR if it's the splash screen, then don't dim
      if (!PlayLockPrefs.isTransparentModePlayLock(context) && _isLockScreen) {
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
      }
    }
    // FLAG_KEEP_SCREEN_ON is added whenever that option is on, whether or not the window is
    // dimmed.
    if (PlayLockPrefs.isScreenOnWhenLocked(context)) {
      params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }
    return params;
  }

  /**
   * Acquiring skips a lock already held and releasing skips one not held, so repeated calls do no
   * harm. Acquisition has a timeout, so the lock ends by itself: 20*60*1000 = 1200000 ms for free
   * users and 12*60*60*1000 = 43200000 ms for premium. Calls are serialized on the wake lock
   * object.
   */
  private void setWakeLockHeld(boolean _aquire) {
    if (wakeLock == null) {
      return;
    }
    synchronized (wakeLock) {
      if (_aquire) {
        if (!wakeLock.isHeld()) {
          if (!isPremium) {
            // 20 minutes
            wakeLock.acquire(20 * 60 * 1000);
          } else {
            // 12 hours
            wakeLock.acquire(12 * 60 * 60 * 1000);
          }
        }
      } else {
        if (wakeLock.isHeld()) {
          wakeLock.release();
        }
      }
    }
  }

  /**
   * Posts to the main handler so the vibration starts from the main thread; onSensorChanged uses
   * 200 ms.
   */
  private void vibrate(final long _time) {
    if (vibrator == null) {
      return;
    }
    MainApplication.getInstance().getMainHandler().post(new Runnable() {
      public void run() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
          // deprecated in API 26
          vibrator.vibrate(_time);
        } else {
          vibrator.vibrate(VibrationEffect.createOneShot(_time, VibrationEffect.DEFAULT_AMPLITUDE));
        }
      }
    });
  }

  // This snippet hides the system bars.
  private void hideSystemUi(View v) {
    // Set the IMMERSIVE flag.
    // Set the content to appear under the system bars so that the content
    // doesn't resize when the system bars hide and show.
    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
    );

  }

  /**
   * Each bind creates a new Messenger whose handler holds the service weakly; message code 9 calls
   * launchForegroundService.
   */
  @Override
  public IBinder onBind(Intent intent) {
    messenger = new Messenger(new MessengerHandler(this));
    return messenger.getBinder();
  }

  /**
   * Ends the lock without a toast when the splash state is set and the orientation no longer
   * matches the locked one; an undefined orientation falls through the switch and leaves the lock
   * alone.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // detected change of orientation compared to locked
    if (splashShown && lockedOrientation != computeOrientation()) {
      switch (newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
        case Configuration.ORIENTATION_PORTRAIT:
          stopLock(false);
          break;
      }
    }
  }

  @Override
  public void onDestroy() {
    if (inactivityMonitor != null) {
      inactivityMonitor.stop();
    }
    // Checked before the locked flag is cleared below, because the checks read that flag.
    boolean wasLocked = PlayLockPrefs.isPlayLockLocked(context);
    // The unlocked notification is posted only when the service dies while locked with the overlay
    // up, outside the splash state, on a device not flagged as having soft keys; tapping it
    // restarts the service with statusbarlock.
    if (!splashShown && overlayLayout != null && !PlayLockPrefs.isDeviceWithSoftKeys(context) && PlayLockPrefs.isPlayLockLocked(context)) {
      showUnlockedNotification();
    }

    PlayLockPrefs.setPlayLockLocked(context, false);

    // shutdown lets a running task finish, and since the delayed-task policy is false, a pending
    // timed unlock is dropped.
    if (timeoutExecutor != null) {
      timeoutExecutor.shutdown();
      timeoutExecutor = null;
    }

    // The periodic refresher exists only on UPSIDE_DOWN_CAKE and above, matching the check in
    // onStartCommand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      stopPeriodicCheck();
    }

    suspendFloatingButton();

    // release resources
    if (wakeLock != null) {
      setWakeLockHeld(false);
    }

    // release proximity sensor
    unregisterSensor();

    if (patternView != null) {
      if (patternListener != null) {
        patternView.removePatternLockListener(patternListener);
      }
    }

    // Every handler post is cancelled before the overlay goes, so none of the runnables runs
    // against the removed window afterwards.
    clearAllCallbacks();
    cancelLayoutUpdate();
    cancelWakeLockAcquire();
    cancelWakeLockRelease();
    cancelForceUnlock();
    removeOverlayView();

    // Reads wasLocked because the flag has already been cleared; the toast also needs the handler
    // that onStartCommand creates.
    if (isPremium && wasLocked) {
      showLockToast(false);
    }

    // Failures are logged to AGConnectCrash instead of thrown, so super.onDestroy still runs.
    try {
      unregisterCallStateListener();
    } catch (Exception e) {
      AGConnectCrash.getInstance().log("error in unregisterCallStateListener");
      AGConnectCrash.getInstance().recordException(e);
    }

    super.onDestroy();
  }

  /**
   * Does nothing when no overlay exists. Otherwise it clears the system UI flags, hides the
   * pattern view, removes the window and nulls the field that showUnlockScreen and
   * setOverlayDimmed check.
   */
  private void removeOverlayView() {
    if (overlayLayout != null) {
      clearSystemUiFlags(overlayLayout);
      if (patternView != null) {
        patternView.setVisibility(View.GONE);
      }
      WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      windowManager.removeView(overlayLayout);
      overlayLayout = null;
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    boolean wasServiceStarted = serviceStarted;
    serviceStarted = true;
    // The persisted locked flag counts only once this instance has handled a start; on the first
    // start the notification is built as unlocked even if prefs still say locked.
    boolean isLocked = wasServiceStarted ? PlayLockPrefs.isPlayLockLocked(context) : false;
    boolean noIntent = intent == null;
    // startForeground is skipped only for a null intent on a device whose lowercased
    // Build.MANUFACTURER equals the PlayLockHelpers manufacturer value; every other start posts
    // the foreground notification.
    if (!noIntent || !Build.MANUFACTURER.toLowerCase().equals(PlayLockHelpers.getSamsungPackage())) {
      startForegroundNotification(isLocked);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      ensurePeriodicCheck();
    }

    // a restarted service may receive a null intent, there is nothing to handle then
    if (noIntent) {
      return START_STICKY;
    }

    keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);


    prefs = PlayLockDbHelper.getInstance2(context);

    // reads the premium flag off the UI thread
    LicenseCheckTask licenseCheckTask = new LicenseCheckTask(this, prefs);
    // The check runs asynchronously, so the rest of this call still sees the old isPremium, which
    // is false on the first start.
    licenseCheckTask.execute(context.getResources().getString(R.string.kliuch_platena_versia));

    if (remoteConfig == null) {
      remoteConfig = AGConnectConfig.getInstance();
    }
    // Fetches with a 3600-second interval; on success the values are applied and AppPackageUtils
    // reloads from them, and a failure keeps the defaults.
    remoteConfig.fetch(3600)
        .addOnSuccessListener(values -> applyRemoteConfig(values))
        .addOnFailureListener(e -> ignoreConfigError(e));

    String action = intent.getAction();

    // Actions are matched with contains, and each matching branch returns, so one start handles at
    // most one action; a null or unknown action falls through to the default path below.
    if (action != null && action.contains("com.brink.playlockservice.action.showhidestartbutton")) {
      if (PlayLockPrefs.isFloatingLockVisibleByDefault(context)) {
        showFloatingButton();
      } else {
        suspendFloatingButton();
      }
      return START_STICKY;
    }

    if (floatingStartButton != null && action != null && action.contains("com.brink.playlockservice.action.resizestartbutton")) {
      floatingStartButton.resizeButton();
      return START_STICKY;
    }

    if (floatingStartButton != null && action != null && action.contains("com.brink.playlockservice.action.setopacitystartbutton")) {
      floatingStartButton.updateAlpha();
      return START_STICKY;
    }

    if (floatingStartButton != null && action != null && action.contains("com.brink.playlockservice.action.setfloatingicontype")) {
      floatingStartButton.updateIcon();
      return START_STICKY;
    }

    // Ends the lock with the end toast.
    if (action != null && action.contains("com.brink.playlockservice.action.removeinvisiblelock")) {
      stopLock(true);

      return START_STICKY;
    }

    // Starts a lock with a toast; startLock ignores it when already locked.
    if (action != null && action.contains("com.brink.playlockservice.action.statusbarlock")) {
      startLock(true);

      return START_STICKY;
    }

    // Clearing the flag before stopSelf means onDestroy posts no unlocked notification and shows
    // no end toast.
    if (action != null && action.contains("com.brink.playlockservice.action.statusbarexit")) {
      PlayLockPrefs.setPlayLockLocked(context, false);

      stopSelf();

      return START_STICKY;
    }

    if (action != null && action.contains("com.brink.playlockservice.action.statusbarunlock")) {
      // A NullPointerException during the unlock flow is logged as fatal and the lock is forced
      // off with stopLock; if that fails too, the failure is only logged.
      try {
        showUnlockScreen();
      } catch (NullPointerException e) {
        AGConnectCrash.getInstance().log("PlayLockService.onStartCommand - showAdsView");
        AGConnectCrash.getInstance().recordFatalException(e);

        try {
          stopLock(true);
        } catch (Exception exc) {
          AGConnectCrash.getInstance().log("PlayLockService.onStartCommand - removeInvisibleLock");
          AGConnectCrash.getInstance().recordFatalException(exc);
        }
      }
      return START_STICKY;
    }

    // The toast handler is created only on this default path, bound to the looper of the thread
    // running onStartCommand.
    handler = new Handler();

    String lockedAppPackage = PlayLockPrefs.getCurrentlyLockedAppPackage(context);
    // The floating button and inactivity timer are set up once per instance, on the first start
    // that reaches here; the button stays hidden while the locked-app package is one of the two
    // packages excluded through PlayLockHelpers.
    if (!wasServiceStarted) {
      // check if floating lock button is enabled and show it
      if (PlayLockPrefs.isFloatingLockVisibleByDefault(context)) {
        if (!lockedAppPackage.equals(PlayLockHelpers.getYoutubePackage())
            && !lockedAppPackage.equals(PlayLockHelpers.getYoutubeKidsPackage())) {
          showFloatingButton();
        }
      }

      restartLockTimer();
    }

    try {
      // Tried on every default-path start, but callStateRegistered stops a second registration;
      // failures are logged, not thrown.
      registerCallStateListener();
    } catch (Exception e) {
      AGConnectCrash.getInstance().log("error in registerCallStateListener");
      AGConnectCrash.getInstance().recordException(e);
    }

    return START_STICKY;
  }

  /**
   * Applies the fetched values, then reloads through AppPackageUtils with the prefs helper that
   * was set earlier in the same onStartCommand.
   */
  private void applyRemoteConfig(ConfigValues values) {
    remoteConfig.apply(values);
    AppPackageUtils.loadRemoteConfig(prefs, this);
  }

  private static void ignoreConfigError(Exception e) {
    // Leave default
  }

  /**
   * Runs on the periodic executor thread and rebuilds the foreground notification from the
   * persisted locked flag.
   */
  private void updateStatusNotification() {
    boolean isLocked = PlayLockPrefs.isPlayLockLocked(context);
    startForegroundNotification(isLocked);
  }

  /**
   * Runs on the timeoutExecutor thread and vibrates for 1 second there. The empty message then
   * reaches LockHandler, which calls unlockScreen and so stopLock(true) on the thread that built
   * the handler in onCreate.
   */
  private void onTimedUnlockFired() {
    if (vibrator != null) {
      // Deprecated in API 26
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        vibrator.vibrate(1000);
      } else {
        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
      }
    }
    // unlock on the handler's thread
    lockHandler.sendEmptyMessage(0);
  }

  /**
   * System callback for a short foreground service that has run out of its allowed time; it posts
   * the foreground notification again instead of stopping.
   */
  @Override
  public void onTimeout(int startId) {
    Log.d(LOG_TAG, "onTimeout!!!!");
    boolean isLocked = PlayLockPrefs.isPlayLockLocked(context);
    startForegroundNotification(isLocked);
  }

  /**
   * Bound clients reach this through message code 9. On O and above it starts this service as a
   * foreground service by class name and at once calls startForeground with the unlocked layout;
   * below O nothing happens.
   */
  public void launchForegroundService() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Intent intent = new Intent();
      intent.setClassName(context, PlayLockService.class.getName());
      ContextCompat.startForegroundService(this, intent);

      startForegroundNotification(false);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  /**
   * A reading below the sensor's maximum range counts as near; with a 5 cm range, 0 is near and 5
   * is far. The 200 ms vibration fires once per lock and only while the wake lock is held, and
   * then the sensor is unregistered. A near reading without the wake lock is ignored and the
   * sensor stays registered.
   */
  @Override
  public void onSensorChanged(SensorEvent sensorEvent) {
    if (sensorEvent.sensor.getType() == Sensor.TYPE_PROXIMITY) {
      if (proximitySensor != null) {
        if (sensorEvent.values[0] < proximitySensor.getMaximumRange()) {
          if (!proximityTriggered) {
            if (wakeLock != null) {
              if (wakeLock.isHeld()) {
                if (PlayLockPrefs.isVibrateOnProximityScreenOff(context)) {
                  vibrate(200);
                  proximityTriggered = true;

                  unregisterSensor();
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * A ringing call ends the lock without a toast only when the app is not flagged as stopped and
   * the remove-on-incoming-call option is on.
   */
  private void onIncomingCall() {
    if (!PlayLockPrefs.isAppStopped(context)) {
      if (PlayLockPrefs.isRemoveLockIncomingCall(context)) {
        stopLock(false);
      }
    }
  }

  private void suspendFloatingButton() {
    if (floatingStartButton != null) {
      floatingStartButton.hide();
    }
  }

  /**
   * Reached through HideArrowGuideRunnable; when the field is unset it is looked up in the current
   * overlay.
   */
  public void hideArrowGuide() {
    if (arrowGuideButton == null) {
      arrowGuideButton = overlayLayout.findViewById(R.id.btn_dismiss_lock_arrow_guide);
    }
    arrowGuideButton.setVisibility(View.GONE);
  }

  /**
   * Returns from the pattern view to the locked state: it dims again, shows the icon and the
   * dismiss button (dimming it after 3 seconds), hides the pattern, clears its black backdrop and
   * re-hides the bars. In proximity mode the wake lock is taken again, except for free users whose
   * 20-minute release has already fired in this lock.
   */
  public void showLockView() {
    if (!PlayLockPrefs.isTransparentModePlayLock(context) && PlayLockPrefs.isDimScreenWhenLocked(context)) {
      setOverlayDimmed(true);
    }

    if (lockIcon == null) {
      lockIcon = overlayLayout.findViewById(R.id.ImageView01);
    }
    lockIcon.setVisibility(View.VISIBLE);
    if (dismissButton == null) {
      dismissButton = overlayLayout.findViewById(R.id.btn_dismiss_lock);
    }
    dismissButton.setVisibility(View.VISIBLE);
    scheduleDimButton(3000);

    if (patternView == null) {
      patternView = overlayLayout.findViewById(R.id.patternView);
    }
    patternView.setVisibility(View.GONE);

    if (playlockIcon == null) {
      playlockIcon = overlayLayout.findViewById(R.id.icon_playlock);
    }
    playlockIcon.setVisibility(View.GONE);

    if (patternViewLayout == null) {
      patternViewLayout = overlayLayout.findViewById(R.id.patternViewLayout);
    }
    patternViewLayout.setBackgroundColor(Color.TRANSPARENT);

    // reacquire screen wake lock
    if (PlayLockPrefs.isProximityScreenOffPlayLock(context)) {
      if (wakeLock != null && !wakeLock.isHeld()) {
        if (isPremium || !lockedWhileScreenOff) {
          setWakeLockHeld(true);
        }
      }
    }

    hideSystemUi(overlayLayout);
  }

  /**
   * A tap on the floating button starts a lock with a toast.
   */
  @Override
  public void onLockTapped() {
    startLock(true);
  }

  /**
   * Called by LockHandler for the timed unlock; it ends the lock with a toast.
   */
  public void unlockScreen() {
    stopLock(true);
  }

  /**
   * When PlayLock was run manually, hiding the floating button stops the whole service; otherwise
   * only the button is hidden.
   */
  @Override
  public void onHideRequested() {
    if (!PlayLockPrefs.isManuallyRunPlayLock(context)) {
      suspendFloatingButton();
    } else {
      stopSelf();
    }
  }

  /**
   * Fades the button to 0.2 opacity; it still takes taps, and a tap restores full opacity.
   */
  public void dimDismissButton() {
    if (dismissButton == null) {
      dismissButton = overlayLayout.findViewById(R.id.btn_dismiss_lock);
    }
    dismissButton.setAlpha(.2f);
  }

  /**
   * The inactivity monitor's timeout starts a lock with a toast.
   */
  @Override
  public void onInactive() {
    startLock(true);
  }

  /**
   * Runs 1.5 seconds after the first dismiss tap when the sequence was not completed in time: the
   * count resets, and if the button is still shown, the arrow guide and full opacity come back for
   * 5 seconds.
   */
  public void resetAndShowGuide() {
    tapCount = 0;
    if (dismissButton.isShown()) {
      if (arrowGuideButton == null) {
        arrowGuideButton = overlayLayout.findViewById(R.id.btn_dismiss_lock_arrow_guide);
      }
      arrowGuideButton.setVisibility(View.VISIBLE);
      dismissButton.setAlpha(1f);
      scheduleHideArrowGuide(5000);

      scheduleDimButton(5000);
    }
  }

  /**
   * Acts only on the key from R.string.kliuch_platena_versia, and any value above 0 means premium.
   * The timer is armed only when not locked, since startLock stops the monitor and stopLock rearms
   * it.
   */
  protected void setPremiumFromValue(String key, int value) {
    if (key.equals(context.getResources().getString(R.string.kliuch_platena_versia))) {
      isPremium = value > 0;
      if (isPremium && !PlayLockPrefs.isPlayLockLocked(context)) {
        restartLockTimer();
      }
    }
  }

  /**
   * On S and above it needs READ_PHONE_STATE; without it nothing is registered and the flag stays
   * false. The callback is delivered on the main executor.
   */
  private void registerCallStateListener() {
    if (!callStateRegistered) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
          telephonyManager.registerTelephonyCallback(getMainExecutor(), callStateCallbackApi31);
          callStateRegistered = true;
        }
      } else {
        telephonyManager.listen(callStateListenerLegacy, PhoneStateListener.LISTEN_CALL_STATE);
        callStateRegistered = true;
      }
    }
  }

  /**
   * Samples at SENSOR_DELAY_UI and does nothing on a device without a proximity sensor.
   */
  private void registerSensor() {
    if (sensorManager != null && proximitySensor != null) {
      sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
    }
  }

  /*
  Cancels the hiding of the arrow guide button
   */
  private void cancelHideArrowGuide() {
    if (hideArrowGuideRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(hideArrowGuideRunnable);
    }
  }

  /*
  Cancels the pattern reset
   */
  private void cancelResetPattern() {
    if (resetPatternRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(resetPatternRunnable);
    }
  }

  private void cancelWakeLockAcquire() {
    if (acquireWakeLockRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(acquireWakeLockRunnable);
    }
  }

  private void cancelLayoutUpdate() {
    if (layoutUpdateRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(layoutUpdateRunnable);
    }
  }

  private void cancelWakeLockRelease() {
    if (releaseWakeLockRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(releaseWakeLockRunnable);
    }
  }

  private void cancelForceUnlock() {
    if (forceUnlockRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(forceUnlockRunnable);
    }
  }

  /*
  Cancels the scheduled showing of the lock view
   */
  private void cancelShowLock() {
    if (showLockRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(showLockRunnable);
    }
  }

  private void cancelDimButton() {
    if (dimButtonRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(dimButtonRunnable);
    }
  }

  private void cancelRearm() {
    if (rearmRunnable != null) {
      MainApplication.getInstance().getMainHandler().removeCallbacks(rearmRunnable);
    }
  }

  private void stopLock(boolean _playToast) {
    // Every ended lock raises the stored unlock count by one, whatever ended it; showUnlockScreen
    // reads this count to pick a direct, guide or splash unlock.
    int unlockCount = PlayLockPrefs.getNumberOfUnlocks(context, prefs);
    PlayLockPrefs.setNumberOfUnlocks(context, prefs, unlockCount + 1);


    // The window is removed first, then the notification switches to its unlocked layout and the
    // wake lock and sensor are released.
    removeOverlayView();

    showLockNotification(false);

    // drop the wake lock so the screen can dim
    if (wakeLock != null) {
      setWakeLockHeld(false);
    }
    unregisterSensor();

    String lockedAppPackage = PlayLockPrefs.getCurrentlyLockedAppPackage(context);

    // Shows the floating button under the same package exclusions as the first start in
    // onStartCommand.
    if (PlayLockPrefs.isFloatingLockVisibleByDefault(context)
        && !lockedAppPackage.equals(PlayLockHelpers.getYoutubePackage())
        && !lockedAppPackage.equals(PlayLockHelpers.getYoutubeKidsPackage())) {
      showFloatingButton();
    }

    // Rearms the inactivity timer, which starts only for premium users with the option on outside
    // manual mode.
    restartLockTimer();

    if (_playToast && (isPremium)) {
      showLockToast(false);
    }

    // The executor is shut down but left in the field; a pending timed unlock is dropped, because
    // delayed tasks do not survive shutdown.
    if (timeoutExecutor != null) {
      timeoutExecutor.shutdown();
    }

    cancelLayoutUpdate();
    cancelWakeLockAcquire();
    cancelWakeLockRelease();
    cancelForceUnlock();

    // The locked flag is cleared only after teardown, so startLock's guard admits a new lock only
    // once everything above has run.
    PlayLockPrefs.setPlayLockLocked(context, false);
    splashShown = false;
  }

  /**
   * Sets both sides to 60 dp converted to pixels by PlayLockHelpers.dpToPx; the view must already
   * have layout params.
   */
  public void resizeButton(View button) {
    ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
    layoutParams.height = PlayLockHelpers.dpToPx(60, context);
    layoutParams.width = PlayLockHelpers.dpToPx(60, context);
    button.setLayoutParams(layoutParams);
  }

  /**
   * Builds the id 7 foreground notification with the same tap target and actions as
   * showLockNotification, but at default priority with a fixed ticker. On UPSIDE_DOWN_CAKE and
   * above it declares the short-service type, whose time limit the system reports through
   * onTimeout.
   */
  private void startForegroundNotification(boolean isLocked) {
    Intent lockIntent = new Intent(this, PlayLockService.class);

    // statusbar action, inverse for action
    if (isLocked) {
      lockIntent.setAction("com.brink.playlockservice.action.statusbarunlock");
    } else {
      lockIntent.setAction("com.brink.playlockservice.action.statusbarlock");
    }

    Intent exitIntent = new Intent(this, PlayLockService.class);
    exitIntent.setAction("com.brink.playlockservice.action.statusbarexit");

    int flags = 0;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      flags = PendingIntent.FLAG_IMMUTABLE;
    }

    PendingIntent lockPendingIntent = PendingIntent.getService(this, 0, lockIntent, flags);
    PendingIntent exitPendingIntent = PendingIntent.getService(this, 0, exitIntent, flags);

    NotificationCompat.Builder builder;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Create the notification channel
      // but only on API 26+ because
      // the NotificationChannel class is new and not in the support library
      if (notificationManager.getNotificationChannel(NotificationChannels.PLAYLOCK_SERVICE_CHANNEL_ID) == null) {
        NotificationChannel notificationChannel = NotificationChannels.createServiceChannel(notificationManager);
        // Create the channel on device
        notificationManager.createNotificationChannel(notificationChannel);
      }
    }

    Intent settingsIntent = new Intent(getApplicationContext(), PlayLockPreferenceActivity.class);
    PendingIntent settingsPendingIntent =
        PendingIntent.getActivity(getApplicationContext(), 0, settingsIntent, flags | Intent.FLAG_ACTIVITY_NEW_TASK);

    Intent launchIntent = new Intent(getApplicationContext(), PlayLockActivity.class);
    PendingIntent launchPendingIntent =
        PendingIntent.getActivity(getApplicationContext(),
            0,
            launchIntent,
            flags | Intent.FLAG_ACTIVITY_NEW_TASK
        );

    // setWhen is 2 minutes in the future, but setShowWhen(false) keeps the time from being shown.
    long serviceTimeMillis = 120000;

    builder = new NotificationCompat.Builder(this.context, NotificationChannels.PLAYLOCK_SERVICE_CHANNEL_ID)
        .setWhen(System.currentTimeMillis() + serviceTimeMillis)
        .setSmallIcon(R.drawable.ic_playlock_service)
        .setTicker(getString(R.string.service_name))
        .setContentTitle(getString(R.string.service_touch_lock_phone))
        .setShowWhen(false)
        .setColor(Color.WHITE)
        .setGroup(NotificationChannels.playLockGroupId)
        .setContentIntent(lockPendingIntent)
        .setPriority(Notification.PRIORITY_DEFAULT);

    if (isLocked) {
      builder.addAction(R.drawable.delayed_lock_on,
          getString(R.string.launch_app),
          launchPendingIntent);
    } else {
      builder.addAction(R.drawable.delayed_lock_off,
          getString(R.string.button_stop_playlock),
          exitPendingIntent);
    }
    builder.addAction(R.drawable.ic_settings_black_24dp,
        getString(R.string.menu_settings),
        settingsPendingIntent);

    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_playlock));

    if (isLocked) {
      builder.setContentText(getText(R.string.service_touch_unlock_phone_summary));
    } else {
      builder.setContentText(getText(R.string.service_touch_lock_phone_summary));
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      startForeground(7, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE);
    } else {
      startForeground(7, builder.build());
    }
  }

  /**
   * Edits the attached window's own params in place rather than rebuilding them, so the focus and
   * touch flags from createOverlayParams are kept. Dimmed means full dim behind with brightness
   * off; undimmed removes the flag and gives brightness back to the system.
   */
  private void setOverlayDimmed(boolean dimmed) {
    if (overlayLayout == null) {
      return;
    }
    // we need current view params
    // so that we can change what we want
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayLayout.getLayoutParams();

    if (dimmed) {
      params.dimAmount = 1;
      params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
    } else {
      params.dimAmount = 0f;
      params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
    }

    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

    hideSystemUi(overlayLayout);

    wm.updateViewLayout(overlayLayout, params);
  }

  /**
   * Shows the unlock layout
   */
  public void showUnlockScreen() {
    // Without an overlay there is no lock to end, so the service stops itself.
    if (overlayLayout == null) {
      stopSelf();
      return;
    }
    if (lockIcon == null) {
      lockIcon = overlayLayout.findViewById(R.id.ImageView01);
    }
    lockIcon.setVisibility(View.GONE);

    // Pending lock-view callbacks are cancelled and the wake lock dropped before any branch, since
    // every branch ends in stopLock.
    clearAllCallbacks();
    if (wakeLock != null) {
      setWakeLockHeld(false);
    }

    // let's check how many unlocks has the user done
    // if it is one, then let's trigger the tutorial
    int unlockAndLockCount = PlayLockPrefs.getNumberOfUnlocks(context, prefs);
    // The number this unlock will have, one above the stored count that stopLock raises
    // afterwards.
    unlockAndLockCount += 1;

    int defaultFreeUnlocksCount = PlayLockPrefs.getDefaultFreeUnlocksCount(context, prefs);
    // free unlock bonus
    int freeUnlocks = prefs.getSettingInt(getString(R.string.key_ads_free_unlocks_count));
    // Direct unlock for unlocks 2 to 4, for premium users, or while a bonus count above 0 and not
    // above the default remains, using up one bonus whenever any is left. The first unlock gets
    // the guide branch, and any other falls to the splash. For example, 3 earlier unlocks give 4
    // and a direct unlock; 4 give 5 and, without a bonus, the splash.
    if ((unlockAndLockCount > 1 && unlockAndLockCount <= 4) || isPremium || (freeUnlocks > 0 && freeUnlocks <= defaultFreeUnlocksCount)) {
      if (freeUnlocks > 0) {
        prefs.saveSettingAsync(getString(R.string.key_ads_free_unlocks_count), freeUnlocks - 1);
      }

      stopLock(true);
    } else if (unlockAndLockCount == 1) {
      if (!PlayLockPrefs.isGuideTryInYoutubeTriggered(context)) {
        stopLock(true);

        return;
      }
      stopLock(true);

      Intent receiverTutorialActivityIntent = new Intent(getApplicationContext(),
          PlayLockActivity.class);
      receiverTutorialActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      receiverTutorialActivityIntent.setData(Uri.parse("alarm://" + getString(R.string.key_is_guide_try_in_youtube_triggered)));

      startActivity(receiverTutorialActivityIntent);
    } else {
      // Splash path: switches to undimmed, focusable params, pinned to the locked orientation if
      // the device has rotated. It then hides the pattern and unlock layouts, ends the lock and
      // starts PlayLockSplashActivity in a cleared task with lockStartTime.
      splashShown = true;
      WindowManager.LayoutParams params = createOverlayParams(false, true, true);
      // keep the locked orientation if the current one differs
      if (lockedOrientation != computeOrientation()) {
        params.screenOrientation = lockedOrientation;

        clearSystemUiFlags(this.overlayLayout);
      }

      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      wm.updateViewLayout(overlayLayout, params);

      patternViewLayout.setVisibility(View.GONE);
      if (unlockButtonLayout == null) {
        unlockButtonLayout = overlayLayout.findViewById(R.id.unlockButtonLayout);
      }
      unlockButtonLayout.setVisibility(View.GONE);


      // reset the locking status prefs
      stopLock(true);

      Intent receiverTutorialActivityIntent = new Intent(getApplicationContext(),
          PlayLockSplashActivity.class);
      receiverTutorialActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      receiverTutorialActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      receiverTutorialActivityIntent.putExtra("lockStartTime", lockStartTime);
      startActivity(receiverTutorialActivityIntent);

      // Posted after stopLock has already cancelled earlier posts, so it stays pending until
      // onDestroy or a later stopLock cancels it, and otherwise runs stopLock(false) after 2
      // minutes.
      scheduleForceUnlock(2 * 60 * 1000);
    }
  }

  /**
   * An abstract holder lets the field initializer subclass the platform listener anonymously.
   */
  private static abstract class CallStateListenerLegacy extends PhoneStateListener {
  }

  /**
   * TelephonyCallback exists only from S on, and the field creates an instance only on S and
   * above.
   */
  private static abstract class CallStateCallbackApi31 extends TelephonyCallback implements TelephonyCallback.CallStateListener {
  }

  /**
   * Each runnable forwards to one service method when the main handler runs it; the service
   * reference is fixed when onCreate constructs it.
   */
  private class RearmRunnable implements Runnable {

    final PlayLockService service;

    RearmRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.resetAndShowGuide();
    }
  }

  private class LayoutUpdateRunnable implements Runnable {

    final PlayLockService service;

    LayoutUpdateRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.updateOverlayOrientation();
    }
  }

  private class AcquireWakeLockRunnable implements Runnable {
    final PlayLockService service;

    AcquireWakeLockRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.setWakeLockHeld(true);
    }
  }

  /**
   * Free-version release: only while the wake lock is still held does it drop it, set
   * lockedWhileScreenOff so showLockView will not take it again in this lock, and post the
   * free-version notification.
   */
  private class ReleaseWakeLockRunnable implements Runnable {
    final PlayLockService service;

    ReleaseWakeLockRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      if (service.wakeLock != null && service.wakeLock.isHeld()) {
        service.setWakeLockHeld(false);

        lockedWhileScreenOff = true;
        showFreeVersionNotification();
      }
    }
  }

  /**
   * Ends the lock without a toast when the splash backstop posted by showUnlockScreen fires.
   */
  private class ForceUnlockRunnable implements Runnable {

    final PlayLockService service;

    ForceUnlockRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.stopLock(false);
    }
  }

  /*
  Shows the lock view again
   */
  private class ShowLockRunnable implements Runnable {

    final PlayLockService service;

    ShowLockRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.showLockView();
    }
  }

  /*
  Resets the pattern in the event that the pattern is incorrect
   */
  private class ResetPatternRunnable implements Runnable {

    final PlayLockService service;

    ResetPatternRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      // Clears the drawn pattern 1 second after a wrong entry; cancelResetPattern stops it when a
      // new pattern starts.
      service.patternView.clearPattern();
    }
  }

  private class HideArrowGuideRunnable implements Runnable {
    final PlayLockService service;

    HideArrowGuideRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.hideArrowGuide();
    }
  }

  /**
   * Dims the dismiss button
   */
  private class DimButtonRunnable implements Runnable {

    final PlayLockService service;

    DimButtonRunnable(PlayLockService _service) {
      service = _service;
    }

    public void run() {
      if (service == null) {
        return;
      }
      service.dimDismissButton();
    }
  }

  /**
   * Reads the premium flag from the prefs database in the background
   */
  private static class LicenseCheckTask extends AsyncTask {
    private final WeakReference serviceRef;
    private String key;
    private final PlayLockDbHelper prefs;


    /**
     * doInBackground reads the int setting for the key on a worker thread and returns it as a
     * string. onPostExecute parses it back on the main thread and passes it to
     * setPremiumFromValue. The service is held weakly, and the result is dropped once the service
     * has been collected.
     */
    public LicenseCheckTask(PlayLockService _service, PlayLockDbHelper _prefs) {
      serviceRef = new WeakReference(_service);

      prefs = _prefs;
    }

    /**
     * Stores the key so handleResult can pass it on; only the first argument is used.
     */
    protected String queryPremiumFlag(String... key) {
      this.key = key[0];

      return String.valueOf(prefs.getSettingInt(this.key));
    }

    protected void handleResult(String result) {
      super.onPostExecute(result);
      PlayLockService service = (PlayLockService) serviceRef.get();
      if (service == null) {
        return;
      }
      service.setPremiumFromValue(key, Integer.parseInt(result));
    }

    @Override
    protected Object doInBackground(Object[] objects) {
      return queryPremiumFlag((String) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
      handleResult((String) o);
    }
  }

  /**
   * Bound to the looper of the thread that constructed it in onCreate; message contents are
   * ignored, and any message unlocks.
   */
  private static class LockHandler extends Handler {
    private final WeakReference serviceRef;

    LockHandler(PlayLockService _service) {
      serviceRef = new WeakReference(_service);
    }

    @Override
    public void handleMessage(Message msg) {
      ((PlayLockService) serviceRef.get()).unlockScreen();
    }
  }

  /**
   * The message's obj is the view to re-hide; a null obj or a collected service is skipped.
   */
  private static class SystemUiHandler extends Handler {
    private final WeakReference serviceRef;

    SystemUiHandler(PlayLockService _service) {
      serviceRef = new WeakReference(_service);
    }

    @Override
    public void handleMessage(Message msg) {
      PlayLockService service = (PlayLockService) serviceRef.get();
      if (service != null) {
        Object param = msg.obj;
        if (param != null) {
          service.hideSystemUi((View) param);
        }
      }
    }
  }

  /**
   * Handles messages sent to the bound service
   */
  static class MessengerHandler extends Handler {
    private final WeakReference serviceRef;

    MessengerHandler(PlayLockService _service) {
      serviceRef = new WeakReference(_service);
    }

    @Override
    public void handleMessage(Message msg) {
      // Only code 9 is handled; any other code goes to the default Handler behaviour.
      switch (msg.what) {
        case 9:
          ((PlayLockService) serviceRef.get()).launchForegroundService();

          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

}
