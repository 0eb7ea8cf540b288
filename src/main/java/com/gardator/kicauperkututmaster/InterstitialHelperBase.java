package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.content.Intent;

/**
 * Playback paused for an interstitial, and what to resume when the ad closes
 * (InterstitialListener).
 */
final class InterstitialHelperBase {
    static final String ACTION_PLAY_IF_PAUSED = "com.gardator.kicauperkututmaster.audio.action.PLAY_IF_PAUSED";

    static boolean pausedForAd;
    /** The track that was playing; replayed when the ad closes. */
    static AudioItem pendingAudioItem;
    /** The context that resumes playback; the application's, so it outlives the screen. */
    static Context pendingContext;
    static boolean shouldResume;

    /** Pauses the screen's playback before an ad shows, remembering the track to resume. */
    static void pauseForAd(Audio127069 activity) {
        AudioService audioService = activity.audioService;
        if ((audioService != null) && audioService.isPlaying()) {
            Context ctx = activity.getApplicationContext();
            pendingAudioItem = audioService.getCurrentItem();
            shouldResume = true;
            pausedForAd = true;
            pendingContext = ctx;
            ctx.startService(new Intent(audioService.getPauseAction(), null, ctx, audioService.getClass()));
        }
    }

    /**
     * Uses up the resume. Without a saved track the service is asked to go on with the one it has
     * paused; with one, the caller replays it.
     */
    static void resume(Context ctx) {
        shouldResume = false;
        if (pendingAudioItem == null) {
            ctx.startService(new Intent(ACTION_PLAY_IF_PAUSED, null, ctx, AudioService.class));
        }
    }

    /** With no ad on screen, a pause whose resume was already sent is over. */
    static void settle(boolean adShowing) {
        if (!adShowing && !shouldResume) {
            pausedForAd = false;
        }
    }
}
