package com.gardator.kicauperkututmaster;

/**
 * Fills the player's track-info fields from a lookup result and shows dialog 2.
 */
final class PlayerTrackInfoCallback implements InfoCallback {

    final Audio127070 player;
    final AudioItem item;

    PlayerTrackInfoCallback(Audio127070 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        // Dialog 3 is removed and state reset first, so fields from an earlier track cannot leak
        // into this one.
        player.removeDialog(3);
        Audio127070.resetTrackInfoState(player);

        player.trackInfoTitle = item.getTitle();
        // A null info blanks artist, album and year; title and details always come from the item.
        if (info != null) {
            player.trackInfoArtist = info.getArtist();
            player.trackInfoAlbum = info.getAlbum();
            player.trackInfoYear = info.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDetails = item.getDetails();

        Audio127070.refreshTrackInfoViews(player);
        player.showingTrackInfo = true;
        Audio127070.cancelTrackInfoTask(player);
        player.showDialog(2);
    }

}
