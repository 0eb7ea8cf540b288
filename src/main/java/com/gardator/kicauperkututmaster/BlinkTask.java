/*
 * Toggles the activity's current-time view between visible and invisible on each run to make it
 * blink, with the activity's blinkVisible field holding the phase between runs.
 */
package com.gardator.kicauperkututmaster;

import android.view.View;

final class BlinkTask implements Runnable {
    final Audio127069 activity;

    BlinkTask(Audio127069 audio127069) {
        activity = audio127069;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            // The flag flips after it is applied, so the next run shows the opposite state; a null
            // view leaves the flag unchanged.
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
