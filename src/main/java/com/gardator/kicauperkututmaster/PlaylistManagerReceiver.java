/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is taken
 * from the manager's static holder, given the stored repeat and shuffle modes, synced with the
 * playback service and shown. A failed load starts an expansion. An ERROR_EXPANDING status only
 * hides the refresh spinner.
 */
package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

   final Audio127069 activity;

   public PlaylistManagerReceiver(Audio127069 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context aContext, Intent aIntent) {

      boolean serviceIsPlayingActivityPlaylist;
      String action = aIntent.getAction();
      if ("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // This is worked out before the activity's playlist is replaced, so it compares the
         // service against the old playlist. A service with no playlist also counts.
         serviceIsPlayingActivityPlaylist =
            ((activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
               activity.audioService.getPlaylist().matches(activity.playlist)));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playOrder = activity.getPlaylistMode();
         // The playlist comes from the manager's static holder, not from the intent.
         Playlist localPlaylist = Audio127069_PlaylistManager.getCurrentPlaylist();
         if (localPlaylist != null) {
            activity.playlist = localPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateModeIndicators();
            // The loaded playlist is saved again through the manager.
            activity.savePlaylist();
            if (serviceIsPlayingActivityPlaylist && (activity.audioService != null)) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.saveState();
            }
            activity.updateSeekBar();
            if ((activity.audioService != null) && activity.isPlayingPlaylist()) {
               PlaybackState state = activity.audioService.getState();
               if (state == PlaybackState.Paused) {
                  activity.startTimeBlink();
               }
            }
         }
      } else if ("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // With no usable saved copy, the playlist is built from the resources instead.
         activity.expandPlaylist();
      } else if ("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
         serviceIsPlayingActivityPlaylist =
            ((activity.audioService != null) &&
            ((activity.audioService.getPlaylist() == null) ||
               activity.audioService.getPlaylist().matches(activity.playlist)));
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder playOrder = activity.getPlaylistMode();
         Playlist localPlaylist = Audio127069_PlaylistManager.getCurrentPlaylist();
         if (localPlaylist != null) {
            activity.playlist = localPlaylist;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(playOrder);
            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateModeIndicators();
            if (serviceIsPlayingActivityPlaylist && (activity.audioService != null)) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.saveState();
            }
         }
         // The spinner is hidden even when the holder gave no playlist.
         activity.hideRefreshProgress();
      } else if ("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.ERROR".equals(action)) {
         String statusName = aIntent.getStringExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.STATUS");
         if (statusName != null) {
            // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect.
            ErrorType errorType = ErrorType.valueOf(statusName);
            switch (errorType) {
            case ERROR_EXPANDING:
               activity.hideRefreshProgress();
               break;
            default:
               break;
            }
         }
      }

   }

}
