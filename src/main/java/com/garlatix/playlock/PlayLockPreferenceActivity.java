/*
 * Shows the lock feature's settings screen, keeps each preference widget in step with values
 * stored through PlayLockPrefs, and forwards some changes to PlayLockService when it is running.
 * onCreate reads every preference key from string resources, finds the matching widget, seeds it
 * from stored values and registers the activity as its change listener. onPreferenceChange then
 * picks a branch by key, stores the new value and for some keys sends an action intent to the
 * service. A BillingManager fills the purchases list and reports owned products to
 * BillingListener, which saves a setting and calls applyProStatus; the resulting isPro flag gates
 * the inactivity timeout switch. Request codes 55555, 63234 and 3412 link the share, pattern and
 * permission flows back to onActivityResult and onRequestPermissionsResult.
 */
package com.garlatix.playlock;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.garlatix.playlock.common.BrinkSeekBarPreference;
import com.crowdfire.cfalertdialog.views.CFPushButton;
import com.huawei.agconnect.crash.AGConnectCrash;

import app.billing.BillingManager;
import consent.ConsentDialog;
import consent.ConsentListener;
import app.playlock2.PlayLockDbHelper;
import dialog.DialogBuilder;
import app.playlock.AppPackageUtils;
import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;
import app.playlock.PublicKeyProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles two kinds of events: widget edits reach onPreferenceChange before the widget keeps its
 * new value, and writes to the shared preferences file reach onSharedPreferenceChanged, which only
 * refreshes list summaries.
 */
