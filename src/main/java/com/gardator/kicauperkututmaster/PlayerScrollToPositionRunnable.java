/*
 * Scrolls the given view vertically to the player's saved trackInfoScrollY. The field is read when
 * the runnable runs, not when it is built, so a value changed after posting is the one used.
 */
package com.gardator.kicauperkututmaster;

import android.widget.ScrollView;

final class PlayerScrollToPositionRunnable implements Runnable {

    final Audio127069 player;
    final ScrollView scrollView;

    PlayerScrollToPositionRunnable(Audio127069 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

}
