/*
 * Connects the player to the playback service and reconciles their playlists. It stores the
 * service, refreshes the seek bar and controls, and handles a paused service. It then either hands
 * the player's playlist to the service when the service has none, or adopts the service's playlist
 * when the two are the same. A pending sync pushes the playlist back and rebuilds the list
 * adapter, and finishConnect runs last even when the player has no playlist.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {

    final Audio127069 player;

    PlayerServiceConnection(Audio127069 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        player.audioService = (AudioService) ((PlaybackBinder) binder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        player.refreshControls();

        // State is checked only after the seek bar and controls are refreshed.
        if (player.audioService.getState() == PlaybackState.Paused) {
            player.handlePausedState();
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // An empty or null service playlist receives the player's. Otherwise the player and
            // its adapter switch to the service's object only if isSameAs holds. Differing
            // playlists are left as they were.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.getSelectedIndex());
            } else if (player.playlist.isSameAs(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.refreshPlaylist();
                player.audioService.setCurrentIndex(player.getSelectedIndex());
                player.getSelectedIndex();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            player.getSelectedIndex();
            // Checked after either branch, including when the playlists differ.
            if (player.pendingSync) {
                player.syncServicePlaylist(player.playlist);
                player.updateListAdapter(player.getListView());
            }
        }

        player.finishConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }

}
