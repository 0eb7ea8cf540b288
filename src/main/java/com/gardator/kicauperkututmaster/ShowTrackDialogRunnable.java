/*
 * Shows the track-info dialog with only the item's own title and description, leaving artist,
 * album, year and shoutcast blank.
 */
package com.gardator.kicauperkututmaster;

final class ShowTrackDialogRunnable implements Runnable {

    final Audio127069 player;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio127069 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Clearing the dialog, the state and the task first means refreshTrackInfoViews sees only
        // the values set below.
        player.removeDialog(Audio127069.DIALOG_PROGRESS);
        player.resetTrackInfoState();
        player.cancelTrackInfoTask();

        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();

        player.refreshTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(Audio127069.DIALOG_TRACK_INFO);
    }

}
