/*
 * Applies user drags on the progress bar. When the service is bound, it seeks only if the player
 * is playing its playlist, and it always updates the time label. Changes with fromUser false, such
 * as those made by ProgressUpdateRunnable, are ignored, so updating the bar never triggers a seek.
 */
package com.gardator.kicauperkututmaster;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio127069 player;

    ProgressSeekListener(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingPlaylist()) {
                player.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek happens.
            player.setCurrentTime(Audio127069.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
