/*
 * Blinks the activity's current-time view: each run applies blinkVisible as the view's visibility
 * and then inverts the flag, so runs alternate.
 */
package com.gardator.kicauperkututmaster;

import android.view.View;

final class BlinkTaskAlt implements Runnable {
	final Audio127069 activity;
	
	BlinkTaskAlt(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void run() {
		// With no view the flag is not touched, so blinking resumes in the same phase once a view
		// exists.
		if (activity.currentTimeView != null) {
			// blinkVisible flips on every run.
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
