package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

/**
 * Button counterpart of PlayerCancelFlagListener; any button clears showingTrackInfo, whichever
 * was pressed.
 */
final class PlayerDismissFlagClickListener implements DialogInterface.OnClickListener {

    final Audio127070 player;

    PlayerDismissFlagClickListener(Audio127070 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        player.showingTrackInfo = false;
    }

}
