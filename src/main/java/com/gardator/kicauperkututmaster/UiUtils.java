package com.gardator.kicauperkututmaster;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar, theme and menu helpers shared by the screens. A theme index is the theme's style
 * resource id.
 */
final class UiUtils {

    /** The theme the manifest gives the activity, or the application's theme when it has none. */
    static int getThemeIndex(Audio127069 activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    /** Applies the theme to the activity and puts the app's title on the action bar. */
    static void applyTheme(Audio127069 activity, ActionBar actionBar, int themeIndex) {
        if (themeIndex != 0) {
            activity.setTheme(themeIndex);
        }
        actionBar.setTitle(getAppTitle(activity, themeIndex));
    }

    /** The app's label; every theme shows the same one. */
    static String getAppTitle(Audio127069 activity, int themeIndex) {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    /**
     * Home-as-up on the root screen is false. A null background keeps the one of the theme.
     */
    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, Drawable background) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /** On each start the bar shows the title again, in case something hid the bar or title. */
    static void updateActionBar(ActionBar actionBar, int themeIndex) {
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            if (!actionBar.isShowing()) {
                actionBar.show();
            }
        }
    }

    /** Handles the items of default_options_menu: About opens the about dialog (id 0). */
    static boolean handleMenuItem(Audio127069 activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(Audio127069.DIALOG_ABOUT);
            return true;
        }
        return false;
    }
}
