package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service binding; playerActive mirrors whether that binding is live.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Audio127068 activity;

    CacheServiceConnection(Audio127068 audio127068) {
        activity = audio127068;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService)((PlaybackBinder)ibinder).getService();
        activity.playerActive = true;
        // The load is queued as soon as the service connects, using a file name specific to this
        // activity.
        activity.audioCacheService.queueLoad("Audio127068_cache.dat");
        Audio127068.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.playerActive = false;
        Audio127068.releaseCacheService(activity);
        Audio127068.getSelectedIndex();
    }
}
