package com.gardator.kicauperkututmaster;

/** Type of a track, as named in the track types array. */
public enum TrackType {
    /** A file under the playlist folder of the assets. */
    ASSET,
    /** A remote audio file; it can be cached. */
    URL,
    /** A live stream. */
    STREAM,
    /** An .m3u or .pls list whose entries take its place when the playlist is expanded. */
    PLAYLIST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isLocal() {
        return this == ASSET;
    }

    /** Returns the type for a name such as "asset"; an unknown name throws IllegalArgumentException. */
    static TrackType fromName(String name) {
        return valueOf(name.trim().toUpperCase(java.util.Locale.US));
    }
}
