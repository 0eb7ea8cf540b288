package com.gardator.kicauperkututmaster;

/**
 * Passes each state change of the service's own cache on as a STATUS_CHANGE broadcast.
 */
final class CacheChangeListener implements CacheListener {
    final AudioCacheService service;

    CacheChangeListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStateChanged(String key, CacheState state) {
        service.broadcastStatusChange(key, state);
    }
}
