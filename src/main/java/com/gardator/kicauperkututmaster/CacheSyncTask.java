package com.gardator.kicauperkututmaster;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns cache entry states with the playlist and the playback service. It
 * returns whether any entry changed.
 */
final class CacheSyncTask extends AsyncTask {
	Audio127069 activity;
	
	/**
	 * activity is left null here and must be assigned before execution, because doInBackground
	 * reads it immediately.
	 */
	CacheSyncTask() {}
	
	@Override
	protected final Object doInBackground(Object aobj[]) {
		// Without a playlist or a cache service it returns false, so the list is not refreshed.
		if (activity.playlist == null || activity.audioCacheService == null)
			return new Boolean(false);
		
		boolean flag = NetworkChecker.isOnline();
		boolean flag1 = NetworkChecker.canDownload();
		boolean flag2 = false;
		if (activity.audioService != null) {
			// The current item counts only when the service is playing this same playlist;
			// otherwise AudioItem.empty() is used for the comparison.
			boolean flag3 = activity.playlist.matches(activity.audioService.getPlaylist());
			AudioItem audioitem;
			if (flag3)
				audioitem = activity.audioService.getCurrentItem();
			else
				audioitem = AudioItem.empty();
			int i = activity.playlist.size();
			// Cancelling stops the loop early, and onPostExecute then skips the refresh.
			for (int j = 0; j < i && !isCancelled(); j++) {
				AudioItem audioitem1 = activity.playlist.getItem(j);
				if (audioitem1 == null)
					continue;
				String s = audioitem1.getUri();
				boolean flag5 = audioitem1.isSameAs(audioitem);
				boolean flag6 = activity.audioCacheService.contains(s);
				if (flag6) {
					CacheItem cacheitem = activity.audioCacheService.getItem(s);
					// Active entries are deactivated unless the network is connected and the id is
					// the one playing.
					if (cacheitem.isActive()) {
						boolean flag7 = flag && activity.isCurrentlyPlaying(s);
						if (!flag7) {
							activity.audioCacheService.setActive(s, false);
							flag2 = true;
						}
					}
					CacheState cachestate1 = cacheitem.getState();
					// A queued entry is downloaded only when downloads are allowed, the item is
					// cacheable and its track type is not local.
					if (flag1 && cachestate1 == CacheState.QUEUED) {
						if (audioitem1.isCacheable() && !audioitem1.getTrackType().isLocal()) {
							activity.audioCacheService.requestDownload(audioitem1.getUri(), false, false);
						}
					} else if (cachestate1 == CacheState.PLAYING || cachestate1 == CacheState.STREAMING) {
						// Entries marked PLAYING or STREAMING are stopped unless they are the
						// service's current track.
						if (!flag3 || !flag5) {
							activity.audioCacheService.setState(s, CacheState.STOPPED);
							flag2 = true;
						}
					}
				}
				if (!flag3 || !flag5)
					continue;
				// The current track's state follows the service: STREAMING or PLAYING while
				// playing, PAUSED when paused, otherwise unchanged.
				if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						activity.audioCacheService.setState(s, CacheState.STREAMING);
						flag2 = true;
					} else {
						activity.audioCacheService.setState(s, CacheState.PLAYING);
						flag2 = true;
					}
				} else if (activity.audioService.isPaused()) {
					activity.audioCacheService.setState(s, CacheState.PAUSED);
					flag2 = true;
				}
			}

		} else {
			// Without a playback service only active flags are checked; playback states are left
			// alone.
			int k = activity.playlist.size();
			for (int l = 0; l < k && !isCancelled(); l++) {
				AudioItem audioitem2 = activity.playlist.getItem(l);
				if (audioitem2 == null)
					continue;
				String s1 = audioitem2.getUri();
				boolean flag4 = activity.audioCacheService.contains(s1);
				if (!flag4)
					continue;
				CacheItem cacheitem1 = activity.audioCacheService.getItem(s1);
				if (cacheitem1.isActive()) {
					boolean flag8 = flag && activity.isCurrentlyPlaying(s1);
					if (!flag8) {
						activity.audioCacheService.setActive(s1, false);
						flag2 = true;
					}
				}
			}

		}
		return new Boolean(flag2);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean) obj;
		if (isCancelled())
			return;
		// The adapter is notified only when at least one entry changed.
		if (boolean1.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
