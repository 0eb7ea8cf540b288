package com.gardator.kicauperkututmaster;

/**
 * Listener of a cache that AudioCacheLoader loaded: passes each state change on as a STATUS_CHANGE
 * broadcast of the receiver's service.
 */
final class CacheLoadedListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadedListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStateChanged(String key, CacheState state) {
        receiver.service.broadcastStatusChange(key, state);
    }
}
