package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.content.Intent;

/**
 * The share item's provider; the menu names this class as its action provider.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    /** Sets the file that keeps the share history, e.g. "share_history.xml". */
    public void a(String historyFileName) {
        setShareHistoryFileName(historyFileName);
    }

    /** Sets the intent offered to the share targets. */
    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
