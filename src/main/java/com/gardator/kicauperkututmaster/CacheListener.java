package com.gardator.kicauperkututmaster;

/**
 * Told each change of an entry's state in a CacheStore.
 */
public interface CacheListener {
    void onStateChanged(String key, CacheState state);
}
