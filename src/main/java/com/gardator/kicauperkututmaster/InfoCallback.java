package com.gardator.kicauperkututmaster;

/**
 * Told on the UI thread the tags of a track; null when the track could not be read.
 */
interface InfoCallback {

    void onInfo(TrackInfo info);

}
