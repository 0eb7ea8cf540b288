package com.gardator.kicauperkututmaster;

/**
 * Shows a looked-up track in dialog 2, then asks the cache to download its URL.
 */
final class PlayTrackRunnable2 implements Runnable {

    final Audio127070 player;
    final AudioItem item;
    final TrackResult info;

    PlayTrackRunnable2(Audio127070 player, AudioItem item, TrackResult info) {
        this.player = player;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        player.setTrackInfo(item, info);
        Audio127070.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        // The download is requested only after the info fields are set and the dialog is shown.
        player.requestCacheDownload(item.getUrl());
    }

}
