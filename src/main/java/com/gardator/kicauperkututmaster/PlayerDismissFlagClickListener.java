/*
 * Clears showingTrackInfo when a button wired to this listener is clicked. The which argument is
 * ignored, so every button it is attached to has the same effect.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class PlayerDismissFlagClickListener implements DialogInterface.OnClickListener {

    final Audio127069 player;

    PlayerDismissFlagClickListener(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }

}