public class PlayLockPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set to this at the start of onCreate; every helper below reads it, so nothing may use it
	 * before that assignment.
	 */
	private Context context;

	/**
	 * Registered for change callbacks in onCreate and onResume and unregistered in onPause, so
	 * summaries refresh only while the screen is in the foreground.
	 */
	private SharedPreferences prefs;

	private BillingManager billingManager;
	/**
	 * Starts as an empty list in onCreate and is replaced by onProductsLoaded; launchPurchase
	 * searches it, so until products load a purchase request finds no match and does nothing.
	 */
	private List purchases;

	private ListPreference lockDurationPref;

	private SwitchPreference proximityPref;

	private SwitchPreference vibratePref;

	private SwitchPreference dimPref;

    private SwitchPreference screenOnPref;

    private SwitchPreference transparentPref;

    private SwitchPreference noLockPref;

    private SwitchPreference inactivityEnabledPref;

    private BrinkSeekBarPreference inactivityDurationPref;

    private SwitchPreference removeLockPref;

	/**
	 * The CharSequence keys below are read from string resources in onCreate and compared against
	 * preference keys in onPreferenceChange and onSharedPreferenceChanged; they must equal the
	 * keys used in the preference XML.
	 */
	private CharSequence lockDurationKey;

	private CharSequence proximityKey;

	private CharSequence vibrateKey;

	private CharSequence dimKey;

	private CharSequence removeLockKey;

    private CharSequence noLockKey;

	private CharSequence floatingSizeKey;

	private CharSequence inactivityDurationKey;

	private CharSequence inactivityEnabledKey;

	private CharSequence screenOnKey;

	private CharSequence transparentKey;
	
	private CharSequence opacityKey;
	
	private CharSequence changeConsentKey;

	private CharSequence floatingVisibleKey;

	private CharSequence privacyPolicyKey;
	private CharSequence iconTypeKey;
	
	private CharSequence patternLockKey;
	private CharSequence patternTactileKey;
	
	private CharSequence tapsToRemoveKey;
	
	private CharSequence moreAppsKey;

	private BrinkSeekBarPreference floatingSizePref;

	private BrinkSeekBarPreference opacityPref;

	private ListPreference iconTypePref;

	private SwitchPreference floatingVisiblePref;

	private SwitchPreference patternLockPref;
	private SwitchPreference patternTactilePref;
	
	private ListPreference tapsToRemovePref;

	protected SensorManager sensorManager;

	private ActivityManager activityManager;

    /**
     * Both dialogs are built on first use, reused afterwards, and dismissed in onDestroy.
     */
    private DialogBuilder unlimitedDialog;
    private DialogBuilder autoModeDialog;

    /**
     * Set only by applyProStatus; when true launchPurchase returns at once and the inactivity
     * timeout switch may be turned on.
     */
    boolean isPro = false;

	/**
	 * Built once by showConsentDialog and reused on later clicks.
	 */
	ConsentDialog consentDialog;

	/**
	 * Picks a product id, then starts the billing flow for the first loaded entry whose b() value
	 * equals it. Nothing happens when isPro is already true, when billingManager or the list is
	 * null, or when no entry matches.
	 */
	private void launchPurchase() {
		if (isPro) {
			return;
		} else {
			if (billingManager != null) {
				String sku = "play_lock42pro";

				// A value above zero under the kliuch_otstupka setting switches to the alternate
				// id; shareViaSms stores 1 there, so after a share the next purchase uses
				// "play_lock30off_duration".
				PlayLockDbHelper db = PlayLockDbHelper.getInstance2(context);
				if (db.getSettingInt(context.getResources().getString(R.string.kliuch_otstupka)) > 0)
					sku = "play_lock30off_duration";

				if (purchases == null)
					return;

				Iterator<com.android.billingclient.api.j_2> iterator = purchases.iterator();
				com.android.billingclient.api.j_2 purchase;
				while (iterator.hasNext()) {
					 purchase = iterator.next();
					if (purchase.b().equals(sku)) {
						billingManager.launchPurchaseFlow(purchase);
						return;
					}
				}
			}

		}
	}

	/**
	 * Shared button handler: the positive button starts a purchase, the negative one clears the
	 * lock duration dialog flag and opens the SMS share; any other button does nothing.
	 */
	DialogInterface.OnClickListener smsShareListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				launchPurchase();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				PlayLockPrefs.setPlayLockDurationDialogToShow(context, Boolean.FALSE);
				shareViaSms(context.getResources().getString(R.string.sms_share_message));
			}

		}
	};

	/**
	 * Stores 1 under the kliuch_otstupka setting before sending, so the alternate product id
	 * applies even if the share is abandoned. The result returns with request code 55555, which
	 * makes onActivityResult call launchPurchase.
	 */
	private void shareViaSms(String message) {
		PlayLockDbHelper db = PlayLockDbHelper.getInstance2(context);
		db.saveSettingAsync(context.getString(R.string.kliuch_otstupka), 1);

		String defaultApplication = android.provider.Telephony.Sms.getDefaultSmsPackage(context);
		Intent sendIntent = null;

		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		sendIntent.putExtra("exit_on_sent", true);

		// With no default SMS app the intent stays unpinned, so any app that handles plain-text
		// ACTION_SEND may receive it.
		if (defaultApplication != null) {
			sendIntent.setPackage(defaultApplication);
		}

		startActivityForResult(sendIntent, 55555);
	}

	/**
	 * Reads the stored int for key and sets the summary to the entry whose value parses to the
	 * same number; with no match the summary is left unchanged. The default is the number at
	 * entryValues[3], so the list needs at least four numeric values. Example: stored 0 and
	 * entryValues {"5","10","30","0"} gives the fourth entry as summary.
	 */
	private void updateLockDurationSummary(String key) {
		CharSequence[] entries = lockDurationPref.getEntries();
		CharSequence[] entryValues = lockDurationPref.getEntryValues();

		int value = prefs.getInt(key, Integer.valueOf(entryValues[3].toString()));
		for (int i = 0; i < entries.length; i++) {
			if (value == Integer.valueOf(entryValues[i].toString())) {
				lockDurationPref.setSummary(entries[i]);
			}
		}
	}

	/**
	 * Same lookup as updateLockDurationSummary, but an unset value falls back to entryValues[0].
	 */
	private void updateIconTypeSummary(String key) {
		CharSequence[] entries = iconTypePref.getEntries();
		CharSequence[] entryValues = iconTypePref.getEntryValues();

		int value = prefs.getInt(key, Integer.valueOf(entryValues[0].toString()));
		for (int i = 0; i < entries.length; i++) {
			if (value == Integer.valueOf(entryValues[i].toString())) {
				iconTypePref.setSummary(entries[i]);
			}
		}
	}
	
	/**
	 * Same lookup again, with the fallback taken from entryValues[1], so the list needs at least
	 * two numeric values.
	 */
	private void updateTapsSummary(String key) {
		CharSequence[] entries = tapsToRemovePref.getEntries();
		CharSequence[] entryValues = tapsToRemovePref.getEntryValues();

		int value = prefs.getInt(key, Integer.valueOf(entryValues[1].toString()));
		for (int i = 0; i < entries.length; i++) {
			if (value == Integer.valueOf(entryValues[i].toString())) {
				tapsToRemovePref.setSummary(entries[i]);
			}
		}
	}

	/**
	 * The OK button starts a purchase; the footer's discount button opens the SMS share instead,
	 * which unlocks the alternate product id.
	 */
	private void showUnlimitedDialog() {
		if (unlimitedDialog == null) {
			DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
			builder.setCancelable(true).setType(DialogBuilder.Type.ALERT)
					.setMessage(getString(R.string.dialog_play_lock_unlimited_message_1)).setTitle(getString(R.string.dialog_play_lock_unlimited_title))
					.addButton(getString(R.string.dialog_main_ok), DialogInterface.BUTTON_POSITIVE, getResources().getColor(R.color.theme_primary_dark),
							DialogBuilder.ButtonType.POSITIVE, DialogBuilder.ButtonAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								    launchPurchase();
									dialog.dismiss();
								}
							});

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.dialog_buy_pro_version, null);
			CFPushButton altBtn = view.findViewById(R.id.btn_discount_message);
			altBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareViaSms(context.getResources().getString(R.string.sms_share_message));
					if (unlimitedDialog != null) {
						unlimitedDialog.dismiss();
					}
				}
			});

			builder.setFooterView(view);

			unlimitedDialog = builder.create();
		}
		
		// The isShowing check keeps repeated triggers from showing the same dialog twice.
		if (!unlimitedDialog.isShowing()) unlimitedDialog.show();
	}

    /**
     * Built anew on each call; the OK listener is empty because an AlertDialog button closes the
     * dialog by itself.
     */
    private void showKeepScreenOnDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(true).setMessage(getString(R.string.dialog_keep_screen_on_message))
                .setTitle(getString(R.string.dialog_keep_screen_on_title))
                .setPositiveButton(getString(R.string.dialog_main_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

	/**
	 * Consent writes both the app's ad preference and the AppLovin consent flag: giving consent
	 * sets non-personalized to false and consent to true, denying does the reverse. The purchase
	 * option calls launchPurchase and leaves the dialog open.
	 */
	private void showConsentDialog() {
		final PlayLockDbHelper db = PlayLockDbHelper.getInstance2(context);

		if (consentDialog == null) {
			consentDialog = new ConsentDialog.Builder(this, PlayLockHelpers.getAdNetworkProviders())
					.setListener(new ConsentListener() {
						@Override
						public void onConsentGiven() {
							PlayLockPrefs.setAdsNonPersonalized(context, db, false);

							AppLovinPrivacySettings.setHasUserConsent(true, context);

							consentDialog.dismiss();
						}

						@Override
						public void onPurchaseRequested() {
						    launchPurchase();
						}

						@Override
						public void onConsentDenied() {
							PlayLockPrefs.setAdsNonPersonalized(context, db, true);

							AppLovinPrivacySettings.setHasUserConsent(false, context);

							consentDialog.dismiss();
						}
					}).setAppName(getString(R.string.app_name))
					.setAppIcon(getResources().getDrawable(R.drawable.ic_playlock))
					.setPrivacyPolicyUrl("https://app-maker.example/privacy.html").withPersonalizedOption()
					.withNonPersonalizedOption().withPurchaseOption().build();
		}

		if (consentDialog != null) consentDialog.show();
	}

    /**
     * Shown when the inactivity switch is touched while the lock runs in manual mode; OK only
     * closes it.
     */
    private void showAutoModeDialog() {
        if (autoModeDialog == null) {
            autoModeDialog = new DialogBuilder.Builder(this).setType(DialogBuilder.Type.ALERT)
                    .setTitle(getString(R.string.dialog_first_switch_to_auto_mode_title))
                    .setMessage(getString(R.string.dialog_first_switch_to_auto_mode_message)).setCancelable(true)
                    .addButton(getString(R.string.dialog_main_ok), DialogInterface.BUTTON_POSITIVE, getResources().getColor(R.color.theme_primary_dark),
                            DialogBuilder.ButtonType.POSITIVE, DialogBuilder.ButtonAlignment.END, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
        }

        if (!autoModeDialog.isShowing()) autoModeDialog.show();
    }

	/**
	 * The field becomes true when the argument is true or the stored setting named by
	 * default_bezplatno_za_plock_stari_klienti is above zero. The buy-dialog flag and the lock
	 * duration reset below read the argument, so status granted only by that setting changes the
	 * field alone.
	 */
	public void applyProStatus(boolean isPro, PlayLockDbHelper db) {
		this.isPro = isPro;
		if (!isPro) {
			if ( db.getSettingInt(context.getResources().getString(R.string.default_bezplatno_za_plock_stari_klienti)) > 0)
				this.isPro = true;
		}
		
		PlayLockPrefs.setBuyUnlimitedDialogToShow(context, !isPro);
		
		if (isPro) {
			// Selects the list value "0" and refreshes its summary from the stored int under the
			// same key.
			lockDurationPref.setValue("0");
			updateLockDurationSummary(String.valueOf(lockDurationKey));
		}
		
		// A running service is started again with a plain intent so it can pick up the new status;
		// from Android O it must go through startForegroundService.
		if (AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
			Intent startIntent = new Intent();
			startIntent.setClassName(context, PlayLockService.class.getName());
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				context.startForegroundService(startIntent);
			} else {
				context.startService(startIntent);
			}
		}
	}
	
    /**
     * Code 55555 is the return from the SMS share and retries the purchase whatever the result
     * code. Code 63234 is the pattern screen: RESULT_OK enables pattern lock and checks the
     * switch, anything else disables both. For every request code the buy-unlimited dialog flag is
     * set back to true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 55555) {
        	launchPurchase();
        } else if (requestCode == 63234) {
        	boolean enabled = resultCode == Activity.RESULT_OK;
        	PlayLockPrefs.setPatternLockEnabled(context, enabled);
        	patternLockPref.setChecked(enabled);
        }

		PlayLockPrefs.setBuyUnlimitedDialogToShow(context, Boolean.TRUE);
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Keeps the activity passed in and also writes the outer activity's purchases field; both
     * refer to the activity created in onCreate.
     */
    private class BillingListener implements BillingManager.PurchaseListener {
		private PlayLockPreferenceActivity activity;

		public BillingListener(PlayLockPreferenceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProductsLoaded(List purchases) {
			PlayLockPreferenceActivity.this.purchases = purchases;
		}

		/**
		 * Sets hasUnlimited when any string in any purchase's f() list equals either product id.
		 * It then saves one of two values under the kliuch_platena_versia setting and passes the
		 * result to applyProStatus. Example: a single purchase listing "play_lock42pro" stores the
		 * getRandomSize value and applies pro status true.
		 */
		@Override
		public void onPurchasesUpdated(List purchases) {
			boolean hasUnlimited = false;

			String sku;
			Iterator<com.android.billingclient.api.Purchase> iterator = purchases.iterator();
			com.android.billingclient.api.Purchase purchase;

			ArrayList ownedSkus;
			while (iterator.hasNext()) {
				purchase = iterator.next();
				ownedSkus = purchase.f();

				for (Iterator<String> iterator1 = ownedSkus.iterator(); iterator1.hasNext(); ) {
					sku = iterator1.next();
					switch (sku) {
						case "play_lock30off_duration":
						case "play_lock42pro":
							hasUnlimited = true;
							break;
					}
				}
			}
			
			PlayLockDbHelper db = PlayLockDbHelper.getInstance2(activity);
			
			if (hasUnlimited)
				db.saveSettingAsync(activity.getString(R.string.kliuch_platena_versia),
						PlayLockHelpers.getRandomSize());
			else
				db.saveSettingAsync(activity.getString(R.string.kliuch_platena_versia),
						PublicKeyProvider.getPaddingValue());
			
			activity.applyProStatus(hasUnlimited, db);
		}

		@Override
		public void onSetupFinished() {
		}
	}

	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * Order matters: the preference XML is loaded before any findPreference call, and the keys are
	 * read before the lookups. Each lookup expects the key to exist in the XML with the widget
	 * type of the cast; otherwise the next call on it throws.
	 */
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		addPreferencesFromResource(R.xml.general_preferences);

		setContentView(R.layout.ad_preference);

		// The screen is kept in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		prefs = PlayLockPrefs.getPrefs(context);
		prefs.registerOnSharedPreferenceChangeListener(this);

		PreferenceGroup prefsGroup = getPreferenceScreen();

		lockDurationKey = getText(R.string.key_lock_duration_play_lock);
		proximityKey = getText(R.string.key_proximity_screen_off_play_lock);
		vibrateKey = getText(R.string.key_vibrate_on_proximity_screen_off_play_lock);
		dimKey = getText(R.string.key_dim_screen_when_locked);
		transparentKey = getText(R.string.key_is_transparent_mode_play_lock);
        noLockKey = getText(R.string.key_is_no_lock_just_screen_off);
		inactivityEnabledKey = getText(R.string.key_is_inactivity_timeout_enabled_play_lock);
		inactivityDurationKey = getText(R.string.key_is_inactivity_timeout_duration_play_lock);
        screenOnKey = getText(R.string.key_is_screen_on_when_locked);
        removeLockKey = getText(R.string.key_remove_lock_incoming_call);
		floatingSizeKey = getText(R.string.key_floating_lock_size_play_lock);
		floatingVisibleKey = getText(R.string.key_is_floating_lock_visible_by_default);
		opacityKey = getText(R.string.key_opacity_of_floating_lock_icon);
		iconTypeKey = getText(R.string.key_type_of_icon_for_floating_lock);
		patternLockKey = getText(R.string.key_is_pattern_lock_enabled);
		patternTactileKey = getText(R.string.key_is_pattern_tactile_feedback_enabled);
		tapsToRemoveKey = getText(R.string.key_number_of_taps_to_remove_play_lock);

		moreAppsKey = getText(R.string.get_more_apps);
		privacyPolicyKey = getText(R.string.privacy_policy);

		changeConsentKey = getText(R.string.change_consent);
		// Ad network type 1 does nothing; every other type shows the consent dialog only when
		// PlayLockPrefs reports GDPR applies. Exceptions go to the crash reporter, and returning
		// false leaves default click handling in place.
		Preference changeConsentPref = findPreference(changeConsentKey);
		changeConsentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					if (PlayLockPrefs.getAdNetworkType(context, PlayLockDbHelper.getInstance2(context)) == 1) {

					} else if (PlayLockPrefs.getAdNetworkType(context, PlayLockDbHelper.getInstance2(context)) == 2) {
						if (PlayLockPrefs.isGdpr(context)) showConsentDialog();
					} else {
						if (PlayLockPrefs.isGdpr(context)) showConsentDialog();
					}
				}
				catch (Exception ex) {
					AGConnectCrash.getInstance().recordException(ex);
				}
				return false;
			}
		});

		// Opens the privacy policy page in a viewer app; a failure, for example no app to handle
		// the link, is sent to the crash reporter.
		Preference privacyPolicyPref = findPreference(privacyPolicyKey);
		privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-maker.example/privacy.html")));
				} catch ( Exception ex ) {
					AGConnectCrash.getInstance().recordException(ex);
				}
				return false;
			}
		});
		
		
		// Opens a store search; a failure, such as ActivityNotFoundException when no store app is
		// installed, is ignored silently.
		Preference moreApps = findPreference(moreAppsKey);
		moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
	        		marketIntent.setData(Uri.parse("market://search?q=sample+developer&c=apps"));
					startActivity(marketIntent);
				} catch ( Exception ex ) {
					
				}
				return false;
			}
		});

		// The seek bars are seeded from PlayLockPrefs values rather than from the widgets' own
		// stored state, so the screen shows what the lock actually uses.
		floatingSizePref = (BrinkSeekBarPreference) prefsGroup.findPreference(floatingSizeKey);
		floatingSizePref.setCurrentValue(PlayLockPrefs.getFloatingLockSize(context));
		floatingSizePref.setOnPreferenceChangeListener(this);

		opacityPref = (BrinkSeekBarPreference) prefsGroup.findPreference(opacityKey);
		opacityPref.setCurrentValue(PlayLockPrefs.getOpacityOfFloatingLockIcon(context));
		opacityPref.setOnPreferenceChangeListener(this);

		iconTypePref = (ListPreference) prefsGroup.findPreference(iconTypeKey);
		iconTypePref.setOnPreferenceChangeListener(this);
		updateIconTypeSummary(String.valueOf(iconTypeKey));

		floatingVisiblePref = (SwitchPreference) prefsGroup.findPreference(floatingVisibleKey);
		floatingVisiblePref.setOnPreferenceChangeListener(this);
		floatingVisiblePref.setChecked(PlayLockPrefs.isFloatingLockVisibleByDefault(context));
		
		transparentPref = (SwitchPreference) prefsGroup.findPreference(transparentKey);
		transparentPref.setOnPreferenceChangeListener(this);
		transparentPref.setChecked(PlayLockPrefs.isTransparentModePlayLock(context));

        noLockPref = (SwitchPreference) prefsGroup.findPreference(noLockKey);
        noLockPref.setOnPreferenceChangeListener(this);
        noLockPref.setChecked(PlayLockPrefs.isNoLockJustScreenOff(context));
        
        // The no-lock switch is disabled below Android 7.1 when the device has no soft keys and
        // the force-hide setting is on; its stored checked state still shows.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1 && !PlayLockPrefs.isDeviceWithSoftKeys(context) && PlayLockPrefs.isForceSoftKeysToHide(context)) {
        	noLockPref.setEnabled(false);
        }


        patternLockPref = (SwitchPreference) prefsGroup.findPreference(patternLockKey);
		patternLockPref.setOnPreferenceChangeListener(this);
		patternLockPref.setChecked(PlayLockPrefs.isPatternLockEnabled(context));

		patternTactilePref = (SwitchPreference) prefsGroup.findPreference(patternTactileKey);
		patternTactilePref.setOnPreferenceChangeListener(this);
		patternTactilePref.setChecked(PlayLockPrefs.isPatternTactileFeedbackEnabled(context));

		tapsToRemovePref = (ListPreference) prefsGroup.findPreference(tapsToRemoveKey);
		tapsToRemovePref.setOnPreferenceChangeListener(this);
		updateTapsSummary(String.valueOf(tapsToRemoveKey));
		
		lockDurationPref = (ListPreference) prefsGroup.findPreference(lockDurationKey);
		lockDurationPref.setOnPreferenceChangeListener(this);

		// The stored int is set as its string form so the list selection matches one of the string
		// entry values before the summary refresh.
		int lockDurationSetting = PlayLockPrefs.getLockDurationPlayLock(context);

		lockDurationPref.setValue(String.valueOf(lockDurationSetting));
		updateLockDurationSummary(String.valueOf(lockDurationKey));
		
		proximityPref = (SwitchPreference) prefsGroup.findPreference(proximityKey);
		// When the wake lock level returned by getThirtyTwo is not supported the switch is
		// disabled and gets no listener, but still shows the stored state.
		if (!powerManager.isWakeLockLevelSupported(PlayLockHelpers.getThirtyTwo())) {
			proximityPref.setEnabled(false);
		} else {
			proximityPref.setOnPreferenceChangeListener(this);
		}
		proximityPref.setChecked(PlayLockPrefs.isProximityScreenOffPlayLock(context));

		vibratePref = (SwitchPreference) prefsGroup.findPreference(vibrateKey);
		vibratePref.setOnPreferenceChangeListener(this);
		vibratePref.setChecked(PlayLockPrefs.isVibrateOnProximityScreenOff(context));

		dimPref = (SwitchPreference) prefsGroup.findPreference(dimKey);
		dimPref.setOnPreferenceChangeListener(this);
		dimPref.setChecked(PlayLockPrefs.isDimScreenWhenLocked(context));
		
		inactivityEnabledPref = (SwitchPreference) prefsGroup.findPreference(inactivityEnabledKey);
		inactivityEnabledPref.setOnPreferenceChangeListener(this);
		inactivityEnabledPref.setChecked(PlayLockPrefs.isInactivityTimeoutEnabled(context));

        inactivityDurationPref = (BrinkSeekBarPreference) prefsGroup.findPreference(inactivityDurationKey);
        inactivityDurationPref.setCurrentValue(PlayLockPrefs.getInactivityTimeoutDuration(context));
        inactivityDurationPref.setOnPreferenceChangeListener(this);

        screenOnPref = (SwitchPreference) prefsGroup.findPreference(screenOnKey);
        screenOnPref.setOnPreferenceChangeListener(this);
        screenOnPref.setChecked(PlayLockPrefs.isScreenOnWhenLocked(context));

        removeLockPref = (SwitchPreference) prefsGroup.findPreference(removeLockKey);
        removeLockPref.setOnPreferenceChangeListener(this);
        removeLockPref.setChecked(PlayLockPrefs.isRemoveLockIncomingCall(context));

		// Created last, once every widget is set up, since its listener may call applyProStatus,
		// which touches lockDurationPref.
		billingManager = new BillingManager(this, new BillingListener(this));
		purchases = new ArrayList();

	}

	/**
	 * The billing connection is closed first; the dialogs are dismissed because their windows
	 * belong to this activity and would otherwise leak.
	 */
	@Override
	public void onDestroy() {
		if (billingManager != null)
			billingManager.endConnection();

		super.onDestroy();

		if (unlimitedDialog != null)
			unlimitedDialog.dismiss();

		if (autoModeDialog != null)
			autoModeDialog.dismiss();

		if (consentDialog != null)
			consentDialog.dismiss();
	}

	public void onPause() {
		super.onPause();

		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Returns false for a null value or preference, which keeps the widget unchanged. Otherwise
	 * the last line returns true, so the widget keeps the new value unless a branch returns false
	 * earlier. Numeric branches parse with Integer.valueOf and throw on non-numeric text.
	 */
	public boolean onPreferenceChange(Preference preference, Object obj) {
		if (obj == null || preference == null)
			return false;

		String key = preference.getKey();

		// Stays empty if toString fails; Boolean.parseBoolean then yields false and
		// Integer.valueOf throws.
		String value = "";
		try {
			value = obj.toString();
		} catch (Exception ex) {
		}

		if (key.equals(proximityKey)) {
			boolean val = Boolean.parseBoolean(value.toString());
			
			PlayLockPrefs.setProximityScreenOffPlayLock(context, val);
		} else if (key.equals(vibrateKey)) {
			boolean val = Boolean.parseBoolean(value.toString());

			PlayLockPrefs.setVibrateOnProximityScreenOff(context, val);
		} else if (key.equals(dimKey)) {
			boolean val = Boolean.parseBoolean(value.toString());

			PlayLockPrefs.setDimScreenWhenLocked(context, val);
		} else if (key.equals(floatingSizeKey)) {
			int val = Integer.valueOf(value);

			PlayLockPrefs.setFloatingLockSize(context, val);
			
			// The running service gets a resize action so the floating button picks up the new
			// size without a restart.
			if (AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
				Intent startIntent = new Intent();
				startIntent.setAction("com.brink.playlockservice.action.resizestartbutton");
				startIntent.setClassName(context, PlayLockService.class.getName());
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					context.startForegroundService(startIntent);
				} else {
					context.startService(startIntent);
				}
			}
		} else if (key.equals(opacityKey)) {
			int val = Integer.valueOf(value);

			PlayLockPrefs.setOpacityOfFloatingLockIcon(context, val);
			
			
			// Same pattern for opacity: store the value, then tell a running service to apply it.
			if (AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
				Intent startIntent = new Intent();
				startIntent.setAction("com.brink.playlockservice.action.setopacitystartbutton");
				startIntent.setClassName(context, PlayLockService.class.getName());

				context.startService(startIntent);
			}
		} else if (key.equals(iconTypeKey)) {
			int val = Integer.valueOf(value);

			PlayLockPrefs.setTypeOfIconForFloatingLock(context, val);
			
			
			// Same pattern for the floating icon type.
			if (AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
				Intent startIntent = new Intent();
				startIntent.setAction("com.brink.playlockservice.action.setfloatingicontype");
				startIntent.setClassName(context, PlayLockService.class.getName());

				context.startService(startIntent);
			}
		} else if (key.equals(lockDurationKey)) {
			int val = Integer.valueOf(value);
			
			PlayLockPrefs.setLockDurationPlayLock(context, val);						
		} else if (key.equals(screenOnKey)) {
			boolean val = Boolean.parseBoolean(value.toString());

			// Turning the option on shows an information dialog; the value is stored whether it is
			// turned on or off.
			if (val == true) {
			    showKeepScreenOnDialog();
            }
			
			PlayLockPrefs.setScreenOnWhenLocked(context, val);
		} else if (key.equals(inactivityEnabledKey)) {
			// In manual mode the switch is blocked: the dialog explains why and false keeps the
			// old state.
			if (PlayLockPrefs.isManuallyRunPlayLock(context)) {
				showAutoModeDialog();
				return false;
			}

			boolean val = Boolean.parseBoolean(value.toString());

			// Without pro status, turning the timeout on is refused and the purchase dialog shown,
			// while turning it off is stored; with pro status any value is stored.
			if (!isPro) {
				if (val == true) {
					showUnlimitedDialog();
					return false;
				} else {
					PlayLockPrefs.setInactivityTimeoutEnabled(context, false);
				}
			} else {
				PlayLockPrefs.setInactivityTimeoutEnabled(context, val);
			}
		} else if (key.equals(inactivityDurationKey)) {
			int val = Integer.valueOf(value);

			PlayLockPrefs.setInactivityTimeoutDuration(context, val);
		} else if (key.equals(removeLockKey)) {
            // Switching on without the phone state permission stores nothing yet. The method still
            // returns true, so the switch flips now. onRequestPermissionsResult then stores true on
            // a grant or unchecks the switch on a denial. Switching off is stored at once.
            boolean val = Boolean.parseBoolean(value.toString());
            if (val && androidx.core.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 3412);

            } else {
                PlayLockPrefs.setRemoveLockIncomingCall(context, val);
            }
        }
		else if (key.equals(transparentKey)) {
			boolean val = Boolean.parseBoolean(value.toString());
			
			PlayLockPrefs.setTransparentModePlayLock(context, val);
		}
		else if (key.equals(noLockKey)) {
            boolean val = Boolean.parseBoolean(value.toString());

            // No-lock mode drives transparent mode to the same value and, when turned on, also
            // turns proximity screen-off on if it was off. setChecked does not call
            // onPreferenceChange, so the linked values are written to PlayLockPrefs here directly.
            // Example: turning no-lock on with proximity off sets no-lock, transparent and
            // proximity all to true; turning it off clears transparent only.
            PlayLockPrefs.setNoLockJustScreenOff(context, val);
            PlayLockPrefs.setTransparentModePlayLock(context, val);
            transparentPref.setChecked(val);

            if (val) {
                if (!PlayLockPrefs.isProximityScreenOffPlayLock(context)) {
                    PlayLockPrefs.setProximityScreenOffPlayLock(context, true);
                    proximityPref.setChecked(true);
                }
            }
        }
		else if (key.equals(floatingVisibleKey)) {
			PlayLockPrefs.setFloatingLockVisibleByDefault(context, Boolean.parseBoolean(value.toString()));
			
			
			// Tells a running service to show or hide the floating button to match the new
			// default.
			if (AppPackageUtils.isServiceRunning(PlayLockService.class.getName(), activityManager)) {
				Intent startIntent = new Intent();
				startIntent.setAction("com.brink.playlockservice.action.showhidestartbutton");
				startIntent.setClassName(context, PlayLockService.class.getName());
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					context.startForegroundService(startIntent);
				} else {
					context.startService(startIntent);
				}
			}
		}
		else if (key.equals(patternLockKey)) {
            // Turning pattern lock on opens the pattern screen; the switch flips now because true
            // is returned, and onActivityResult with code 63234 stores the final state and resets
            // the switch if setup did not succeed. Turning it off clears the stored pattern and
            // the enabled flag.
            if (Boolean.parseBoolean(value)) {
                startActivityForResult(new Intent(context, PlayLockPatternActivity.class), 63234);
            } else {
            	PlayLockPrefs.setPatternLockString(context, "");
            	PlayLockPrefs.setPatternLockEnabled(context, Boolean.FALSE);
            }
        }
		else if (key.equals(patternTactileKey)) {
			PlayLockPrefs.setPatternTactileFeedbackEnabled(context, Boolean.parseBoolean(value));
		}
		else if (key.equals(tapsToRemoveKey)) {
			int val = Integer.valueOf(value);
			
			PlayLockPrefs.setNumberOfTapsToRemovePlayLock(context, val);
		}
		
		return true;
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3412, sent when the incoming-call option is switched on, is handled;
        // other codes fall through with no action.
        switch (requestCode) {
            case 3412: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The request is made only when switching the option on.
                    PlayLockPrefs.setRemoveLockIncomingCall(context, Boolean.TRUE);
                } else {
                    // onPreferenceChange already returned true, so the switch shows on; it is
                    // turned back off here because nothing was stored.
                    removeLockPref.setChecked(false);
                }
                return;
            }

            default: {

            }
        }
    }

	/**
	 * Purchases are queried again on each resume, but only when the billing client reports an OK
	 * response code; results arrive in BillingListener.onPurchasesUpdated.
	 */
	public void onResume() {
		super.onResume();

		prefs.registerOnSharedPreferenceChangeListener(this);

		if (billingManager != null) {
			if (billingManager.getBillingResponseCode() == BillingClient.BillingResponseCode.OK) {
				billingManager.queryPurchases();
			}
		}
	}

	/**
	 * Refreshes the summary of the three list preferences whenever their stored value changes,
	 * including writes made by PlayLockPrefs or applyProStatus; other keys are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (key.equals(lockDurationKey)) {
			updateLockDurationSummary(key);
		} else if (key.equals(tapsToRemoveKey)) {
			updateTapsSummary(key);
		} else if (key.equals(iconTypeKey)) {
			updateIconTypeSummary(key);
		}
	}
}
