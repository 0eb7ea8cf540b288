package com.gardator.kicauperkututmaster;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/**
 * The artist, album and year tags of a track; each is "" when the track has none.
 */
final class TrackInfo {

    private final String artist;
    private final String album;
    private final String year;

    TrackInfo(String artist, String album, String year) {
        this.artist = (artist != null) ? artist : "";
        this.album = (album != null) ? album : "";
        this.year = (year != null) ? year : "";
    }

    /**
     * Reads the tags of an asset through its descriptor or, when fd is null, of the file at url.
     * Returns null when the track cannot be read. The descriptor is left open.
     */
    static TrackInfo read(AssetFileDescriptor fd, String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (fd != null) {
                retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getLength());
            } else {
                retriever.setDataSource(url, new HashMap<String, String>());
            }
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if ((year == null) || (year.length() == 0)) {
                // DATE is e.g. "20080131T000000.000Z": its first four digits are the year.
                String date = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
                year = ((date != null) && date.matches("\\d{4}.*")) ? date.substring(0, 4) : "";
            }
            return new TrackInfo(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), year);
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException (or another RuntimeException) for a
            // source it cannot open.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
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

}
