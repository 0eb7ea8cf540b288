/*
 * Replaces the progress dialog with a long toast saying track info could not be fetched, using the
 * player as the toast's context.
 */
package com.gardator.kicauperkututmaster;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {

    final Audio127069 player;

    ShowTrackErrorRunnable(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(Audio127069.DIALOG_PROGRESS);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
