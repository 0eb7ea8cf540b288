package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

    final Audio127070 player;

    CacheServiceConnection2(Audio127070 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Same PlaybackBinder cast as the playback connection.
        player.audioCacheService = (AudioCacheService) ((PlaybackBinder) binder).getService();
        player.cacheBound = true;
        // The cache index is loaded from a fixed file name right after binding, before the state
        // update.
        player.audioCacheService.load("Audio127070_cache.dat");
        Audio127070.updateServiceState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Clears only the bound flag; audioCacheService keeps its reference while
        // onCacheDisconnected and the state update run.
        player.cacheBound = false;
        Audio127070.onCacheDisconnected(player);
        Audio127070.updateServiceState();
    }

}
