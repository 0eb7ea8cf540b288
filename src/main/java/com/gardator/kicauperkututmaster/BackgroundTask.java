package com.gardator.kicauperkututmaster;

import android.os.AsyncTask;

/**
 * A track lookup run off the UI thread; the screen keeps the running one so it can cancel it.
 */
abstract class BackgroundTask<P, R> extends AsyncTask<P, Void, R> {
}
