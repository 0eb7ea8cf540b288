package com.gardator.kicauperkututmaster;

/**
 * Opens the info dialog without any lookup result: only title and description are set; every other
 * field is blank.
 */
final class ShowTrackRunnable implements Runnable {
	final AudioItem item;
	final Audio127069 activity;
	
	ShowTrackRunnable(Audio127069 audio127069, AudioItem audioitem) {
		activity = audio127069;
		item = audioitem;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(Audio127069.DIALOG_PROGRESS);
		activity.resetTrackInfoState();
		activity.cancelTrackInfoTask();
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio127069.DIALOG_TRACK_INFO);
   }
}
