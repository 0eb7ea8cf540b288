/*
 * Keeps one mutable record per key, creating it on the first setter call for that key; the read
 * methods never add one. Record reads and writes lock the map, and writeTo holds that lock for the
 * whole serialization. The parcel form wraps the writeTo bytes in a single byte array, so a round
 * trip through an intent or a file uses the same layout. File names and paths come from the key
 * alone, whatever the map holds. Every state change goes through changeState, which calls the
 * listener only when the state really changes.
 */
package com.gardator.kicauperkututmaster;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * CacheStore kept in memory, keyed by source uri. Its entries travel in intents as a Parcelable and
 * are stored in files in the byte format of writeTo/readFrom; the listener does neither.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    /** Stands for "no cache"; AudioCacheService replaces it with a map of its own. */
    static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

    /**
     * Insertion order is kept, so writeTo emits records in the order their keys were first
     * touched, and readFrom rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {}

    /**
     * Not synchronized itself: the public callers already hold the lock, and readFrom calls it on
     * a map no other thread can see yet.
     */
    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) items.put(key, item = new CacheItem(key));
        return item;
    }

    /** Sets the state and tells the listener when it differs from the old one. */
    private void changeState(String key, CacheState state) {
        CacheItem item = entry(key);
        // Setting the same state again returns here, so the listener hears nothing.
        if (item.state == state) return;
        item.state = state;
        // Runs inside the caller's lock, so the listener is called while the map is locked.
        if (listener != null) listener.onStateChanged(key, state);
    }

    @Override
    public synchronized boolean contains(String key) {
        // True for any key a setter has touched, even one that was never cached.
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.cached;
    }

    /** The cache folder on external storage; it needs no Context. */
    @Override
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.gardator.kicauperkututmaster/cache").getPath();
    }

    /** Hex of the uri's name-based UUID, plus the extension of its last path segment. */
    @Override
    public String getFileName(String key) {
        String path = key.replaceAll("[?#].*", "");
        // A key with no slash gives -1 + 1 = 0, so the whole path is the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        // An extension is kept only when it is a dot followed by 1 to 8 letters or digits;
        // ".tar.gz" keeps ".gz", while "x.m3u8-live" keeps nothing.
        return UUID.nameUUIDFromBytes(key.getBytes()).toString().replace("-", "")
                + (ext.matches("\\.[A-Za-z0-9]{1,8}") ? ext : "");
    }

    @Override
    public String getPath(String key) {
        return new File(getDirectory(), getFileName(key)).getPath();
    }

    @Override
    public String getTempPath(String key) {
        return getPath(key) + ".tmp";
    }

    @Override
    public synchronized CacheState getState(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized void setListener(CacheListener l) {
        listener = l;
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gets the shared empty item and adds no record.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void setState(String key, CacheState state) {
        changeState(key, state);
    }

    @Override
    public synchronized void setCached(String key, boolean cached) {
        entry(key).cached = cached;
    }

    @Override
    public synchronized void setTempPath(String key, String path) {
        entry(key).tempPath = path;
    }

    @Override
    public synchronized void setProgress(String key, int progress, CacheState state) {
        entry(key).progress = progress;
        // Progress is stored before the state, so a listener that reads the item from
        // onStateChanged sees the new value.
        changeState(key, state);
    }

    @Override
    public synchronized void setProgress(String key, int percentage) {
        // This overload leaves the state alone and never calls the listener.
        entry(key).progress = percentage;
    }

    @Override
    public synchronized void setActive(String key, boolean active) {
        entry(key).active = active;
    }

    @Override
    public synchronized void setSeekPosition(String key, int ms) {
        entry(key).seekPosition = ms;
    }

    /** Writes the count, then per entry: key, state name, cached, progress, temp path, active, seek. */
    synchronized void writeTo(OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        // The count comes first so readFrom knows how many records follow. A count of zero or less
        // reads back as an empty map.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeUTF(item.key);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
            out.writeInt(item.progress);
            out.writeUTF(item.tempPath);
            out.writeBoolean(item.active);
            out.writeInt(item.seekPosition);
        }
        // Only flushes; the caller closes the stream.
        out.flush();
    }

    /** Reads what writeTo wrote; an unknown state name throws IllegalArgumentException. */
    static AudioCacheMap readFrom(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(is);
        AudioCacheMap map = new AudioCacheMap();
        for (int n = in.readInt(); n > 0; n--) {
            // A key repeated in the stream reuses the same record, so the later fields win.
            CacheItem item = map.entry(in.readUTF());
            item.state = CacheState.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            item.progress = in.readInt();
            item.tempPath = in.readUTF();
            item.active = in.readBoolean();
            item.seekPosition = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A byte array stream does not fail, and writeToParcel may not throw a checked
            // exception, so one is rethrown unchecked.
            writeTo(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                // An unknown state name passes through as IllegalArgumentException; only
                // IOException is wrapped.
                return readFrom(new ByteArrayInputStream(in.createByteArray()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
