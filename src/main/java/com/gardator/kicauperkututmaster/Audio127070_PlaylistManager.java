/*
 * Handles playlist load, expand and save requests on the IntentService worker thread, one intent
 * at a time, and announces each outcome by broadcast with the file name, playlist id or status
 * name. A load reads a stored playlist through PlaylistStorage and refuses it when older than a
 * maximum age. An expand builds a new playlist from the current one and four string-array
 * resources with PlaylistExpander, optionally saving it. The resulting playlist lives in a static
 * field reached through package-level accessors. Every step records an ErrorType status in a field
 * and in private SharedPreferences for the static query helpers, and cancel requests are
 * intercepted on the main thread in onStartCommand.
 */
package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio127070_PlaylistManager extends IntentService {

    /**
     * Name of the private SharedPreferences file holding the last status; readStatus and
     * updateStatus depend on using the same name.
     */
    private static final String PREFS_KEY = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * onHandleIntent acts on these, except CANCEL, which onStartCommand applies before the intent
     * is queued for the worker.
     */
    public static final String ACTION_LOAD = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.action.CANCEL";

    /**
     * Cancellations, failed saves and expands, and a load without a file name are sent as
     * EVENT_ERROR; a load that yields no usable playlist is sent as EVENT_PLAYLIST_NOT_LOADED.
     */
    public static final String EVENT_PLAYLIST_LOADED = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String EVENT_PLAYLIST_NOT_LOADED = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String EVENT_PLAYLIST_EXPANDED = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String EVENT_PLAYLIST_SAVED = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EVENT_ERROR = "com.gardator.kicauperkututmaster.Audio127070.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.gardator.kicauperkututmaster.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.gardator.kicauperkututmaster.PlaylistManager.extra.FILENAME";
    /**
     * 24*60*60 is 86,400 seconds; times 1000L this becomes 86,400,000 ms in long arithmetic.
     */
    private static final long DEFAULT_MAX_SAVE_AGE_MILLISECS = 24 * 60 * 60 * 1000L;       // 24 hours
    /**
     * Being private, callers elsewhere must write out the key string to change the age; LOAD falls
     * back to DEFAULT_MAX_SAVE_AGE_MILLISECS when the extra is absent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.gardator.kicauperkututmaster.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * String-array resource ids handed to PlaylistExpander.addTracks during EXPAND; each reads as
     * 0 when missing.
     */
    public static final String EXTRA_FILES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * If true, EXPAND stores the expanded playlist under the EXTRA_FILENAME name.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gardator.kicauperkututmaster.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile since the worker thread writes them and onStartCommand and onDestroy read them on
     * the main thread; status mirrors the persisted value and feeds broadcastError.
     */
    private volatile ErrorType status = ErrorType.UNKNOWN;
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Static, so it survives this instance and is shared by all instances in the process;
     * successful LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Only a CANCEL request sets it and nothing clears it, so every LOAD or EXPAND this instance
     * handles afterwards counts as cancelled.
     */
    private volatile boolean cancelled;


    public Audio127070_PlaylistManager() {
        // Used as the name of the IntentService worker thread.
        super("Audio127070_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Keeps the new PlaylistStorage in the storage field so a concurrent cancel can reach it, and
     * returns a playlist only when it is fresh; any other outcome returns null and is recorded in
     * status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist rtn = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Reading the clock before the load measures the age from the start of loading.
                long now = System.currentTimeMillis();
                storage.load(this, fileName);

                // When the load is cancelled without throwing, the status stays LOADING and null
                // is returned; a failed one ends in ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long storedAge = now - storage.timestamp;
                    // Zero or negative maxAgeMillisecs turns the check off, and a future timestamp
                    // gives a negative age that counts as stale. For example, with 86,400,000 and
                    // a file saved 30 hours ago, storedAge is 108,000,000, so the status is STALE
                    // and null is returned.
                    if ((maxAgeMillisecs > 0) && ((storedAge < 0) || (storedAge > maxAgeMillisecs))) {
                        updateStatus(ErrorType.STALE);
                    } else {
                        rtn = storage.toPlaylist(this);
                        updateStatus(ErrorType.FRESH);
                    }
                } else if (storage.hasFailed()) {
                    updateStatus(ErrorType.ERROR_LOADING);
                }
            } catch (FileNotFoundException fe) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than ERROR_LOADING.
                updateStatus(ErrorType.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(ErrorType.ERROR_LOADING);
            }
        }
        return rtn;
    }

    /**
     * Reads the persisted status written by any instance, letting callers without a service
     * reference check progress; returns UNKNOWN if nothing was stored. valueOf throws
     * IllegalArgumentException if the stored string is not an ErrorType name.
     */
    static ErrorType readStatus(ContextWrapper ctx) {
        ErrorType rtn = ErrorType.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(PREFS_STATUS_KEY))
            rtn = ErrorType.valueOf(prefs.getString(PREFS_STATUS_KEY, ErrorType.UNKNOWN.name()));
        return rtn;
    }

    static void setCurrentPlaylist(Playlist list) {
        currentPlaylist = list;
    }


    /**
     * With a null list or a null or empty name the save is skipped and the method ends in
     * ERROR_SAVING. The new storage set here, while status is SAVING, is the one onDestroy leaves
     * running.
     */
    private void savePlaylist(Playlist list, String fileName) {
        if ((list != null) && (fileName != null) && !"".equals(fileName)) {
            updateStatus(ErrorType.SAVING);
            storage = new PlaylistStorage(list);
            if (storage == null)
                return;
            try {
                storage.save(this, fileName);
                updateStatus(ErrorType.SAVED);
                // Broadcast event
                Intent evIntent = new Intent();
                evIntent.setAction(EVENT_PLAYLIST_SAVED);
                evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                evIntent.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(evIntent);
                // The return keeps a successful save out of the error path, which handles bad
                // input and IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(ErrorType.ERROR_SAVING);
        broadcastError(fileName, null);
    }


    /**
     * The field changes first and broadcastError reads the field, so status must be updated before
     * an error is broadcast. commit is synchronous, so readStatus immediately afterwards returns
     * the new value.
     */
    private void updateStatus(ErrorType value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS_KEY, value.name());
                editor.commit();
            }
        }
    }


    /**
     * Broadcasts EVENT_ERROR with the current status name, adding the file name and playlist id
     * only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent evIntent = new Intent();
        evIntent.setAction(EVENT_ERROR);
        evIntent.addCategory(Intent.CATEGORY_DEFAULT);
        evIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            evIntent.putExtra(EXTRA_FILENAME, fileName);
        if (playlistId != null)
            evIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(evIntent);
    }


    /**
     * Based on the persisted status rather than the field, so the answer reflects whatever any
     * instance wrote last, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == ErrorType.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        ErrorType status = readStatus(ctx);
        return ((status == ErrorType.LOADING) || (status == ErrorType.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        ErrorType status = readStatus(ctx);
        return ((status == ErrorType.SAVING) || (status == ErrorType.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // A running save is allowed to finish; pending or running loads and expands are cancelled
        // as the service is destroyed.
        if (status != ErrorType.SAVING) {
            if ((storage != null) && (storage.isRunning() || storage.isPending()))
                storage.state = JobState.CANCELLED;
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * Called on the single worker thread, one intent at a time in arrival order, so loads, expands
     * and saves never run concurrently within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisting LOADING up front keeps isLoadingOrExpanding true for the whole load.
                updateStatus(ErrorType.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_SAVE_AGE_MILLISECS);
                Playlist pl = null;

                // A null or empty name fails immediately, and a null name leaves the file name
                // extra out.
                if ((fileName == null) || "".equals(fileName)) {
                    updateStatus(ErrorType.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    pl = loadPlaylist(fileName, maxAge);
                    // Any cancellation beats the result: the flag, a cancelled storage job or an
                    // expander cancelled by an earlier request all lead to CANCELLED_LOADING, even
                    // if pl is non-null.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        updateStatus(ErrorType.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (pl != null) {
                            if (pl != null) {
                                Intent evIntent = new Intent();
                                evIntent.setAction(EVENT_PLAYLIST_LOADED);
                                evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before broadcasting so a receiver calling
                                // getCurrentPlaylist sees the new playlist.
                                currentPlaylist = pl;
                                evIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(evIntent);
                            }
                        } else {
                            Intent evIntent = new Intent();
                            evIntent.setAction(EVENT_PLAYLIST_NOT_LOADED);
                            evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING.
                            evIntent.putExtra(EXTRA_STATUS, status.name());
                            evIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(evIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Works from currentPlaylist; if none is loaded the block below is skipped and the
                // last branch sends ERROR_EXPANDING with no playlist id.
                updateStatus(ErrorType.EXPANDING);
                Playlist pl = currentPlaylist;
                Playlist expanded = null;
                String playlistId = null;
                int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
                String savedName = null;
                boolean save = false;

                if (pl != null) {
                    playlistId = pl.getId();
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    savedName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null name also passes this test, so save may be true without a name, and
                    // savePlaylist then reports ERROR_SAVING.
                    save = !"".equals(savedName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // In this branch expander and expanded end up null while pl is non-null and
                    // cancelled is true, so none of the branches after the block runs.
                    if (cancelled) {
                        updateStatus(ErrorType.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        // An earlier, cancelled expander must not report this cancel again below.
                        expander = null;
                    } else if (pl != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(pl.getId(), pl.getName());
                            if (expander != null) {
                                // Every id must refer to a string-array resource; an id of 0 makes
                                // getStringArray throw Resources.NotFoundException, which nothing
                                // here catches.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Copies type, order, options and settings from the current
                                // playlist, adds the resource tracks and builds; the expander
                                // stays in the field so a cancel can reach it mid-build.
                                expanded = expander
                                    .setType(pl.getType())
                                    .setOrder(pl.getOrder())
                                    .setOptions(pl.getOptions())
                                    .setSettings(pl.getSettings())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build()
                                    ;
                            }
                        }
                    }
                }
                // A cancel that hit the expander during building discards its result even when
                // expanded is non-null.
                if ((pl != null) && (expander != null) && expander.isCancelled()) {
                    updateStatus(ErrorType.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    updateStatus(ErrorType.EXPANDED);
                    if (expanded != null) {
                        Intent evIntent = new Intent();
                        evIntent.setAction(EVENT_PLAYLIST_EXPANDED);
                        evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast, as in LOAD.
                        currentPlaylist = expanded;
                        evIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                        sendBroadcast(evIntent);
                    }
                    // The save runs after the EXPANDED broadcast, moving the persisted status to
                    // SAVING and then SAVED or ERROR_SAVING.
                    if (save)
                        savePlaylist(expanded, savedName);
                } else if ((pl == null) || !cancelled) {
                    // Runs only with no playlist or with no cancel; a cancel with a playlist was
                    // already reported above.
                    updateStatus(ErrorType.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // If currentPlaylist is null or the name is missing, savePlaylist ends in
                // ERROR_SAVING.
                updateStatus(ErrorType.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Executes on the main thread ahead of the queue, so a cancel affects the job currently on the
     * worker rather than waiting for it to finish. super still queues the CANCEL intent, which
     * onHandleIntent then ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null)
                    storage.state = JobState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping leads to onDestroy, which cancels any storage or expander job still
                // running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
