package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the action bar background of a kind of screen.
 */
final class AdLoader {

    /**
     * Returns the drawable resource named after the screen kind (e.g. "list"), or null when the
     * app ships none, so the theme's background stays.
     */
    Drawable load(Context context, String screenKind) {
        int id = context.getResources().getIdentifier(screenKind, "drawable", context.getPackageName());
        return (id != 0 ? context.getResources().getDrawable(id) : null);
    }
}
