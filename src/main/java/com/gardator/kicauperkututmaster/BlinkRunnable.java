/*
 * Toggles the player's current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the time blink. The phase lives in the player's blinkVisible flag, not in this
 * object.
 */
package com.gardator.kicauperkututmaster;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Audio127069 player;

    BlinkRunnable(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // With no time view the flag is not flipped, so blinking resumes in the same phase once a
        // view exists.
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }

}
