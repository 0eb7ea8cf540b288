package com.gardator.kicauperkututmaster;

/**
 * Result of a FileDeleteTask: a deleted file leaves its entry uncached and READY, and is announced
 * as DELETED. A failed delete changes nothing.
 */
final class DeleteResultHandler {
    final AudioCacheService service;
    final String fromUri, filePath;

    DeleteResultHandler(AudioCacheService service, String fromUri, String filePath) {
        this.service = service;
        this.fromUri = fromUri;
        this.filePath = filePath;
    }

    void onResult(boolean deleted) {
        if (!deleted) return;
        service.setCached(fromUri, false);
        service.setState(fromUri, CacheState.READY);
        service.broadcastDeleted(fromUri, filePath);
    }
}
