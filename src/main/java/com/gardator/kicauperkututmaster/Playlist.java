package com.gardator.kicauperkututmaster;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen with a cursor on the current one. The cursor moves in play order (in
 * sequence or through a shuffled order of its own) and follows the repeat mode at a track's end.
 * Two playlists built for the same owner and folder have the same id and so match.
 */
public final class Playlist {

    /** Held while a playlist is built, so sync() waits for a build on another thread. */
    static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    /** Where the tracks come from: the assets folder, the screen that owns the list, the assets. */
    static final class Settings {
        final String folder;
        final String owner;
        final AssetManager assets;

        Settings(String folder, String owner, AssetManager assets) {
            this.folder = folder;
            this.owner = owner;
            this.assets = assets;
        }
    }

    private final String id;
    private final String name;
    private final LoadMode type;
    private final Settings settings;
    private final List<AudioItem> items;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    /** order[k] is the index of the k-th track to play. */
    private int[] order;
    private int currentIndex = -1;
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String name, LoadMode type, PlayOrder playOrder, RepeatMode repeatMode,
             Settings settings, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.settings = settings;
        this.items = new ArrayList<AudioItem>(items);
        this.repeatMode = repeatMode;
        this.order = new int[this.items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        setPlayOrder(playOrder);
    }

    /** Waits until no playlist is being built on another thread. */
    static void sync() {
        synchronized (LOCK) {
        }
    }

    /** True when the track arrays hold a list entry, which the playlist manager has to expand. */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if ((TrackType.fromName(types[i]) == TrackType.PLAYLIST) && (files[i].length() > 0)) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    LoadMode getType() {
        return type;
    }

    PlayOrder getOrder() {
        return playOrder;
    }

    RepeatMode getOptions() {
        return repeatMode;
    }

    Settings getSettings() {
        return settings;
    }

    String getFolder() {
        return settings.folder;
    }

    AssetManager getAssets() {
        return settings.assets;
    }

    int size() {
        return items.size();
    }

    /** The track at index, or null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The key of the track at index in the audio cache: its address. */
    String getTrackKey(int index) {
        AudioItem item = getItem(index);
        return (item != null) ? item.getUri() : null;
    }

    boolean isValidIndex(int index) {
        return (index >= 0) && (index < items.size());
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlaybackState getState() {
        return state;
    }

    void setState(PlaybackState state) {
        this.state = state;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** SEQUENTIAL puts the order back in sequence; SHUFFLE shuffles an order still in sequence. */
    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        if (playOrder == PlayOrder.SEQUENTIAL) {
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
        } else if (isInSequence()) {
            shuffle();
        }
    }

    /** Draws a new random order; the current track stays current. */
    void shuffle() {
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            shuffled.add(Integer.valueOf(i));
        }
        Collections.shuffle(shuffled, RANDOM);
        for (int i = 0; i < order.length; i++) {
            order[i] = shuffled.get(i).intValue();
        }
    }

    boolean hasSameOrder(Playlist other) {
        return (other != null) && Arrays.equals(order, other.order);
    }

    /**
     * Moves to the next track in play order. At the end of a track (AUTOMATIC) ONE_TRACK stays on
     * it, and after the last one OFF stops there (returns false) while ALL_TRACKS starts over; a user
     * step (MANUAL) always goes on, from the last track to the first.
     */
    boolean next(TrackAdvance advance) {
        if (items.isEmpty()) {
            return false;
        }
        if ((advance == TrackAdvance.AUTOMATIC) && (repeatMode == RepeatMode.ONE_TRACK) && (currentIndex != -1)) {
            return true;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= order.length) {
            if ((advance == TrackAdvance.AUTOMATIC) && (repeatMode == RepeatMode.OFF)) {
                return false;
            }
            position = 0;
        }
        currentIndex = order[position];
        return true;
    }

    /** Moves to the previous track in play order, from the first to the last. */
    boolean previous() {
        if (items.isEmpty()) {
            return false;
        }
        int position = positionOf(currentIndex) - 1;
        currentIndex = order[position < 0 ? order.length - 1 : position];
        return true;
    }

    /** Same playlist: the same owner and folder, whatever its tracks. */
    boolean matches(Playlist other) {
        return (other != null) && id.equals(other.id);
    }

    /** Same playlist holding the same tracks in the same places. */
    boolean isSameAs(Playlist other) {
        if (!matches(other) || (other.items.size() != items.size())) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    private int positionOf(int index) {
        for (int k = 0; k < order.length; k++) {
            if (order[k] == index) {
                return k;
            }
        }
        return -1;
    }

    private boolean isInSequence() {
        for (int i = 0; i < order.length; i++) {
            if (order[i] != i) {
                return false;
            }
        }
        return true;
    }
}
