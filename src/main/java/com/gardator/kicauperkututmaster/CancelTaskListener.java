package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

/**
 * Cancelling interrupts a running track info task, clears its state and closes dialog 3. With no
 * task, cancelling does nothing.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio127068 activity;
	
	CancelTaskListener(Audio127068 audio127068) {
		activity = audio127068;
	}
	
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio127068.clearTrackInfoTask(activity);
			Audio127068.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
    }
}
