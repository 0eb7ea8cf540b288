/*
 * Stores the bound playback service on the activity, refreshes the seek bar and controls, and
 * reconciles playlists. An empty service playlist receives the activity's, while a matching one
 * replaces both the activity's copy and the list adapter's. A pending sync is then pushed, and
 * finishConnect ends the sequence.
 */
package com.gardator.kicauperkututmaster;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio127069 activity;

    PlaybackServiceConnection(Audio127069 audio127069) {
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
            // The service has no playlist yet, so it is given the activity's and pointed at the
            // selected index.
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
            // When pendingSync is set, the activity's playlist is pushed to the service and the
            // list adapter is rebuilt from the list view.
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
