/*
 * Moves the seek bar and the time label to the service's current position, and reposts itself
 * every second while the service plays, so updates stop once playback does.
 */
package com.gardator.kicauperkututmaster;

final class ProgressUpdater implements Runnable {
    final Audio127069 activity;

    ProgressUpdater(Audio127069 audio127069) {
        activity = audio127069;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getCurrentPosition();
                // A position of -1 means there is none: the bar is still set to -1 and the label
                // shows 0:00.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio127069.formatTime(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            } else
            {
                // Without a seek bar it refreshes the controls instead and does not reschedule.
                activity.refreshControls();
            }
        }
    }
}
