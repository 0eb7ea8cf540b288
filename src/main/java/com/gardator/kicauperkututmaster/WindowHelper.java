package com.gardator.kicauperkututmaster;

import android.graphics.PixelFormat;

/**
 * Window settings of the screen.
 */
final class WindowHelper {

    /** Uses a 32-bit window, so the half-transparent frosting is drawn without banding. */
    static void apply(Audio127069 activity) {
        activity.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
