/*
 * Brings the cache entries for the activity's playlist in line with playback on a background
 * thread, then reports whether any entry changed so the list can be redrawn. With a bound audio
 * service it also moves entries between queued, live and stopped states. Without one it only
 * deactivates stale active entries.
 */
package com.gardator.kicauperkututmaster;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
	/**
	 * Not set by the constructor; the caller must assign it before execute, because doInBackground
	 * dereferences it at once.
	 */
	Audio127069 activity;
	
	CacheSyncTask() {}
	
	@Override
	protected final Object doInBackground(Object params[]) {
		// There is nothing to sync without both a playlist and a cache service; false means no
		// redraw.
		if (activity.playlist == null || activity.audioCacheService == null)
			return new Boolean(false);
		
		boolean online = NetworkChecker.isOnline();
		boolean downloadAllowed = NetworkChecker.canDownload();
		boolean changed = false;
		if (activity.audioService != null) {
			boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
			AudioItem currentItem;
			// The current item is only meaningful when the service plays this same playlist.
			// Otherwise an empty item is compared, so isCurrentItem is false for every entry.
			if (samePlaylist)
				currentItem = activity.audioService.getCurrentItem();
			else
				currentItem = AudioItem.empty();
			int size = activity.playlist.size();
			// The loop stops early on cancellation and returns whatever changed up to that point.
			for (int index = 0; index < size && !isCancelled(); index++) {
				AudioItem item = activity.playlist.getItem(index);
				if (item == null)
					continue;
				String uri = item.getUri();
				boolean isCurrentItem = item.isSameAs(currentItem);
				if (activity.audioCacheService.contains(uri)) {
					CacheItem cacheItem = activity.audioCacheService.getItem(uri);
					// Active entries are deactivated unless the network is connected and the id is
					// the one playing.
					if (cacheItem.isActive()) {
						boolean playing = online && activity.isCurrentlyPlaying(uri);
						if (!playing) {
							activity.audioCacheService.setActive(uri, false);
							changed = true;
						}
					}
					CacheState state = cacheItem.getState();
					// A queued entry is downloaded only when downloads are allowed, the item is
					// cacheable and its track type is not local.
					if (downloadAllowed && state == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getTrackType().isLocal()) {
							activity.audioCacheService.requestDownload(item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						if (!samePlaylist || !isCurrentItem) {
							activity.audioCacheService.setState(uri, CacheState.STOPPED);
							changed = true;
						}
					}
				}
				// Only the current item of the shared playlist gets a live state from the service
				// below.
				if (!samePlaylist || !isCurrentItem)
					continue;
				// A paused service gives PAUSED. A service that is neither playing nor paused
				// leaves the entry's state untouched.
				if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						activity.audioCacheService.setState(uri, CacheState.STREAMING);
						changed = true;
					} else {
						activity.audioCacheService.setState(uri, CacheState.PLAYING);
						changed = true;
					}
				} else if (activity.audioService.isPaused()) {
					activity.audioCacheService.setState(uri, CacheState.PAUSED);
					changed = true;
				}
			}

		} else {
			int size = activity.playlist.size();
			for (int index = 0; index < size && !isCancelled(); index++) {
				AudioItem item = activity.playlist.getItem(index);
				if (item == null)
					continue;
				String uri = item.getUri();
				if (!activity.audioCacheService.contains(uri))
					continue;
				CacheItem cacheItem = activity.audioCacheService.getItem(uri);
				if (cacheItem.isActive()) {
					boolean playing = online && activity.isCurrentlyPlaying(uri);
					if (!playing) {
						activity.audioCacheService.setActive(uri, false);
						changed = true;
					}
				}
			}

		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object result) {
		// This is the Boolean from doInBackground. This method runs on the UI thread, so notifying
		// the adapter here is allowed; a cancelled task skips the redraw.
		Boolean changed = (Boolean) result;
		if (isCancelled())
			return;
		if (changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
