/*
 * An AdStrategy whose every hook reports no ad: zero height, inactive, attach always refused, and
 * no activity or view accepted for showing.
 */
package com.gardator.kicauperkututmaster;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ad strategy that never shows an ad and takes up no space.
 */
public final class DisabledAdStrategy extends AdStrategy {
    @Override
    protected final int getAdHeight() {
        return 0;
    }

    @Override
    protected final boolean isActive() {
        return false;
    }

    @Override
    public final boolean tryAttach(Activity activity, ViewGroup activityRootView, AdConfig config) {
        // Returning false tells the caller nothing was attached, and the root view is left
        // untouched.
        return false;
    }

    @Override
    protected final boolean canShowIn(Activity activity, View adView) {
        return false;
    }
}
