package com.gardator.kicauperkututmaster;

/**
 * Told on the UI thread what a stream status lookup gave.
 */
interface TrackCallback {

    /** The server's status, or TrackResult.empty() when none could be read. */
    void onTrackResult(TrackResult result);

    /** The page that could not be read (null on an I/O failure) and the error code (-1, -2, -3). */
    void onError(String html, int errorCode);

}
