/*
 * Reacts to interstitial ad events for one InterstitialManager. On close it drops the manager's ad
 * and, when the static InterstitialHelperBase state says audio was interrupted, resumes it and
 * asks AudioService to play the pending item if paused. It then tells the manager. Load outcomes
 * are reported as finished, and a failure also drops the ad before reporting it.
 */
package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialListener extends AdListener {
    final InterstitialManager manager;

    InterstitialListener(InterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAdClosed() {
        this.manager.interstitialAd = null;
        Context ctx = InterstitialHelperBase.pendingContext;
        // Resume audio that was interrupted by the interstitial
        if (ctx != null && InterstitialHelperBase.shouldResume) {
            InterstitialHelperBase.resume(ctx);
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent intent = new Intent("com.gardator.kicauperkututmaster.audio.action.PLAY_IF_PAUSED", null, ctx, AudioService.class);
                intent.putExtra("com.gardator.kicauperkututmaster.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                ctx.startService(intent);
                // Cleared so a later close does not send the same item again.
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                InterstitialHelperBase.pausedForAd = false;
            }
        }

        // Cleared even when no audio was resumed, so the next close never uses a stale context.
        InterstitialHelperBase.pendingContext = null;
        this.manager.onClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        this.manager.onLoadFinished();
        this.manager.interstitialAd = null;
        this.manager.onLoadFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.manager.onLoadFinished();
    }
}
