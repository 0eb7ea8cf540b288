/*
 * Turns playback service broadcasts into UI updates on the activity, but only while the service
 * holds the activity's playlist; broadcasts about any other playlist are ignored. State changes
 * set the title, the buttons, the blinking time and the seek bar, and then redraw the list.
 * Position broadcasts move the seek bar, and text and error broadcasts replace the title line.
 */
package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {

   final Audio127069 activity;

   public AudioServiceReceiver(Audio127069 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context aContext, Intent aIntent) {

      String action = aIntent.getAction();
      // Every action is dropped unless the service is playing this activity's playlist.
      if (activity.isPlayingPlaylist()) {
         if ("com.gardator.kicauperkututmaster.broadcast.STATE_CHANGED".equals(action)) {
            String state = aIntent.getStringExtra("com.gardator.kicauperkututmaster.extra.STATE");
            aIntent.getIntExtra("com.gardator.kicauperkututmaster.extra.PLAYER_TYPE", 0);
            // valueOf throws for a missing or unknown state name.
            PlaybackState newState = PlaybackState.valueOf(state);
            switch (newState) {
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               activity.stopTimeBlink();
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;
            case Playing:
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);
               activity.stopTimeBlink();
               break;
            case Paused:
               activity.updatePlayPauseButtons(false);
               activity.startTimeBlink();
               break;
            case Stopped:
               activity.resetSeekBar();
               activity.updatePlayPauseButtons(false);
               activity.stopTimeBlink();
               // On stop the title is blanked, unless it already shows the "no track" text.
               if ((activity.statusText != null)
                     && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;
            default:
               break;
            }
            // The list is redrawn after every state change, so the rows reflect the new playback
            // state.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         } else if ("com.gardator.kicauperkututmaster.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position is in milliseconds, the same unit as the seek bar maximum set by
               // updateSeekBar.
               int seekPosition = aIntent.getIntExtra("com.gardator.kicauperkututmaster.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTime(Audio127069.formatTime(seekPosition));
            }
         } else if ("com.gardator.kicauperkututmaster.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackTitle = aIntent.getStringExtra("com.gardator.kicauperkututmaster.extra.NOW_PLAYING_TEXT");
            // An empty title becomes the "no track" text. While the service is stopped, any other
            // title is blanked, unless "no track" is what is showing now.
            if ((trackTitle == null) || (trackTitle.length() == 0)) {
               trackTitle = activity.getString(R.string.no_track);
            } else if ((activity.audioService != null) &&
               (activity.audioService.getState() == PlaybackState.Stopped)
               && (activity.statusText != null)
               && !activity.statusText.equals(activity.getString(R.string.no_track))) {
               trackTitle = "";
            }
            activity.setTrackTitle(trackTitle);
         } else if ("com.gardator.kicauperkututmaster.broadcast.ERROR".equals(action)) {
            String error = aIntent.getStringExtra("com.gardator.kicauperkututmaster.extra.ERROR_MESSAGE");
            if (error != null) {
               activity.setTrackTitle(error);
            }
         }
      }
   }

}
