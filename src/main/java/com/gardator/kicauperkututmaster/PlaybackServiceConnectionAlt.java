/*
 * Receives the playback service from its binder, marks it bound, refreshes the seek bar and
 * controls, and handles the paused state. It then aligns the service's playlist with the
 * activity's, runs any pending sync, and calls finishConnect last, which runs even when the
 * activity has no playlist.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
    final Audio127069 activity;

    PlaybackServiceConnectionAlt(Audio127069 audio127069) {
        activity = audio127069;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioService = (AudioService)((PlaybackBinder)ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.refreshControls();
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.handlePausedState();
        Playlist playlist1;
        PlaylistAdapter playlistadapter;
        if (activity.playlist != null && activity.audioService != null) {
            playlist1 = activity.audioService.getPlaylist();
            // A null or empty service playlist is filled from the activity and set to the selected
            // index.
            if (playlist1 == null || playlist1.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.getSelectedIndex());
            } else
            if (activity.playlist.isSameAs(playlist1)) {
                activity.playlist = playlist1;
                activity.audioService.refreshPlaylist();
                activity.audioService.setCurrentIndex(activity.getSelectedIndex());
                activity.getSelectedIndex();
                playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist1);
            }
            activity.getSelectedIndex();
            if (activity.pendingSync) {
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
            }
        }
        activity.finishConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }
}
