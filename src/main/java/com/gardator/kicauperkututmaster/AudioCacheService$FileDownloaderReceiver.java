package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Copies FileDownloader progress into cache states and republishes it as AudioCache broadcasts.
 * URIs not in the cache are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// DOWNLOADING is outside the else-if chain, but the actions are distinct, so at most one
		// branch runs per intent.
		if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

			if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

			String toPath = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.TO_PATH");
			service.cache.setState(fromUri, CacheState.DOWNLOADING);
			service.broadcastDownloading(fromUri, toPath);
		}

		if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

			if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

			String toPath = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.TO_PATH");
			// Flagging the entry cached makes a later requestDownload without overwrite find the
			// file and answer ALREADY_IN_CACHE.
			service.cache.setCached(fromUri, true);
			service.cache.setState(fromUri, CacheState.DOWNLOADED);
			boolean autoPlay = intent.getBooleanExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", false);

			service.broadcastDownloaded(fromUri, toPath, autoPlay);
		} else if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

			if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

			// Cancel and error change only the state. The entry stays uncached, so the next
			// requestDownload starts a fresh download. Cancel sends no AudioCache broadcast.
			service.cache.setState(fromUri, CacheState.CANCELLED);
		} else if ("com.gardator.kicauperkututmaster.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FROM_URI");

			if (fromUri == null || fromUri.length() <= 0 || !service.cache.contains(fromUri)) return;

			service.cache.setState(fromUri, CacheState.ERROR);

			String errorMessage = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.ERROR_MESSAGE");

			if (errorMessage != null && errorMessage.length() > 0)
				service.broadcastErrorFile(errorMessage);
			else
				service.broadcastError();
		}
	}
}
