package com.gardator.kicauperkututmaster;

/** State of the playback service, sent by name in its STATE_CHANGED broadcast. */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}
