package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds at most one interstitial: loads it, shows it once, and forgets it when it closes or fails
 * (InterstitialListener clears interstitialAd).
 */
final class InterstitialManager {
    private static final String TAG = "InterstitialManager";

    InterstitialAd interstitialAd;
    boolean loading;
    boolean showing;

    /** Starts a load unless an ad is already held; the app context lets the ad outlive a screen. */
    void load(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdListener(new InterstitialListener(this));
            loading = true;
            interstitialAd.loadAd();
        }
    }

    boolean isLoaded() {
        return (interstitialAd != null) && interstitialAd.isLoaded();
    }

    /** Shows the loaded ad; false when there is none. */
    boolean show() {
        if (!isLoaded()) {
            return false;
        }
        showing = true;
        interstitialAd.show();
        return true;
    }

    /** Drops an ad that is not on screen, so the next load asks for a new one. */
    void release() {
        if (!showing) {
            interstitialAd = null;
            loading = false;
        }
    }

    void onClosed() {
        showing = false;
    }

    void onLoadFailed() {
        Log.d(TAG, "no interstitial");
    }

    void onLoadFinished() {
        loading = false;
    }
}
