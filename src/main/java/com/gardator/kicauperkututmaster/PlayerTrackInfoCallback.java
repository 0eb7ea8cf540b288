/*
 * Fills the player's track-info fields from a metadata lookup and shows the dialog. Title and
 * description always come from the item. Artist, album and year come from info, or are blank when
 * info is null, and shoutcast is always blank.
 */
package com.gardator.kicauperkututmaster;

final class PlayerTrackInfoCallback implements InfoCallback {

    final Audio127069 player;
    final AudioItem item;

    PlayerTrackInfoCallback(Audio127069 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo info) {
        player.removeDialog(Audio127069.DIALOG_PROGRESS);
        player.resetTrackInfoState();

        player.trackInfoTitle = item.getTitle();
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
        player.trackInfoDescription = item.getDescription();

        player.refreshTrackInfoViews();
        player.showingTrackInfo = true;
        // The task is cancelled only after the views are refreshed and the flag is set, just
        // before the dialog is shown.
        player.cancelTrackInfoTask();
        player.showDialog(Audio127069.DIALOG_TRACK_INFO);
    }

}
