package com.gardator.kicauperkututmaster;

/**
 * Opens the info dialog without any lookup result: only title and path are set, and every other
 * field is blank.
 */
final class ShowTrackRunnable implements Runnable {
	final AudioItem item;
	final Audio127068 activity;
	
	ShowTrackRunnable(Audio127068 audio127068, AudioItem audioitem) {
		activity = audio127068;
		item = audioitem;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Audio127068.resetTrackInfo(activity);
		Audio127068.clearTrackInfoTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = item.getPath();
		Audio127068.populateTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
   }
}
