/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast carrying the file name, playlist id or status
 * name. Loading reads a stored playlist through PlaylistStorage and rejects it when it is older
 * than a maximum age. Expanding builds a new playlist from the current one plus four string-array
 * resources through PlaylistExpander, and can save the result afterwards. The loaded or expanded
 * playlist is kept in a static field that the package-level accessors read and set. Each step
 * writes an ErrorType status both to a field and to private SharedPreferences, so the static
 * helpers can query progress from any context, while a cancel request is caught on the main thread
 * in onStartCommand.
 */
package com.gardator.kicauperkututmaster;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio127069_PlaylistManager extends IntentService {

    /**
     * Names the private SharedPreferences file that holds the last status; readStatus and
     * updateStatus must use the same name for queries to see updates.
     */
    private static final String PREFS_KEY = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * Actions handled by onHandleIntent, except CANCEL, which takes effect in onStartCommand
     * before it reaches the worker queue.
     */
    public static final String ACTION_LOAD = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.CANCEL";

    /**
     * Cancellations, failed saves and expands, and a load with no file name go out as EVENT_ERROR;
     * a load that finds no usable playlist goes out as EVENT_PLAYLIST_NOT_LOADED instead.
     */
    public static final String EVENT_PLAYLIST_LOADED = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String EVENT_PLAYLIST_NOT_LOADED = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String EVENT_PLAYLIST_EXPANDED = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String EVENT_PLAYLIST_SAVED = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String EVENT_ERROR = "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_STATUS = "com.gardator.kicauperkututmaster.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.gardator.kicauperkututmaster.PlaylistManager.extra.FILENAME";
    /**
     * 24*60*60 gives 86,400 seconds; multiplying by 1000L gives 86,400,000 ms as a long.
     */
    private static final long DEFAULT_MAX_SAVE_AGE_MILLISECS = 24 * 60 * 60 * 1000L;       // 24 hours
    /**
     * Private, so a caller outside this class must spell out the key string to override the age;
     * without the extra, LOAD uses DEFAULT_MAX_SAVE_AGE_MILLISECS.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.gardator.kicauperkututmaster.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the string arrays passed to PlaylistExpander.addTracks during EXPAND; an
     * absent extra reads as 0.
     */
    public static final String EXTRA_FILES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When true, EXPAND saves the expanded playlist under the name in EXTRA_FILENAME.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.gardator.kicauperkututmaster.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.gardator.kicauperkututmaster.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread; status mirrors the persisted value and is what broadcastError reports.
     */
    private volatile ErrorType status = ErrorType.UNKNOWN;
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this service instance and is shared by every instance in
     * the process; LOAD and EXPAND replace it on success.
     */
    private static Playlist currentPlaylist;
    /**
     * Set only by a CANCEL request and never cleared, so every later LOAD or EXPAND handled by
     * this instance is treated as cancelled.
     */
    private volatile boolean cancelled;


    public Audio127069_PlaylistManager() {
        // The name is given to the IntentService worker thread.
        super("Audio127069_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads fileName through a fresh PlaylistStorage held in the storage field, so a cancel
     * arriving meanwhile can reach it, and returns the playlist only when it is fresh; otherwise
     * returns null with the outcome left in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist rtn = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                storage.load(this, fileName);

                // A cancelled load that throws nothing leaves the status at LOADING and returns
                // null; a failed one ends in ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long storedAge = now - storage.timestamp;
                    // A maxAgeMillisecs of 0 or less disables the check, and a timestamp in the
                    // future (negative age) counts as stale. With the default 86,400,000 and a
                    // file stored 25 hours earlier, storedAge is 90,000,000, so the result is
                    // STALE and null.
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
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND rather than ERROR_LOADING.
                updateStatus(ErrorType.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(ErrorType.ERROR_LOADING);
            }
        }
        return rtn;
    }

    /**
     * Reads the status persisted by any instance, so callers without a reference to the service
     * can check progress; UNKNOWN when nothing was stored yet. A stored string that isn't an
     * ErrorType name makes valueOf throw IllegalArgumentException.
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
     * A null list or a null or empty name skips the save and falls through to ERROR_SAVING.
     * Putting a new storage in the field while status is SAVING is what lets onDestroy leave a
     * running save alone.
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
                // Returning here skips the error path below, which is reached on invalid input or
                // an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(ErrorType.ERROR_SAVING);
        broadcastError(fileName, null);
    }


    /**
     * The field is set before the preference write, and broadcastError reads the field, so callers
     * must update the status before broadcasting an error. commit writes synchronously, so a
     * readStatus right after sees the new value.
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
     * Sends EVENT_ERROR with the current status name; the file name and playlist id are added only
     * when non-null.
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
     * These checks read the persisted status, not the field, so they reflect the last value any
     * instance wrote, even after the service has stopped.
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
        // A save in progress is left to finish; loads and expands still running or pending are
        // marked cancelled when the service is destroyed.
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
     * Runs on the single worker thread, one intent at a time in arrival order, so loads, expands
     * and saves never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                updateStatus(ErrorType.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_SAVE_AGE_MILLISECS);
                Playlist pl = null;

                // A missing or empty name fails at once; the file name extra is omitted when null.
                if ((fileName == null) || "".equals(fileName)) {
                    updateStatus(ErrorType.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    pl = loadPlaylist(fileName, maxAge);
                    // Cancellation wins over any result: the cancel flag, a cancelled storage job
                    // or an expander cancelled by an earlier request all give CANCELLED_LOADING,
                    // even when pl was loaded.
                    if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        updateStatus(ErrorType.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (pl != null) {
                            if (pl != null) {
                                Intent evIntent = new Intent();
                                evIntent.setAction(EVENT_PLAYLIST_LOADED);
                                evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast so receivers that
                                // call getCurrentPlaylist see the new list.
                                currentPlaylist = pl;
                                evIntent.putExtra(EXTRA_FILENAME, fileName);
                                sendBroadcast(evIntent);
                            }
                        } else {
                            Intent evIntent = new Intent();
                            evIntent.setAction(EVENT_PLAYLIST_NOT_LOADED);
                            evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // At this point the status is STALE, NOT_FOUND or ERROR_LOADING.
                            evIntent.putExtra(EXTRA_STATUS, status.name());
                            evIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(evIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion starts from currentPlaylist; with none loaded, everything below is
                // skipped and the last branch reports ERROR_EXPANDING without a playlist id.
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
                    // A null name passes this test, so save can be true with no name; savePlaylist
                    // then ends in ERROR_SAVING.
                    save = !"".equals(savedName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Trace of this branch: expander null and expanded null, with pl non-null and
                    // cancelled true, so none of the three branches below runs.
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
                                // All four ids must name string-array resources; an id left at 0
                                // makes getStringArray throw Resources.NotFoundException, which is
                                // not caught here.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The builder copies type, order, options and settings from the
                                // current playlist and adds the resource tracks; the expander
                                // stays in the field so a cancel can reach it during the build.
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
                // An expander cancelled during building overrides its result, so a non-null
                // expanded is dropped.
                if ((pl != null) && (expander != null) && expander.isCancelled()) {
                    updateStatus(ErrorType.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null) {
                    updateStatus(ErrorType.EXPANDED);
                    if (expanded != null) {
                        Intent evIntent = new Intent();
                        evIntent.setAction(EVENT_PLAYLIST_EXPANDED);
                        evIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting, for the same reason as in LOAD.
                        currentPlaylist = expanded;
                        evIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                        sendBroadcast(evIntent);
                    }
                    // Saving follows the EXPANDED broadcast, so the persisted status moves on to
                    // SAVING and then SAVED or ERROR_SAVING.
                    if (save)
                        savePlaylist(expanded, savedName);
                } else if ((pl == null) || !cancelled) {
                    // Reached only without a playlist or when not cancelled; a cancel with a
                    // playlist present was already reported above.
                    updateStatus(ErrorType.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null currentPlaylist or a missing name ends in ERROR_SAVING inside
                // savePlaylist.
                updateStatus(ErrorType.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the job the worker
     * is busy with instead of waiting behind it. The CANCEL intent is still passed to super and
     * queued, where onHandleIntent does nothing with it.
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
                // After stopSelf the service is destroyed, and onDestroy cancels any storage or
                // expander job still running or pending.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
