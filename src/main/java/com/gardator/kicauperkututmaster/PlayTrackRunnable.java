package com.gardator.kicauperkututmaster;

/**
 * Swaps dialog 3 for dialog 2 from a loaded result, then passes the item's id to setTrackTitle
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
		activity.removeDialog(3);
		Audio127069.showTrackInfo(activity, item, trackResult);
		Audio127069.populateTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio127069.setTrackTitle(activity, item.getId());
    }
}
