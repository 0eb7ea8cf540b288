package com.gardator.kicauperkututmaster;

import android.widget.LinearLayout;

/**
 * Joins the screen's lifecycle to the ads: the banner slot, and an interstitial shown on back
 * press with playback paused meanwhile.
 */
final class LifecycleHooks {
    static final InterstitialManager interstitials = new InterstitialManager();

    /** Offers the banner slot; DisabledAdStrategy declines it, so the layout stays as it is. */
    static void onCreate(Audio127069 activity, LinearLayout adSlot) {
        if (adSlot != null) {
            new DisabledAdStrategy().tryAttach(activity, adSlot, new AdConfig(activity.getLocalClassName()));
        }
    }

    static void onStart(Audio127069 activity) {
        interstitials.load(activity);
    }

    /** A screen in front again ends an ad pause that has nothing left to resume. */
    static void onRestart() {
        InterstitialHelperBase.settle(interstitials.showing);
    }

    static void onResume(Audio127069 activity) {
        InterstitialHelperBase.settle(interstitials.showing);
    }

    static void onPause(Audio127069 activity) {
        InterstitialHelperBase.settle(interstitials.showing);
    }

    /** A screen that stops for good does not keep an unshown ad; the next screen loads its own. */
    static void onStop(Audio127069 activity) {
        if (activity.isFinishing()) {
            interstitials.release();
        }
    }

    static void onDestroy(Audio127069 activity) {
        if (InterstitialHelperBase.pendingContext == activity) {
            InterstitialHelperBase.pendingContext = null;
        }
    }

    /** Shows a loaded interstitial, pausing playback first; at most one ad at a time. */
    static void onBackPressed(Audio127069 activity) {
        if (!InterstitialHelperBase.pausedForAd && interstitials.isLoaded()) {
            InterstitialHelperBase.pauseForAd(activity);
            interstitials.show();
        }
    }
}
