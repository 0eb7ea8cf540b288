/*
 * Scrolls the given view to the activity's saved vertical offset trackInfoScrollY, with the
 * horizontal position fixed at 0.
 */
package com.gardator.kicauperkututmaster;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio127069 activity;
	final ScrollView view;
	
	ScrollRunnable(Audio127069 audio127069, ScrollView scrollview) {
		activity = audio127069;
		view = scrollview;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
    }
}
