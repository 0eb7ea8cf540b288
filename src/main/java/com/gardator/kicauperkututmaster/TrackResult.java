package com.gardator.kicauperkututmaster;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stream server's status as its /7.html page gives it.
 */
final class TrackResult {

    /** The page is e.g. "<html><body>3,1,9,500,2,128,Artist - Song</body></html>". */
    private static final Pattern STATUS_LINE =
            Pattern.compile("<body>(.*?)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Stands for no status; compared by identity. */
    private static final TrackResult EMPTY = new TrackResult(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    TrackResult(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = (songTitle != null) ? songTitle : "";
    }

    static TrackResult empty() {
        return EMPTY;
    }

    /**
     * Reads the status line CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
     * UNIQUELISTENERS,BITRATE,SONGTITLE of a /7.html page; the song title may hold commas.
     * Returns null when the page has no status line; throws IllegalArgumentException when the
     * line has too few fields or a field that is not a number.
     */
    static TrackResult parse(String page) {
        Matcher matcher = STATUS_LINE.matcher(page);
        if (!matcher.find()) {
            return null;
        }
        String[] fields = matcher.group(1).trim().split(",", 7);
        if (fields.length != 7) {
            throw new IllegalArgumentException("status line with " + fields.length + " fields");
        }
        int[] numbers = new int[6];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Integer.parseInt(fields[i].trim());
        }
        return new TrackResult(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
                numbers[5], fields[6]);
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /** 1 when the stream is online, 0 when it is offline. */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    String getSongTitle() {
        return songTitle;
    }

}
