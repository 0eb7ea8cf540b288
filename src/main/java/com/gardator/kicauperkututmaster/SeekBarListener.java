/*
 * Reacts only to user drags while a service is bound: it seeks the service when a playlist is
 * playing, and it updates the time label with the dragged position in either case.
 */
package com.gardator.kicauperkututmaster;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio127069 activity;

    SeekBarListener(Audio127069 audio127069) {
        activity = audio127069;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // setProgress calls made by code arrive with fromUser false, so they never seek.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(Audio127069.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {}
}
