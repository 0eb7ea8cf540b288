package com.gardator.kicauperkututmaster;

/**
 * Cache entries keyed by the source uri of a track, with the file each one is downloaded to.
 * Setters on an unknown key create its entry.
 */
public interface CacheStore {
    boolean contains(String key);
    boolean isCached(String key);
    String getPath(String key);
    String getFileName(String key);
    String getTempPath(String key);
    CacheState getState(String key);
    String getDirectory();
    void setListener(CacheListener listener);
    CacheItem getItem(String key);
    void setState(String key, CacheState state);
    void setCached(String key, boolean cached);
    void setTempPath(String key, String path);
    void setProgress(String key, int progress, CacheState state);
    void setProgress(String key, int percentage);
    void setActive(String key, boolean active);
    void setSeekPosition(String key, int ms);
}
