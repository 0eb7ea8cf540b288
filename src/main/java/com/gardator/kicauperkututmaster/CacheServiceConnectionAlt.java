/*
 * Handles the cache service binding the same way. The connected service is stored on the activity
 * and asked to queue its cache file, and a disconnect clears the flag and releases the service
 * through the activity.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service binding for Audio127069; cacheServiceBound is true only while bound.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
	final Audio127069 activity;
	
	CacheServiceConnectionAlt(Audio127069 audio127069) {
		activity = audio127069;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioCacheService = (AudioCacheService)((PlaybackBinder)ibinder).getService();
		activity.cacheServiceBound = true;
		activity.audioCacheService.queueLoad("Audio127069_cache.dat");
		activity.getSelectedIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		// The flag is cleared before releaseCacheService runs.
		activity.cacheServiceBound = false;
		activity.releaseCacheService();
		activity.getSelectedIndex();
	}
}
