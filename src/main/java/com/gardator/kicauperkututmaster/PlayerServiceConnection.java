package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the screen to the playback service and reconciles the two playlists once connected.
 */
final class PlayerServiceConnection implements ServiceConnection {

    final Audio127070 player;

    PlayerServiceConnection(Audio127070 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        // Assumes a PlaybackBinder; any other binder type throws ClassCastException.
        player.audioService = (AudioService) ((PlaybackBinder) binder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        Audio127070.refreshPlayerControls();

        if (player.audioService.getPlaybackState() == PlaybackState.Paused) {
            player.syncPlayButtonState();
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // An empty service adopts this screen's playlist. A service already holding the same
            // source keeps its own, and the screen and adapter switch to that object. Otherwise
            // neither playlist changes.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reloadPlaylist();
                player.audioService.applyState(Audio127070.updateServiceState());
            } else if (player.playlist.isSameSource(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.reloadPlaylist();
                player.audioService.applyState(Audio127070.updateServiceState());
                Audio127070.updateServiceState();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio127070.updateServiceState();
            // A pending sync runs only once the service is connected and a playlist exists.
            if (player.pendingSync) {
                player.loadPendingPlaylist();
                player.savePendingPlaylist();
            }
        }

        // Runs whether or not any playlist reconciliation happened.
        Audio127070.finishServiceConnect(player);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its reference.
        player.serviceBound = false;
    }

}
