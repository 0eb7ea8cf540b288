/*
 * When a track-info result arrives, closes the progress dialog, fills the activity's track-info
 * fields from the item and the result, and opens the info dialog.
 */
package com.gardator.kicauperkututmaster;

final class InfoLoadedCallback implements InfoCallback {
	final Audio127069 activity;
	final AudioItem item;
	
	InfoLoadedCallback(Audio127069 activity1, AudioItem audioitem) {
		activity = activity1;
		item = audioitem;
	}
	
	@Override
	public final void onInfo(TrackInfo trackinfo) {
		activity.removeDialog(Audio127069.DIALOG_PROGRESS);
		activity.resetTrackInfoState();
		activity.trackInfoTitle = item.getTitle();
		// A null result still opens the dialog with artist, album and year blank; the title and
		// description come from the item either way.
		if (trackinfo != null) {
			activity.trackInfoArtist = trackinfo.getArtist();
			activity.trackInfoAlbum = trackinfo.getAlbum();
			activity.trackInfoYear = trackinfo.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.cancelTrackInfoTask();
		activity.showDialog(Audio127069.DIALOG_TRACK_INFO);
    }
}
