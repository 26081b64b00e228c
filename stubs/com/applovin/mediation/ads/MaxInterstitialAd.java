// Stand-in for the AppLovin MAX SDK (served by no registry here): no ad network is reachable,
// so every load fails with "no fill" and showing reports a display failure. Callbacks are
// posted to the main looper; after destroy() nothing is reported.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public final class MaxInterstitialAd {

    private static final int NO_FILL = 204;

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile MaxAdListener listener;
    private volatile boolean destroyed;

    /**
     * The activity is ignored in this stub.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxError error = new NoAdError(NO_FILL, "No fill: no ad network is reachable");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener current = listener;
                if (!destroyed && current != null) {
                    current.onAdLoadFailed(adUnitId, error);
                }
            }
        });
    }

    /** No ad ever loads, so this stays false. */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
        final MaxError error = new NoAdError(NO_FILL, "No ad loaded: no ad network is reachable");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MaxAdListener current = listener;
                if (!destroyed && current != null) {
                    current.onAdDisplayFailed(null, error);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static final class NoAdError implements MaxError {
        private final int code;
        private final String message;

        NoAdError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
