package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. A result for any file other than loadingFile is ignored as
 * stale.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.gardator.kicauperkututmaster.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

			if (filename != null && filename.equals(service.loadingFile)) {
				// The loaded file becomes pendingSaveFile, so a later queueLoad saves it back
				// before loading another.
				service.pendingSaveFile = filename;
				service.cache = (AudioCacheMap)intent.getParcelableExtra("com.gardator.kicauperkututmaster.extra.AUDIO_CACHE");

				if (filename.equals(service.pendingLoadFile)) service.pendingLoadFile = "";

				// The new map gets its own listener; the replaced map's listener is not carried
				// over.
				service.cache.setListener(new CacheLoadedListener(AudioCacheService$AudioCacheLoaderReceiver.this));
				service.broadcastLoaded(filename);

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

			if (filename != null && filename.equals(service.loadingFile)) {
				service.broadcastError();

				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
