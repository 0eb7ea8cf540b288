/*
 * Updates the seek bar and current time from the playback service on each run, and reposts the
 * activity's progressUpdater after 1000 ms only while the service reports playing.
 */
package com.gardator.kicauperkututmaster;

final class ProgressUpdaterAlt implements Runnable {
	final Audio127069 activity;
	
	ProgressUpdaterAlt(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getCurrentPosition();
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio127069.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// The runnable posted is activity.progressUpdater, not this instance, so the loop
				// continues with whatever that field holds.
				if (activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			} else {
				activity.refreshControls();
			}
 		}
    }
}
