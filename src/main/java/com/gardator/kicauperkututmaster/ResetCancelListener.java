/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the track-info
 * dialog counts as closed.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class ResetCancelListener implements DialogInterface.OnCancelListener {
	final Audio127069 activity;
	
	ResetCancelListener(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
    }
}
