package com.gardator.kicauperkututmaster;

/**
 * Swaps dialog 3 for dialog 2 from a loaded result, then passes the item's uri to setTrackTitle
 * once the dialog is shown.
 */
final class PlayTrackRunnable implements Runnable {
	final Audio127069 activity;
	final AudioItem item;
	final TrackResult trackResult;
	
	PlayTrackRunnable(Audio127069 audio127069, AudioItem audioitem, TrackResult trackresult) {
		activity = audio127069;
		item = audioitem;
		trackResult = trackresult;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audio127069.DIALOG_PROGRESS);
		activity.setTrackInfo(item, trackResult);
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(Audio127069.DIALOG_TRACK_INFO);
		activity.setTrackTitle(item.getUri());
    }
}
