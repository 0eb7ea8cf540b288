package com.gardator.kicauperkututmaster;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (uri, read by its track type), what it is called, and the
 * tags known for it. Immutable, and passed between components as a Parcelable.
 */
public final class AudioItem implements Parcelable {

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    private final String uri;
    private final String title;
    private final String description;
    private final String artist;
    private final String album;
    private final String year;
    private final TrackType trackType;

    AudioItem(String uri, String title, String description, TrackType trackType) {
        this(uri, title, description, "", "", "", trackType);
    }

    AudioItem(String uri, String title, String description, String artist, String album, String year,
              TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = trackType;
    }

    /** The item that stands for no track; every getter gives "". */
    static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both name the same track. */
    static boolean areEqual(AudioItem a, AudioItem b) {
        return (a == b) || ((a != null) && a.isSameAs(b));
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return trackType;
    }

    boolean isAsset() {
        return trackType == TrackType.ASSET;
    }

    /** Only remote files can be kept in the audio cache; streams never end and assets are local. */
    boolean isCacheable() {
        return trackType == TrackType.URL;
    }

    /** A remote address means something to whoever the text is shared with; an asset name does not. */
    boolean shouldShareUri() {
        return (trackType == TrackType.URL) || (trackType == TrackType.STREAM);
    }

    /** Same track: the same address read the same way. */
    boolean isSameAs(AudioItem other) {
        return (other != null) && (trackType == other.trackType) && uri.equals(other.uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
                                 in.readString(), in.readString(), TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
