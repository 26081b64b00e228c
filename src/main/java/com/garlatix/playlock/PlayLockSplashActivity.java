/*
 * Shows a full-screen splash while an AppLovin MAX interstitial loads, then either shows the ad or
 * moves on to PlayLockAdsActivity. onCreate starts the SDK if needed, loading the ad once it is
 * ready, and posts firstShowRunnable for 3 s. If no ad is ready by then, that runnable posts
 * finalShowRunnable for another 3 s, which shows the ad or opens the next screen. An ad that loads
 * after the first 3 s is shown at once and both runnables are cancelled. Closing the ad, a failed
 * display or a load failure after 3 s opens the next screen, while a click only finishes the
 * splash.
 */
package com.garlatix.playlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.playlock.PlayLockHelpers;
import app.playlock.PlayLockPrefs;

public class PlayLockSplashActivity extends AppCompatActivity {
    private static final String TAG = "PlayLockSplashActivity";
    private MaxInterstitialAd interstitialAd;
    Context context;
    private long lastBackPressTime;
    private boolean adShown;
    private long startTime;
    Handler handler;
    Runnable finalShowRunnable;
    Runnable firstShowRunnable;
    private int loadRetryCount;
    private MaxAdListener adListener = new MaxAdListener() {
        public void onAdLoaded(MaxAd maxAd) {
            Log.d(TAG, "MoPub Interstitial LOADED");
            loadRetryCount = 0;
            // Show right away only once the scheduled checks have had their chance
            if (System.currentTimeMillis() - startTime > 3000) {
                // Both pending checks are removed so neither can run while this ad is up.
                if (handler != null && firstShowRunnable != null) {
                    handler.removeCallbacks(firstShowRunnable);
                }

                if (handler != null && finalShowRunnable != null) {
                    handler.removeCallbacks(finalShowRunnable);
                }
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                }
            }


        }


        public void onAdLoadFailed(String s, MaxError maxError) {
            Log.d(TAG, "MoPub Interstitial FAILED");
            // Retry at most twice during the first 3 seconds, afterwards move on
            if (System.currentTimeMillis() - startTime < 3000) {
                if (loadRetryCount < 2) {
                    loadInterstitial();
                }
                loadRetryCount++;
            } else {
                openAdsActivity();
            }
        }

        public void onAdDisplayed(MaxAd ad) {
            adShown = true;
        }

        public void onAdClicked(MaxAd ad) {
            adShown = true;
            // A click finishes the splash without opening PlayLockAdsActivity.
            finish();
        }

        public void onAdHidden(MaxAd ad) {
            adShown = true;
            openAdsActivity();
        }

        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            adShown = true;
            openAdsActivity();
        }
    };
    protected RelativeLayout mainLayout;


    private void loadInterstitial() {
        if (interstitialAd == null) {
            // The ad object is created once and reused on retries, always with the shared
            // adListener.
            interstitialAd = new MaxInterstitialAd("YOUR_AD_UNIT_ID", this);
            interstitialAd.setListener(adListener);
        }
        interstitialAd.loadAd();
    }

    private void hideSystemUi() {

        // Once an ad has appeared, the system bars are left as they are.
        if (adShown) {
            return;
        }
        mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);


    }

    @Override
    public void onBackPressed() {
        // Until an ad was shown, back only works when pressed twice within 200 ms
        if (!adShown) {
            // lastBackPressTime starts at 0, so the first press is always swallowed; with a press
            // recorded at 1000 ms, a press at 1150 passes because 1200 > 1150, while a press at
            // 1250 is swallowed and becomes the new reference.
            if (lastBackPressTime + 200 <= System.currentTimeMillis()) {
                lastBackPressTime = System.currentTimeMillis();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reference point for the 3 s windows checked in adListener.
        startTime = System.currentTimeMillis();
        context = this;

        // requestWindowFeature must come before setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_lock_splash);
        mainLayout = findViewById(R.id.main);
        hideSystemUi();

        if (!AppLovinSdk.getInstance(context).isInitialized()) {
            AppLovinSdk.getInstance(context).setMediationProvider("max");
            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // AppLovin SDK is initialized, start loading ads
                    AppLovinPrivacySettings.setDoNotSell( true, context );
                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        String simCountry = tm.getNetworkCountryIso();
                        if (PlayLockHelpers.isEuCountry(simCountry)) {
                            // Network country is in the EU: GDPR applies
                            PlayLockPrefs.setGdpr(context, true);
                        }
                    }
                    // No ad is loaded for a splash the user has already left.
                    if (!isFinishing()) {
                        loadInterstitial();
                    }
                }
            });
            // Runs in the same pass as the initializeSdk call, not inside its callback, and only
            // when the SDK was not initialized yet.
            PlayLockPrefs.setIabGdprConsent(context, "0");
        } else {
            loadInterstitial();
        }

        // The Handler is bound to the looper of the thread running onCreate, so the runnables run
        // there.
        handler = new Handler();
        finalShowRunnable = new Runnable() {
            public void run() {
                // Last check at about 6 s: a ready ad is shown, otherwise the splash moves on.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                } else {
                    openAdsActivity();
                }
            }
        };
        firstShowRunnable = new Runnable() {
            public void run() {
                // At about 3 s a ready ad is shown; otherwise the final check is scheduled 3 s
                // later.
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                } else {
                    handler.postDelayed(finalShowRunnable, 3000);
                }
            }
        };
        handler.postDelayed(firstShowRunnable, 3000);

    }


    private void openAdsActivity() {
        Intent i = new Intent(this, PlayLockAdsActivity.class);
        // finish() right after the launch drops the splash from the back stack.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }


    @Override
    protected void onDestroy() {
        // Pending checks are removed so none can run after the activity is destroyed.
        if (handler != null && firstShowRunnable != null) {
            handler.removeCallbacks(firstShowRunnable);
        }

        if (handler != null && finalShowRunnable != null) {
            handler.removeCallbacks(finalShowRunnable);
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
