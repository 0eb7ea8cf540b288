/*
 * Saves a playlist's items, modes, settings and current index as one JSON object, and reads such a
 * file back into a new Playlist. Each instance runs one job, whose state moves from PENDING to
 * RUNNING and then to FINISHED or FAILED. The package-visible volatile state lets another thread
 * set CANCELLED, which load checks before it starts and before each item. A loading instance is
 * built with no playlist, then load is called, then toPlaylist, which returns null unless the load
 * finished.
 */
package com.gardator.kicauperkututmaster;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a Playlist as JSON in the app's files dir, with the time it was saved, and loads it back.
 * The playlist manager runs it on its worker thread and may cancel a load from another thread.
 */
public final class PlaylistStorage {

    /**
     * Volatile, so a CANCELLED written by another thread is seen by the item loop in load without
     * locking.
     */
    volatile JobState state = JobState.PENDING;
    /** When the playlist was saved, in milliseconds since the epoch. */
    long timestamp;
    /**
     * Null for a loading instance; save reads from it, so only a storage built with a playlist can
     * save.
     */
    private final Playlist playlist;
    /**
     * Kept after load so toPlaylist can read id, name, folder, owner and currentIndex, which load
     * itself does not parse.
     */
    private JSONObject json;
    private LoadMode type;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    /**
     * Filled by load in file order; a cancelled load leaves only the items read so far.
     */
    private final List<AudioItem> items = new ArrayList<AudioItem>();

    /** A storage to load into. */
    PlaylistStorage() {
        this(null);
    }

    /** A storage to save the given playlist. */
    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    boolean isPending() {
        return state == JobState.PENDING;
    }

    boolean isRunning() {
        return state == JobState.RUNNING;
    }

    boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    boolean hasFailed() {
        return state == JobState.FAILED;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException, unreadable JSON an IOException
     * (state FAILED); a cancel stops the load early.
     */
    void load(Context context, String fileName) throws IOException {
        // A job cancelled before it starts never opens the file and keeps the state CANCELLED.
        if (isCancelled()) {
            return;
        }
        state = JobState.RUNNING;
        try {
            // The whole file is read into memory before any parsing.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = context.openFileInput(fileName);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // These keys are required: a missing one makes getLong or getString throw
            // JSONException, and an unknown enum name makes valueOf throw
            // IllegalArgumentException; both are turned into an IOException below.
            timestamp = json.getLong("timestamp");
            type = LoadMode.valueOf(json.getString("type"));
            playOrder = PlayOrder.valueOf(json.getString("playOrder"));
            repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                // Returning here skips FINISHED, so toPlaylist keeps returning null for a
                // cancelled load.
                if (isCancelled()) {
                    return;
                }
                JSONObject item = array.getJSONObject(i);
                items.add(new AudioItem(item.getString("uri"), item.getString("title"),
                                        item.getString("description"), item.getString("artist"),
                                        item.getString("album"), item.getString("year"),
                                        TrackType.valueOf(item.getString("trackType"))));
            }
        } catch (IOException e) {
            state = JobState.FAILED;
            throw e;
        } catch (JSONException | IllegalArgumentException e) {
            state = JobState.FAILED;
            throw new IOException("Bad playlist file " + fileName, e);
        }
        // A cancel that arrives after the last item still wins, and the state stays CANCELLED.
        if (!isCancelled()) {
            state = JobState.FINISHED;
        }
    }

    /** Writes the playlist, stamped with the current time. */
    void save(Context context, String fileName) throws IOException {
        // Save does not check for a cancel; it always runs to FINISHED or FAILED.
        state = JobState.RUNNING;
        timestamp = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                array.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("artist", item.getArtist())
                    .put("album", item.getAlbum())
                    .put("year", item.getYear())
                    .put("trackType", item.getTrackType().name()));
            }
            Playlist.Settings settings = playlist.getSettings();
            JSONObject out = new JSONObject()
                .put("timestamp", timestamp)
                .put("id", playlist.getId())
                .put("name", playlist.getName())
                .put("type", playlist.getType().name())
                .put("playOrder", playlist.getPlayOrder().name())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("folder", settings.folder)
                .put("owner", settings.owner)
                .put("currentIndex", playlist.getCurrentIndex())
                .put("items", array);
            // MODE_PRIVATE replaces any earlier file of the same name.
            OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            state = JobState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = JobState.FAILED;
            throw new IOException("Cannot write playlist " + fileName, e);
        }
        state = JobState.FINISHED;
    }

    /** The loaded playlist, reading its assets through the context; null before a full load. */
    Playlist toPlaylist(Context context) {
        // Returns null while the job is pending or running, and after a cancelled or failed load.
        if (state != JobState.FINISHED) {
            return null;
        }
        // The optString calls with a null default make a missing folder or owner come back as
        // null.
        Playlist.Settings settings = new Playlist.Settings(json.optString("folder", null),
                                                           json.optString("owner", null), context.getAssets());
        Playlist loaded = new Playlist(json.optString("id"), json.optString("name"), type, playOrder,
                                       repeatMode, settings, items);
        // A file with no currentIndex gives -1.
        loaded.setCurrentIndex(json.optInt("currentIndex", -1));
        return loaded;
    }
}
