/*
 * Runs an Android service that holds a map of audio entries keyed by source URI, answers
 * CacheStore queries by forwarding them to that map, and drives downloads, deletions and
 * persistence of the map through other services. Start intents pick the work: SAVE_CACHE and
 * LOAD_CACHE hand the map to AudioCacheSaver or ask AudioCacheLoader for one, while DOWNLOAD and
 * DELETE go to FileDownloader or a FileDeleteTask. Three receivers registered in onCreate take the
 * progress broadcasts of those services, update entry states or swap in a loaded map, and
 * re-announce results as AudioCache broadcasts. The pending, loading and saving fields, shared
 * with the receivers, order persistence so the map loaded last is saved back before another file
 * is loaded and when the service is destroyed.
 */
package com.gardator.kicauperkututmaster;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	private final Handler handler = new Handler();

	/**
	 * The working map, replaced whole when a load completes and set to null in onDestroy, which is
	 * why every forwarding method below checks it for null.
	 */
	CacheStore cache = new AudioCacheMap();

	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	CacheListener listener;

	/**
	 * pendingSaveFile names the file the current map was loaded from and is the target saved back
	 * before a different load or on destroy; pendingLoadFile holds a load that must wait for that
	 * save. An empty string means none.
	 */
	String pendingSaveFile = "", pendingLoadFile = "";
	/**
	 * loadingFile and savingFile name the request in flight. They make a second request for the
	 * same file return early, and let the receivers ignore results for other files. They are
	 * emptied on completion, cancel, error, onCreate and onDestroy.
	 */
	boolean loading, saving;
	String loadingFile, savingFile;

	/**
	 * The flags overload exists from API 33; RECEIVER_NOT_EXPORTED keeps these receivers from
	 * getting broadcasts sent by other apps. Older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	private void saveCache(String filename) {
		// Returns early for an empty name, a destroyed service or a save of the same file already
		// in flight. Between saves savingFile is empty, so any non-empty name passes that last
		// check.
		if (filename == null || filename.length() <= 0 || cache == null || filename.equals(savingFile)) return;

		Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
		// The whole map travels to AudioCacheSaver as a Parcelable extra. The cast holds because
		// every non-null value assigned to cache in this class is an AudioCacheMap.
		intent.putExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);

		// Set before the saver starts, so a repeated call for the same file returns early until
		// AudioCacheSaverReceiver clears it. pendingSaveFile is left untouched, so the same file
		// is saved again on the next switch or on destroy.
		saving = true;
		savingFile = filename;

		startService(intent);
	}

	final void loadCache(String filename) {
		if (filename == null || filename.length() <= 0 || cache == null || filename.equals(loadingFile)) return;

		Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
		intent.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);

		loading = true;
		loadingFile = filename;

		startService(intent);

		// A load queued through queueLoad is now running, so it is no longer pending.
		if (filename.equals(pendingLoadFile)) pendingLoadFile = "";
	}

	/**
	 * Loads filename, first saving the map back to its source file when that differs. Example:
	 * with pendingSaveFile "a.dat", queueLoad("b.dat") stores "b.dat" as pending and saves
	 * "a.dat"; when AudioCacheSaver reports SAVED, CANCELLED or ERROR for "a.dat", the saver
	 * receiver calls loadCache("b.dat"). Asking for "a.dat" itself only clears any pending load,
	 * because the map in memory already came from that file.
	 */
	final public void queueLoad(String filename) {
		if (filename == null || filename.length() <= 0) return;

		if (pendingSaveFile == null || pendingSaveFile.length() == 0)
			loadCache(filename);
		else if (!filename.equals(pendingSaveFile)) {
			// If a save of pendingSaveFile is already in flight, saveCache returns early, but the
			// load still starts when that save reports back.
			pendingLoadFile = filename;
			saveCache(pendingSaveFile);
		} else
			pendingLoadFile = "";
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind is given a new PlaybackBinder that wraps this service.
		return new PlaybackBinder(AudioCacheService.this);
	}

	@Override
	public void onCreate() {
		if (cache == null || cache == AudioCacheMap.EMPTY_CACHE)
			cache = new AudioCacheMap();

		// This listener is attached only to the map created here; a map swapped in by a later load
		// gets a CacheLoadedListener instead.
		cache.setListener(new CacheChangeListener(AudioCacheService.this));

		// The null check pairs with onDestroy, which unregisters each receiver and sets it back to
		// null, so each service instance registers each receiver once.
		if (downloaderReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADED");
			iFilter.addAction("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADING");
			iFilter.addAction("com.gardator.kicauperkututmaster.FileDownloader.broadcast.CANCELLED");
			iFilter.addAction("com.gardator.kicauperkututmaster.FileDownloader.broadcast.ERROR");
			// An intent matches a filter only if the filter lists every category the intent
			// carries, so broadcasts that add CATEGORY_DEFAULT, as this class's own do, are
			// admitted.
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(AudioCacheService.this);
			if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, iFilter);
		}

		if (saverReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.SAVED");
			iFilter.addAction("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.CANCELLED");
			iFilter.addAction("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheSaverReceiver(AudioCacheService.this);

			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, iFilter);
				// Save state is reset at registration, so savingFile starts empty rather than
				// null.
				saving = false;
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.LOADED");
			iFilter.addAction("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.CANCELLED");
			iFilter.addAction("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheLoaderReceiver(AudioCacheService.this);

			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, iFilter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;

			// Emptying savingFile here lets the final saveCache below run even if a save of the
			// same file was still in flight.
			saving = false;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;

			loading = false;
			loadingFile = "";
		}

		// This must run before cache is nulled, because saveCache returns early without a map. If
		// nothing was loaded, pendingSaveFile is empty and nothing is saved. The saver receiver is
		// already unregistered, so no SAVED broadcast is handled for this save.
		saveCache(pendingSaveFile);

		if (cache != null) cache.setListener((CacheListener)null);
		// From here every CacheStore query returns its default (false, an empty string,
		// CacheState.NONE or CacheItem.empty()), and every setter does nothing.
		cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every branch returns START_NOT_STICKY, so after the system kills the service it is not
		// recreated unless more start intents are pending.
		final String action = intent.getAction();

		// START only makes sure the service is running.
		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.START")) {
			//Do nothing.
			return START_NOT_STICKY;
		}

		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");
			// A missing or empty FILENAME extra falls back to the fixed default cache file;
			// LOAD_CACHE below does the same.
			saveCache((filename != null && filename.length() != 0) ? filename : "com.gardator.kicauperkututmaster_cache.dat");
			return START_NOT_STICKY;
		}

		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");
			loadCache((filename != null && filename.length() != 0) ? filename : "com.gardator.kicauperkututmaster_cache.dat");
			return START_NOT_STICKY;
		}

		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.SET_ITEM")) {
			return START_NOT_STICKY;
		}

		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.DOWNLOAD")) {
			// Absent boolean extras default to false. The result of requestDownload is dropped, so
			// a request refused for being offline gets no reply.
			requestDownload(
					intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI"),
					intent.getBooleanExtra("com.gardator.kicauperkututmaster.extra.OVERWRITE", false),
					intent.getBooleanExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", false)
			);
			return START_NOT_STICKY;
		}

		if (action.equals("com.gardator.kicauperkututmaster.AudioCache.action.DELETE")) {
			deleteAudio(
					intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI")
			);
			return START_NOT_STICKY;
		}

		return START_NOT_STICKY;
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		// Each broadcast helper builds an AudioCache action with CATEGORY_DEFAULT and its extras,
		// then sends it with sendBroadcast.
		final Intent broadcastDownloading = new Intent();
		broadcastDownloading.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.DOWNLOADING");
		broadcastDownloading.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastDownloading.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);
		broadcastDownloading.putExtra("com.gardator.kicauperkututmaster.extra.TO_PATH", toPath);

		sendBroadcast(broadcastDownloading);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		final Intent broadcastDownloaded = new Intent();
		broadcastDownloaded.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.DOWNLOADED");
		broadcastDownloaded.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastDownloaded.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);
		broadcastDownloaded.putExtra("com.gardator.kicauperkututmaster.extra.TO_PATH", toPath);
		broadcastDownloaded.putExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", autoPlay);

		sendBroadcast(broadcastDownloaded);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		final Intent broadcastDeleted = new Intent();
		broadcastDeleted.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.DELETED");
		broadcastDeleted.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastDeleted.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);
		broadcastDeleted.putExtra("com.gardator.kicauperkututmaster.extra.TO_PATH", toPath);

		sendBroadcast(broadcastDeleted);
	}

	final void broadcastError() {
		final Intent broadcastError = new Intent();
		broadcastError.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// An empty FILE extra is sent rather than none, so receivers reading it get "" instead of
		// null.
		broadcastError.putExtra("com.gardator.kicauperkututmaster.extra.FILE", "");

		sendBroadcast(broadcastError);
	}

	final void broadcastErrorFile(String filename) {
		final Intent broadcastError = new Intent();
		broadcastError.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastError.putExtra("com.gardator.kicauperkututmaster.extra.FILE", filename);

		sendBroadcast(broadcastError);
	}

	final void broadcastErrorMessage(String filename, String errorMessage) {
		final Intent broadcastError = new Intent();
		broadcastError.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries both the message and the file, unlike the two error variants above.
		broadcastError.putExtra("com.gardator.kicauperkututmaster.extra.ERROR_MESSAGE", errorMessage);
		broadcastError.putExtra("com.gardator.kicauperkututmaster.extra.FILE", filename);

		sendBroadcast(broadcastError);
	}

	final void broadcastStatusChange(String filename, CacheState state) {
		final Intent broadcastStatusChanged = new Intent();
		broadcastStatusChanged.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.STATUS_CHANGE");
		broadcastStatusChanged.addCategory(Intent.CATEGORY_DEFAULT);
		// The state is sent as its enum constant name, which a receiver can turn back into a
		// CacheState with valueOf.
		broadcastStatusChanged.putExtra("com.gardator.kicauperkututmaster.extra.STATUS", state.name());
		broadcastStatusChanged.putExtra("com.gardator.kicauperkututmaster.extra.FILE", filename);

		sendBroadcast(broadcastStatusChanged);
	}

	final void broadcastSaved(String filename) {
		final Intent broadcastSaved = new Intent();
		broadcastSaved.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.SAVED");
		broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastSaved.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);

		sendBroadcast(broadcastSaved);
	}

	final void broadcastLoaded(String filename) {
		final Intent broadcastLoaded = new Intent();
		broadcastLoaded.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.LOADED");
		broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastLoaded.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);

		sendBroadcast(broadcastLoaded);
	}

	final void broadcastCancelled(String filename) {
		final Intent broadcastCancelled = new Intent();
		broadcastCancelled.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.CANCELLED");
		broadcastCancelled.addCategory(Intent.CATEGORY_DEFAULT);
		// Cancelled saves and cancelled loads both use this action with only FILENAME, so a
		// receiver cannot tell them apart.
		broadcastCancelled.putExtra("com.gardator.kicauperkututmaster.extra.FILENAME", filename);

		sendBroadcast(broadcastCancelled);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind when new clients bind after all earlier
		// clients have unbound.
		return true;
	}

	@Override
	final public boolean contains(String resourceIdentifier) {
		// Each CacheStore method forwards to whatever map the last load installed, falling back to
		// a default once onDestroy has nulled it.
		return (cache != null ? cache.contains(resourceIdentifier) : false);
	}

	@Override
	final public boolean isCached(String resourceIdentifier) {
		return (cache != null ? cache.isCached(resourceIdentifier) : false);
	}

	@Override
	final public String getPath(String resourceIdentifier) {
		return (cache != null ? cache.getPath(resourceIdentifier) : "");
	}

	@Override
	final public String getFileName(String resourceIdentifier) {
		return (cache != null ? cache.getFileName(resourceIdentifier) : "");
	}

	@Override
	final public String getTempPath(String resourceIdentifier) {
		return (cache != null ? cache.getTempPath(resourceIdentifier) : "");
	}

	@Override
	final public CacheState getState(String resourceIdentifier) {
		return (cache != null ? cache.getState(resourceIdentifier) : CacheState.NONE);
	}

	@Override
	final public String getDirectory() {
		return (cache != null ? cache.getDirectory() : "");
	}

	@Override
	final public void setListener(CacheListener l) {
		// The listener is only stored on the service and is not passed on to the map, whose
		// listener is set in onCreate and by the loader receiver.
		listener = l;
	}

	@Override
	final public CacheItem getItem(String resourceIdentifier) {
		return (cache != null ? cache.getItem(resourceIdentifier) : CacheItem.empty());
	}

	@Override
	final public void setState(String resourceIdentifier, CacheState state) {
		if (cache != null) cache.setState(resourceIdentifier, state);
	}

	@Override
	final public void setCached(String resourceIdentifier, boolean bool) {
		if (cache != null) cache.setCached(resourceIdentifier, bool);
	}

	@Override
	final public void setTempPath(String resourceIdentifier, String path) {
		if (cache != null) cache.setTempPath(resourceIdentifier, path);
	}

	@Override
	final public void setProgress(String resourceIdentifier, int progress, CacheState state) {
		if (cache != null) cache.setProgress(resourceIdentifier, progress, state);
	}

	@Override
	final public void setProgress(String resourceIdentifier, int percentage) {
		if (cache != null) cache.setProgress(resourceIdentifier, percentage);
	}

	@Override
	final public void setActive(String resourceIdentifier, boolean active) {
		if (cache != null) cache.setActive(resourceIdentifier, active);
	}

	@Override
	final public void setSeekPosition(String resourceIdentifier, int ms) {
		if (cache != null) cache.setSeekPosition(resourceIdentifier, ms);
	}

	/**
	 * A QUEUED or DOWNLOADING entry is cancelled through FileDownloader. Every other state returns
	 * with nothing changed.
	 */
	final public void cancelDownload(String fromUri) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return;

		CacheState state = cache.getState(fromUri);
		if (state != CacheState.QUEUED && state != CacheState.DOWNLOADING) return;

		// Though named as a broadcast, this intent starts FileDownloader with its CANCEL action
		// for the URI; a CANCELLED broadcast from it is what moves the entry to CANCELLED in
		// FileDownloaderReceiver.
		final Intent broadcastCancel = new Intent("com.gardator.kicauperkututmaster.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
		broadcastCancel.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);

		startService(broadcastCancel);
	}

	/**
	 * Returns true when the file is already on disk or a download was started, and false for an
	 * empty URI, a destroyed service or no network. Example: with overwrite false, an entry that
	 * is cached with its file present becomes READY and ALREADY_IN_CACHE is sent, with no network
	 * check; a cached entry whose file was removed falls through and is downloaded again.
	 */
	final public boolean requestDownload(String fromUri, boolean overwrite, boolean autoPlay) {
		if (cache == null || fromUri == null || fromUri.length() <= 0) return false;

		if (!overwrite && cache.isCached(fromUri)) {
			final String toPath = cache.getPath(fromUri);

			if (new File(toPath).exists()) {
				cache.setState(fromUri, CacheState.READY);

				Intent broadcastStopDownload = new Intent();
				broadcastStopDownload.setAction("com.gardator.kicauperkututmaster.AudioCache.broadcast.ALREADY_IN_CACHE");
				broadcastStopDownload.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastStopDownload.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);
				broadcastStopDownload.putExtra("com.gardator.kicauperkututmaster.extra.TO_PATH", toPath);
				broadcastStopDownload.putExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", autoPlay);

				sendBroadcast(broadcastStopDownload);

				return true;
			}
		}

		// An offline request leaves the entry's state as it was and sends no broadcast.
		if (!NetworkChecker.isOnline()) return false;

		// QUEUED is one of the two states cancelDownload accepts, so the download can be cancelled
		// before FileDownloader reports DOWNLOADING.
		cache.setState(fromUri, CacheState.QUEUED);

		// The target directory must exist before FileDownloader writes into it.
		new File(cache.getDirectory()).mkdirs();

		// The temp path computed by the map is written back onto the entry, so it is recorded
		// there before the download starts; FileDownloader itself is given only the final path.
		final String tempPath = cache.getTempPath(fromUri);
		cache.setTempPath(fromUri, tempPath);

		// Download via FileDownloader.
		final Intent broadcastDownload = new Intent(AudioCacheService.this, FileDownloader.class);
		broadcastDownload.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", fromUri);
		broadcastDownload.putExtra("com.gardator.kicauperkututmaster.extra.TO_PATH", cache.getPath(fromUri));
		broadcastDownload.putExtra("com.gardator.kicauperkututmaster.extra.ACCEPT_HEADER", "audio/*");
		broadcastDownload.putExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", autoPlay);
		// FileDownloader always gets OVERWRITE false; the overwrite argument only decides whether
		// the cached-file shortcut above is skipped.
		broadcastDownload.putExtra("com.gardator.kicauperkututmaster.extra.OVERWRITE", false);

		ArrayList<String> unacceptableContentType = new ArrayList<String>();
		unacceptableContentType.add("text/html");
		broadcastDownload.putStringArrayListExtra("com.gardator.kicauperkututmaster.extra.UNACCEPTABLE_MIME_TYPES", unacceptableContentType);

		startService(broadcastDownload);

		return true;
	}

	/**
	 * Returns false for an empty URI, a destroyed service, no network or an entry not marked
	 * cached; otherwise it returns true, even when the stored path is empty and nothing is done.
	 */
	final public boolean deleteAudio(final String fromUri) {
		if (cache == null || fromUri == null
				|| fromUri.length() <= 0 || !NetworkChecker.isOnline() ||
				!cache.isCached(fromUri)) {
			return false;
		}

		final String filePath = cache.getPath(fromUri);

		if (filePath != null && filePath.length() > 0) {
			if (new File(filePath).exists()) {
				// An existing file is handed to FileDeleteTask, and DeleteResultHandler is given
				// the URI and path to act on the result.
				new FileDeleteTask(new DeleteResultHandler(AudioCacheService.this, fromUri, filePath)).execute(filePath);
			} else {
				// If the file is already gone, only the entry is reset to not cached and READY, so
				// a later requestDownload fetches it again.
				cache.setCached(fromUri, false);
				cache.setState(fromUri, CacheState.READY);
			}
		}

		return true;
	}

	/**
	 * Reads service.cache without a null check; onDestroy unregisters this receiver before the map
	 * is nulled.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

				// Broadcasts for URIs with no entry in the map are ignored, as in every branch
				// below.
				if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

				String toPath = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.TO_PATH");
				service.cache.setState(fromUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}

			if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

				if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

				String toPath = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.TO_PATH");
				// The entry is marked cached before its state becomes DOWNLOADED, so both are
				// already set by the time the state change happens.
				service.cache.setCached(fromUri, true);
				service.cache.setState(fromUri, CacheState.DOWNLOADED);
				boolean autoPlay = intent.getBooleanExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", false);

				service.broadcastDownloaded(fromUri, toPath, autoPlay);
			} else if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

				if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

				service.cache.setState(fromUri, CacheState.CANCELLED);
			} else if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

				if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

				service.cache.setState(fromUri, CacheState.ERROR);

				String errorMessage = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.ERROR_MESSAGE");

				// A missing or empty message falls back to broadcastError, which sends an empty
				// FILE extra.
				if (errorMessage != null && errorMessage.length() > 0)
					service.broadcastErrorFile(errorMessage);
				else
					service.broadcastError();
			}
		}
	}

	/**
	 * Any outcome for the file being saved (SAVED, CANCELLED or ERROR) clears the save state and
	 * then starts the load queued by queueLoad, so a failed save does not block the switch.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				// Results for any name other than savingFile are ignored, including late ones
				// arriving after onCreate or a new save has replaced it.
				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastSaved(filename);

					service.saving = false;
					service.savingFile = "";

					// Runs after savingFile is cleared. pendingLoadFile is also emptied after the
					// call, which covers the case where loadCache returned early because that file
					// was already loading.
					if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			} else if ("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastCancelled(filename);

					service.saving = false;
					service.savingFile = "";

					if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			} else if("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.ERROR".equals(action)) {

				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				if (filename != null && filename.equals(service.savingFile)) {
					service.broadcastError();

					service.saving = false;
					service.savingFile = "";

					if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
						service.loadCache(service.pendingLoadFile);
						service.pendingLoadFile = "";
					}
				}
			}
		}
	}

	/**
	 * Only LOADED changes data, replacing cache with the map parcelled by AudioCacheLoader;
	 * CANCELLED and ERROR keep the current map and pendingSaveFile.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFile)) {
					// The loaded file becomes the save-back target, so a later queueLoad of
					// another file, or onDestroy, writes this map back to it.
					service.pendingSaveFile = filename;
					// The previous map is dropped here without a save. queueLoad saves it first
					// when the load came through there, but a load started directly by LOAD_CACHE
					// skips that step.
					service.cache = (AudioCacheMap)intent.getParcelableExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE");

					if (filename.equals(service.pendingLoadFile)) service.pendingLoadFile = "";

					// The new map gets a CacheLoadedListener tied to this receiver, not the
					// CacheChangeListener attached in onCreate.
					service.cache.setListener(new CacheLoadedListener(AudioCacheLoaderReceiver.this));
					service.broadcastLoaded(filename);

					// loadingFile is cleared last, so a repeat load of the same file returns early
					// until the result has been fully applied.
					service.loading = false;
					service.loadingFile = "";
				}
			} else if ("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				if (filename != null && filename.equals(service.loadingFile)) {
					service.broadcastCancelled(filename);

					service.loading = false;
					service.loadingFile = "";
				}
			} else if("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.ERROR".equals(action)) {

				String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

				// A failed load leaves the previous map in place and sends the generic error
				// broadcast with an empty FILE extra.
				if (filename != null && filename.equals(service.loadingFile)) {
					service.broadcastError();

					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}
}
