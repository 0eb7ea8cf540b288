/*
 * Tracks the player's binding to the cache service. On connect it stores the service, sets the
 * bound flag and queues a load of the cache file. On disconnect it clears the flag and releases
 * the service. Both paths end by calling getSelectedIndex on the player.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio127069 player;

    CacheServiceConnection2(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        player.audioCacheService = (AudioCacheService) ((PlaybackBinder) binder).getService();
        player.cacheServiceBound = true;
        // Runs only after the service field has been assigned, since the call goes through that
        // field.
        player.audioCacheService.queueLoad("Audio127070_cache.dat");
        player.getSelectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Clears only the bound flag; audioCacheService keeps its reference until
        // releaseCacheService, which runs before the state update.
        player.cacheServiceBound = false;
        player.releaseCacheService();
        player.getSelectedIndex();
    }

}
