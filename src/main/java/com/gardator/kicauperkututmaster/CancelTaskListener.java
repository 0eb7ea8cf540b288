/*
 * When the dialog is cancelled, stops any running track-info task, clears its state and removes
 * the progress dialog; with no task it does nothing.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio127069 activity;
	
	CancelTaskListener(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.cancelTrackInfoTask();
			activity.resetTrackInfoState();
			activity.removeDialog(Audio127069.DIALOG_PROGRESS);
		}
    }
}
