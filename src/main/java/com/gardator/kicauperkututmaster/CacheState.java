package com.gardator.kicauperkututmaster;

/**
 * State of one cache entry: its download progress and, once on disk, its playback.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, PAUSED, STOPPED, STREAMING
}
