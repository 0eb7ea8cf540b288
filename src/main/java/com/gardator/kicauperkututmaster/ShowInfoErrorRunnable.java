/*
 * Closes the progress dialog and shows a long toast saying the track info could not be fetched.
 */
package com.gardator.kicauperkututmaster;

import android.widget.Toast;

final class ShowInfoErrorRunnable implements Runnable {
	final Audio127069 activity;
	
	ShowInfoErrorRunnable(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(Audio127069.DIALOG_PROGRESS);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
