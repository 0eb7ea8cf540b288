package com.gardator.kicauperkututmaster;

final class BlinkTaskAlt implements Runnable {
	final Audio127069 activity;
	
	BlinkTaskAlt(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void run() {
		if (activity.currentTimeView != null) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE; blinkVisible flips on every run.
			if (activity.blinkVisible)
				activity.currentTimeView.setVisibility(0);
			else
				activity.currentTimeView.setVisibility(4);
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
