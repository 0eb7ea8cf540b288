package com.gardator.kicauperkututmaster;

/** What playback does at the end of a track. */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
