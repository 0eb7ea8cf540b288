// Stands in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served:
// only the members the app calls. It never fills an ad unless a test calls setFillForTests(true).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. loadAd reports to the listener at once; a shown ad stays up until close().
 */
public class InterstitialAd {
    /** The SDK's error code for a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static boolean fill;

    private AdListener listener;
    private boolean loaded;
    private boolean showing;

    public InterstitialAd(Context context) {
    }

    /** Tests only: whether later loads get an ad. */
    public static void setFillForTests(boolean fillAds) {
        fill = fillAds;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        loaded = fill;
        if (listener != null) {
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad; an ad is shown once. */
    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
        }
    }

    /** Tests only: the user closes the shown ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
