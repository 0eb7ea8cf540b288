package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist from track arrays, putting the entries of each .m3u/.pls list entry in its
 * place. Also a job: the playlist manager can cancel a build running on its worker thread.
 */
public final class PlaylistExpander {

    private static final Pattern PLS_LINE = Pattern.compile("(?i)(File|Title)(\\d+)=(.*)");
    private static final int TIMEOUT_MILLISECS = 15000;

    private final Context context;
    private final String id;
    private final String name;
    private String folder;
    private String owner;
    private LoadMode loadMode = LoadMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private Playlist.Settings settings;
    /** Rows of file, title, description and type name. */
    private final List<String[]> tracks = new ArrayList<String[]>();
    private volatile JobState state = JobState.PENDING;

    /** A builder for the screen; the id and name come from owner and folder. */
    PlaylistExpander(Context context) {
        this.context = context.getApplicationContext();
        this.id = null;
        this.name = null;
    }

    /** A builder for the playlist manager, which re-expands a known playlist. */
    PlaylistExpander(String id, String name) {
        this.context = null;
        this.id = id;
        this.name = name;
    }

    PlaylistExpander setPath(String folder) {
        this.folder = folder;
        return this;
    }

    /** Adds the tracks of four string arrays, read from the context's resources. */
    PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId,
                               int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                         res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            tracks.add(new String[] {files[i], titles[i], descriptions[i], types[i]});
        }
        return this;
    }

    PlaylistExpander setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistExpander setType(LoadMode loadMode) {
        return setLoadMode(loadMode);
    }

    PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistExpander setOrder(PlayOrder playOrder) {
        return setPlayOrder(playOrder);
    }

    PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander setOptions(RepeatMode repeatMode) {
        return setRepeatMode(repeatMode);
    }

    PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    /** Folder, owner and assets of an existing playlist; they replace setPath and setOwner. */
    PlaylistExpander setSettings(Playlist.Settings settings) {
        this.settings = settings;
        return this;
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

    synchronized void cancel() {
        state = JobState.CANCELLED;
    }

    /** Moves to the given state unless the job was cancelled; false when it was. */
    private synchronized boolean moveTo(JobState next) {
        if (state == JobState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    /**
     * Builds the playlist, reading every list entry. Returns null when the job is cancelled or a
     * list cannot be read (state FAILED).
     */
    Playlist build() {
        synchronized (Playlist.LOCK) {
            if (!moveTo(JobState.RUNNING)) {
                return null;
            }
            Playlist.Settings s = (settings != null) ? settings
                : new Playlist.Settings(folder, owner, context.getAssets());
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (String[] track : tracks) {
                if (isCancelled()) {
                    return null;
                }
                if (track[0].length() == 0) {
                    continue;
                }
                TrackType type = TrackType.fromName(track[3]);
                if (type != TrackType.PLAYLIST) {
                    items.add(new AudioItem(track[0], track[1], track[2], type));
                    continue;
                }
                try {
                    expand(s, track, items);
                } catch (IOException e) {
                    e.printStackTrace();
                    moveTo(JobState.FAILED);
                    return null;
                }
            }
            Playlist playlist = new Playlist((id != null) ? id : s.owner + "/" + s.folder,
                                             (name != null) ? name : s.folder.substring(s.folder.lastIndexOf('/') + 1),
                                             loadMode, playOrder, repeatMode, s, items);
            return moveTo(JobState.FINISHED) ? playlist : null;
        }
    }

    /** Adds the entries of the list named by track, with the list entry's description. */
    private static void expand(Playlist.Settings s, String[] track, List<AudioItem> items) throws IOException {
        String file = track[0];
        boolean remote = file.startsWith("http://") || file.startsWith("https://");
        URL base = null;
        List<String[]> entries;
        if (remote) {
            HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLISECS);
            connection.setReadTimeout(TIMEOUT_MILLISECS);
            try {
                entries = readList(connection.getInputStream());
                base = connection.getURL();
            } finally {
                connection.disconnect();
            }
        } else {
            entries = readList(s.assets.open(s.folder + "/" + file));
        }
        // Relative asset entries are relative to the list's own folder inside the playlist folder.
        String assetDir = file.substring(0, file.lastIndexOf('/') + 1);
        for (String[] entry : entries) {
            String uri = entry[0];
            String title = (entry[1] != null) && (entry[1].length() > 0) ? entry[1] : track[1];
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                items.add(new AudioItem(uri, title, track[2], TrackType.URL));
            } else if (remote) {
                items.add(new AudioItem(new URL(base, uri).toString(), title, track[2], TrackType.URL));
            } else {
                items.add(new AudioItem(assetDir + uri, title, track[2], TrackType.ASSET));
            }
        }
    }

    /**
     * Reads an .m3u list (entries with optional #EXTINF:-1,Title lines) or a .pls list (starting
     * with [playlist], FileN= and TitleN= keys) into rows of entry and title (null if none).
     */
    static List<String[]> readList(InputStream in) throws IOException {
        List<String[]> entries = new ArrayList<String[]>();
        Map<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            boolean pls = false;
            String title = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.equalsIgnoreCase("[playlist]")) {
                    pls = true;
                } else if (pls) {
                    Matcher m = PLS_LINE.matcher(line);
                    if (m.matches()) {
                        Integer n = Integer.valueOf(m.group(2));
                        if (!numbered.containsKey(n)) {
                            numbered.put(n, new String[2]);
                        }
                        numbered.get(n)[m.group(1).equalsIgnoreCase("File") ? 0 : 1] = m.group(3).trim();
                    }
                } else if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    title = (comma >= 0) ? line.substring(comma + 1).trim() : null;
                } else if ((line.length() > 0) && !line.startsWith("#")) {
                    entries.add(new String[] {line, title});
                    title = null;
                }
            }
        } finally {
            reader.close();
        }
        for (String[] entry : numbered.values()) {
            if ((entry[0] != null) && (entry[0].length() > 0)) {
                entries.add(entry);
            }
        }
        return entries;
    }
}
