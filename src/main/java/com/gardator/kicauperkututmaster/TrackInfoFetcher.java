package com.gardator.kicauperkututmaster;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a SHOUTcast server's status page (/7.html) off the UI thread. The callback gets the
 * result, or an error followed by TrackResult.empty(); nothing when the task is cancelled.
 */
final class TrackInfoFetcher extends BackgroundTask<String, TrackResult> {

    /** The page has no status line. */
    static final int ERROR_NO_STATUS = -1;
    /** The page could not be fetched. */
    static final int ERROR_IO = -2;
    /** The status line has the wrong number of fields or a bad number. */
    static final int ERROR_BAD_STATUS = -3;

    private static final int TIMEOUT_MS = 5000;
    /** A status page is a few hundred characters; reading stops here on anything else. */
    private static final int MAX_PAGE_CHARS = 16384;

    private final TrackCallback callback;
    // Written by doInBackground, read by onPostExecute when no result came back.
    private String page;
    private int errorCode;

    TrackInfoFetcher(TrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackResult doInBackground(String... uris) {
        try {
            page = fetch(uris[0]);
            TrackResult result = TrackResult.parse(page);
            if (result == null) {
                errorCode = ERROR_NO_STATUS;
            }
            return result;
        } catch (IOException e) {
            errorCode = ERROR_IO;
        } catch (IllegalArgumentException e) {
            errorCode = ERROR_BAD_STATUS;
        }
        return null;
    }

    @Override
    protected void onPostExecute(TrackResult result) {
        if (result == null) {
            callback.onError(page, errorCode);
            result = TrackResult.empty();
        }
        callback.onTrackResult(result);
    }

    /**
     * Reads the status page of the stream's server, e.g. http://host:8000/7.html for
     * http://host:8000/;stream.mp3.
     */
    static String fetch(String streamUri) throws IOException {
        URL stream = new URL(streamUri);
        HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(),
                stream.getHost(), stream.getPort(), "/7.html").openConnection();
        // SHOUTcast v1 answers the status page only to browsers.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try (Reader reader =
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[1024];
            int count;
            while ((text.length() < MAX_PAGE_CHARS) && ((count = reader.read(buffer)) != -1)) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } finally {
            connection.disconnect();
        }
    }

}
