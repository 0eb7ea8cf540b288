package com.gardator.kicauperkututmaster;

/**
 * Shows dialog 2 using only the item's title and details; artist, album, year and shoutcast are
 * blanked.
 */
final class PlayerShowTrackDialogRunnable implements Runnable {

    final Audio127070 player;
    final AudioItem item;

    PlayerShowTrackDialogRunnable(Audio127070 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio127070.resetTrackInfoState(player);
        // Here the pending info task is cancelled before the fields are filled, not after.
        Audio127070.cancelTrackInfoTask(player);

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDetails = item.getDetails();

        Audio127070.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

}
