// Stands in for the Google Mobile Ads SDK (com.google.android.gms.ads), which is not served:
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * Told what happens to an ad. Every callback does nothing unless a subclass overrides it.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
