/*
 * Clears the player's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the back key, so the flag stays false after it closes.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class PlayerCancelFlagListener implements DialogInterface.OnCancelListener {

    final Audio127069 player;

    PlayerCancelFlagListener(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

}
