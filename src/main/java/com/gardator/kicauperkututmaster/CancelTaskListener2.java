/*
 * When the attached dialog is cancelled, interrupts and clears any running track-info task, resets
 * the track-info state and removes the progress dialog. With no task it does nothing, and the
 * progress dialog is not removed here.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    final Audio127069 player;

    CancelTaskListener2(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (player.trackInfoTask != null) {
            player.trackInfoTask.cancel(true);
            player.cancelTrackInfoTask();
            player.resetTrackInfoState();
            player.removeDialog(Audio127069.DIALOG_PROGRESS);
        }
    }

}
