/*
 * When the binding connects, takes the cache service from its binder, stores it on the activity
 * and asks it to queue the named cache file. On disconnect it clears the bound flag and has the
 * activity release the service.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; cacheServiceBound mirrors whether that binding is live.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio127069 activity;

    CacheServiceConnection(Audio127069 audio127069) {
        activity = audio127069;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a PlaybackBinder whose service is an AudioCacheService; any other
        // type throws ClassCastException here.
        activity.audioCacheService = (AudioCacheService)((PlaybackBinder)ibinder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.queueLoad("Audio127068_cache.dat");
        activity.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheServiceBound = false;
        activity.releaseCacheService();
        activity.getSelectedIndex();
    }
}
