package com.gardator.kicauperkututmaster;

import android.os.SystemClock;

/**
 * Keeps the analytics session. No tracker is configured, so nothing is ever sent.
 */
final class AnalyticsHelper {
    /** Uptime in ms when the session started, 0 before init. */
    static long sessionStart;

    /** Starts the session once; later calls keep the first start time. */
    static void init() {
        if (sessionStart == 0) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }
}
