/*
 * Reconciles cache records with the player's playlist and the playback service on a background
 * thread, then refreshes the list on the UI thread if anything changed. For each cached item it
 * clears stale active flags, re-requests queued downloads when downloads are allowed, and moves
 * PLAYING or STREAMING records of items not now playing to STOPPED. The service's current item
 * then gets PLAYING, STREAMING or PAUSED from the service state. Both loops stop early once the
 * task is cancelled.
 */
package com.gardator.kicauperkututmaster;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * There is no constructor, so the caller must assign this before execute; doInBackground
     * dereferences it without a check.
     */
    Audio127069 player;

    @Override
    protected final Object doInBackground(Object[] ignored) {
        boolean cacheChanged = false;

        // With no playlist or no cache service nothing is touched and the result is false.
        if (player.playlist != null && player.audioCacheService != null) {
            // An active record stays active only when this online check is true and the player
            // reports that URL as currently playing.
            boolean suppressed = NetworkChecker.isOnline();
            boolean allowQueue = NetworkChecker.canDownload();
            if (player.audioService != null) {
                boolean serviceMatchesPlaylist = player.playlist.matches(player.audioService.getPlaylist());
                // The service's current item is used only when the service holds this same
                // playlist; otherwise each item is compared against AudioItem.empty().
                AudioItem nowPlaying = serviceMatchesPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();

                int sz = player.playlist.size();
                for (int i = 0; i < sz && !isCancelled(); ++i) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String resolvedUrl = item.getUri();
                        boolean isNowPlaying = item.isSameAs(nowPlaying);

                        if (player.audioCacheService.contains(resolvedUrl)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(resolvedUrl);

                            if (cacheItem.isActive()) {
                                boolean isPlaying = suppressed && player.isCurrentlyPlaying(resolvedUrl);
                                if (!isPlaying) {
                                    player.audioCacheService.setActive(resolvedUrl, false);
                                    cacheChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // When allowQueue is false, a QUEUED record falls to the else-if
                            // below, which cannot match QUEUED, so it is left unchanged.
                            if (allowQueue && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLocal()) {
                                    player.audioCacheService.requestDownload(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) &&
                                    (!serviceMatchesPlaylist || !isNowPlaying)) {
                                player.audioCacheService.setState(resolvedUrl, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }

                        // Runs whether or not contains() found the URL. A service that is neither
                        // playing nor paused changes nothing here. While playing, cacheChanged is
                        // set on every run, so the list refreshes each time.
                        if (serviceMatchesPlaylist && isNowPlaying) {
                            if (player.audioService.isPlaying()) {
                                if (player.audioService.isStreaming()) {
                                    player.audioCacheService.setState(resolvedUrl, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    player.audioCacheService.setState(resolvedUrl, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (player.audioService.isPaused()) {
                                player.audioCacheService.setState(resolvedUrl, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // No service bound: only clear the active flag of cached items that are not playing
                int sz = player.playlist.size();
                for (int i = 0; i < sz && !isCancelled(); ++i) {
                    AudioItem item = player.playlist.getItem(i);
                    if (item != null) {
                        String itemUrl = item.getUri();
                        if (player.audioCacheService.contains(itemUrl)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(itemUrl);
                            if (cacheItem.isActive()) {
                                boolean isPlaying = suppressed && player.isCurrentlyPlaying(itemUrl);
                                if (!isPlaying) {
                                    player.audioCacheService.setActive(itemUrl, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask passes an Object to onPostExecute, which casts it back.
        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Refreshes only if the task was not cancelled and a record changed. The adapter must be a
        // BaseAdapter for the cast to succeed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
