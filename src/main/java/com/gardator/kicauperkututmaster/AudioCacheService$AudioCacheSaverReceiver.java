package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for savingFile only. Saved, cancelled and error all end the save
 * and then start any load that queueLoad deferred, so a failed save never blocks the next load.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.gardator.kicauperkututmaster.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String filename = intent.getStringExtra("com.gardator.kicauperkututmaster.extra.FILENAME");

			if (filename != null && filename.equals(service.savingFile)) {
				service.broadcastSaved(filename);

				service.saving = false;
				service.savingFile = "";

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
