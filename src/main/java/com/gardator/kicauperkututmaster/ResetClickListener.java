/*
 * On any dialog button click, whatever its index, marks the track-info dialog as no longer showing
 * on the activity.
 */
package com.gardator.kicauperkututmaster;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
	final Audio127069 activity;
	
	ResetClickListener(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
    }
}
