package com.gardator.kicauperkututmaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Decides whether and how a banner ad goes into a screen.
 */
public abstract class AdStrategy {
    /** Height in pixels the layout reserves for the ad. */
    protected abstract int getAdHeight();

    protected abstract boolean isActive();

    /** Puts an ad view into the given root view; false when no ad was attached. */
    public abstract boolean tryAttach(Activity activity, ViewGroup activityRootView, AdConfig config);

    protected abstract boolean canShowIn(Activity activity, View adView);
}
