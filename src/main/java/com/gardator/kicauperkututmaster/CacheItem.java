package com.gardator.kicauperkututmaster;

/**
 * One cache entry. AudioCacheMap owns and changes its fields.
 */
public class CacheItem {
    final String key;
    CacheState state = CacheState.NONE;
    boolean cached, active;
    int progress, seekPosition;
    String tempPath = "";

    CacheItem(String key) {
        this.key = key;
    }

    /** An entry of no uri, in state NONE. */
    public static CacheItem empty() {
        return new CacheItem("");
    }

    public CacheState getState() {
        return state;
    }

    public boolean isActive() {
        return active;
    }
}
