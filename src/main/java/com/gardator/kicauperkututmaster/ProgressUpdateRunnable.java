/*
 * Copies the service's playback position to the seek bar and time label, and re-posts every second
 * while the service plays. Once playback stops, it stops re-posting. Without a seek bar it
 * refreshes the controls instead and does not re-post.
 */
package com.gardator.kicauperkututmaster;

final class ProgressUpdateRunnable implements Runnable {

    final Audio127069 player;

    ProgressUpdateRunnable(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int position = player.audioService.getCurrentPosition();
                // A position of -1 is still passed to setProgress, but the label shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(Audio127069.formatTime(position));
                } else {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying()) {
                    // Posts the runnable held in player.progressUpdater, not necessarily this
                    // instance.
                    player.seekBar.postDelayed(player.progressUpdater, 1000L);
                }
            } else {
                player.refreshControls();
            }
        }
    }

}
