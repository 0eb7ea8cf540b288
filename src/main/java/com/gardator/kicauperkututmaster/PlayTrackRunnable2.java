/*
 * Shows the track-info dialog for a finished lookup. It removes the progress dialog, stores the
 * item and result on the player, refreshes the info views and marks the dialog as showing before
 * showing it. It then requests a download of the item's URI.
 */
package com.gardator.kicauperkututmaster;

final class PlayTrackRunnable2 implements Runnable {

    final Audio127069 player;
    final AudioItem item;
    final TrackResult info;

    PlayTrackRunnable2(Audio127069 player, AudioItem item, TrackResult info) {
        this.player = player;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        player.removeDialog(Audio127069.DIALOG_PROGRESS);
        player.setTrackInfo(item, info);
        player.refreshTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(Audio127069.DIALOG_TRACK_INFO);
        // Uses audioCacheService without a null check, so the cache service must be bound before
        // this runs.
        player.audioCacheService.requestDownload(item.getUri(), false, false);
    }

}
