/*
 * Shows a list of audio tracks and drives a separate playback service and a cache service from it.
 * In onCreate the playlist is either built at once from resource arrays or, when those arrays make
 * it expandable, requested from the playlist manager service; PlaylistManagerReceiver later
 * installs the result and calls updateListAdapter. onStart binds the cache service before the
 * playback service and registers three broadcast receivers, and onStop releases all of them, so
 * the two calls must stay paired. List clicks, buttons and menus become intents to AudioService
 * that carry a track index, and the service's broadcasts come back through AudioServiceReceiver,
 * which calls the package-private methods here (updateSeekBar, setTrackTitle,
 * updatePlayPauseButtons and others). Repeat and shuffle modes are stored in shared preferences
 * and pushed both to the local playlist and to the service's playlist. This class never assigns
 * audioService or audioCacheService; it only reads them and clears them.
 */
package com.gardator.kicauperkututmaster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class Audio127069 extends SherlockListActivity implements View.OnClickListener {
   @Override
   protected void onPause() {
      LifecycleHooks.onPause(this);
      super.onPause();
      // Writes the scroll position and, when there is a playlist, its state and current index to
      // preferences; updateListAdapter reads the position back the next time the adapter is
      // filled.
      saveListState();
      // onRetainNonConfigurationInstance, which runs after onPause during a configuration change,
      // sets this back to true.
      retainedForConfigChange = false;
   }

   /** Called when the activity resumes. Restores the saved list position. */
   @Override
   protected void onResume() {
      super.onResume();
      // listState comes from onRestoreInstanceState or onSaveInstanceState. It is applied once and
      // then cleared, so a later plain resume does not jump back to an old position.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      LifecycleHooks.onResume(this);
   }

   /** Called when the activity restarts. Expands or reloads the playlist as needed. */
   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists go through the playlist manager. Its stored status decides
      // whether to expand again or to reload the saved copy.
      if (playlistExpandable) {
         LifecycleHooks.onRestart();
         ErrorType sharedPlaylistStatus = Audio127069_PlaylistManager.readStatus(this);
         if (sharedPlaylistStatus == ErrorType.EXPANDED) {
            expandPlaylist();
         } else if (sharedPlaylistStatus == ErrorType.SAVED) {
            // The age limit is 1000·60·60·24 = 86,400,000 ms, one day, and is passed to the
            // manager as MAX_AGE_MILLISECS.
            loadPlaylist(1000 * 60 * 60 * 24);
         }
      }
   }

   /** Called when the activity is started. Binds the service connection if necessary, and registers the service broadcast receivers. */
   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHooks.onStart(this);
      UiUtils.updateActionBar(getSupportActionBar(), themeIndex);
      playerType = PodcastPreferences.getPlayerType(this);
      // Bound first, so the cache is there when the playback connection syncs it (finishConnect).
      if (!cacheServiceBound) {
         cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                                         Context.BIND_AUTO_CREATE);
      }
      // Both flags are checked, so a bind that is still connecting is not requested a second time.
      // onStop clears both.
      if (!serviceBound && !serviceBindRequested) {
         serviceBindRequested = true;
         Intent startIntent = new Intent("com.gardator.kicauperkututmaster.audio.action.START", null, this,
                                         AudioService.class);
         startIntent.putExtra("com.gardator.kicauperkututmaster.extra.PLAYER_TYPE", 0);
         bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
      // Each receiver is registered only while its field is null, and onStop unregisters it and
      // nulls the field, so every onStart/onStop pair registers and unregisters once.
      if (audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.gardator.kicauperkututmaster.broadcast.STATE_CHANGED");
         filter.addAction("com.gardator.kicauperkututmaster.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.gardator.kicauperkututmaster.broadcast.POSITION_CHANGED");
         filter.addAction("com.gardator.kicauperkututmaster.broadcast.TRACK_CHANGED");
         filter.addAction("com.gardator.kicauperkututmaster.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
         }
      }
      if (setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.gardator.kicauperkututmaster.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.gardator.kicauperkututmaster.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         setRingtoneReceiver = new SetRingtoneReceiver(this);
         if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter(
            "com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      // Before the playback service has connected, audioService is null and this only disables the
      // seek bar.
      updateSeekBar();
   }

   /** Called when the activity stops. Saves the playlist if applicable, unbinds the service, and unregisters the broadcast receivers. */
   @Override
   protected void onStop() {
      super.onStop();
      // Skips the save while the manager is already saving or expanding, so two writes of the
      // playlist file are not started together.
      if (playlistExpandable && !Audio127069_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      // Cancels the cache sync task that finishConnect started, so it does not outlive the
      // unbinding below.
      if (pendingTask != null) {
         pendingTask.cancel(true);
         pendingTask = null;
      }
      if (serviceBound || serviceBindRequested) {
         // Unbinding resets both flags so the next onStart binds again. A bind still connecting is
         // released too.
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
      }
      if (cacheServiceBound) {
         unbindService(cacheServiceConnection);
         cacheServiceBound = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (setRingtoneReceiver != null) {
         unregisterReceiver(setRingtoneReceiver);
         setRingtoneReceiver = null;
      }
      if (playlistManagerReceiver != null) {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      // Nulling the title view makes the next updateSeekBar rewrite the title from the service's
      // now-playing text. The seek bar is looked up again there as well.
      trackTitleView = null;
      seekBar = null;
      // Also clears progressPending, so a spinner request parked before the menu existed is
      // dropped.
      hideRefreshProgress();
      LifecycleHooks.onStop(this);
   }

   @Override
   protected void onDestroy() {
      LifecycleHooks.onDestroy(this);
      super.onDestroy();
      AudioService tempService = audioService;
      // Cancels any running track info fetch started in onPrepareDialog. Its callback would
      // otherwise report to a destroyed activity.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      gettingTrackInfoItem = null;
      audioService = null;
      if (frostingView != null) {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The list state is also kept in the field, so onResume can apply it if the activity resumes
      // without being recreated.
      listState = getListView().onSaveInstanceState();
      outState.putParcelable(SEEK_LIST_STATE, listState);
      // The item whose info was being fetched is saved, so onCreate can tell that a track info
      // request was pending.
      if (gettingTrackInfoItem != null) {
         outState.putParcelable(GETTING_TRACK_INFO_ITEM, gettingTrackInfoItem);
      }
      outState.putString(LAST_HTML, lastHtml);
      outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
      // The scroll offset is read from the live dialog view, so it is saved only while the dialog
      // is showing.
      if (showingTrackInfo && (trackInfoView != null)) {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }
      outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
      // Saved so a spinner requested before the action bar menu existed is still shown after
      // recreation.
      outState.putBoolean(START_PROGRESS_WHEN_ACTIONBAR_READY, progressPending);
      outState.putBoolean(NEED_REFRESH_ACTION_BAR, needRefreshAction);
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      outState.putString(STATUS_TEXT, statusText);
   }

   /** Called when the activity is first created. Sets up the list view and activity title. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      boolean trackInfoPending = false;

      setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // With NO_ID the inflated root keeps the id from its own layout instead of taking one
         // from the stub.
         stub.setInflatedId(View.NO_ID);
         View inflatedTree = stub.inflate();
         if (inflatedTree == null) {
            // Inflation failed, hide the stub.
            stub.setVisibility(View.GONE);
         } else {
            // Lighten the title text.
            TextView titleView = (TextView) inflatedTree.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  int textColor = Color.parseColor("#bebebe");
                  titleView.setTextColor(textColor);
               } catch (IllegalArgumentException e) {
               }
            }
         }
      }
      // The buttons are looked up lazily here and again in updatePlayPauseButtons, whichever runs
      // first.
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      // All transport and indicator clicks go to this activity's onClick, which tells them apart
      // by view id.
      ImageButton button = (ImageButton) findViewById(R.id.prev);
      if (button != null) {
         button.setOnClickListener(this);
      }
      button = (ImageButton) findViewById(R.id.next);
      if (button != null) {
         button.setOnClickListener(this);
      }
      View view = findViewById(R.id.indicator_shuffle_box);
      if (view != null) {
         view.setOnClickListener(this);
      }
      view = findViewById(R.id.indicator_repeat_box);
      if (view != null) {
         view.setOnClickListener(this);
      }
      // -1 marks a theme index that has not been loaded yet.
      if (themeIndex == -1) {
         themeIndex = UiUtils.getThemeIndex(this);
      }
      ActionBar actionbar = getSupportActionBar();
      if (actionbar != null) {
         UiUtils.setupActionBar(actionbar, false, styler.load(this, "list"));
         UiUtils.applyTheme(this, actionbar, themeIndex);
      }

      ListView listView = getListView();
      // Long presses on list rows open the menu built in onCreateContextMenu.
      registerForContextMenu(listView);
      view = findViewById(R.id.background_frosting);
      if (view != null) {
         // ARGB color: alpha 0x7f (127 of 255) over dark grey 0x333333, a half-transparent tint.
         view.setBackgroundColor(0x7f333333);
      }
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
         lastHtml = savedInstanceState.getString(LAST_HTML);
         gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_ITEM);
         // A pending fetch or a showing dialog both count as pending track info. That makes the
         // playlist load below use an age limit of 0.
         trackInfoPending = (gettingTrackInfoItem != null) || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
         trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
         trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
         trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
         trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
         trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
         trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
         statusText = savedInstanceState.getString(STATUS_TEXT);
         // Shows the saved status line again. setTrackTitle also stores it back into statusText.
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTIONBAR_READY);
         needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_BAR);
         playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
      }
      // updateListAdapter auto-plays only when pendingSync is true, so it starts off false.
      pendingSync = false;

      // There are three paths. With no load or expand running, the resources decide: an expandable
      // playlist is requested from the manager and arrives by broadcast, and a fixed one is built
      // now and shown at once. With a load already running, the broadcast will deliver the result.
      if (!Audio127069_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio127069_track_types, R.array.Audio127069_track_files);
         if (playlistExpandable) {
            needRefreshAction = true;
            // The age limit is 0 while track info is showing or pending, otherwise 86,400,000 ms
            // (one day).
            loadPlaylist((showingTrackInfo || trackInfoPending ? 0 : 1000 * 60 * 60 * 24));
         } else {
            playlist = new PlaylistExpander(this)
               .setPath(PLAYLIST_DIR)
               .setTracks(this, R.array.Audio127069_track_files, R.array.Audio127069_track_titles,
                 R.array.Audio127069_track_descriptions, R.array.Audio127069_track_types)
               .setLoadMode(LoadMode.AUTOMATIC)
               .setPlayOrder(getPlaylistMode())
               .setRepeatMode(getRepeatMode())
               .setOwner(getClass().getName())
               .build();
            updateListAdapter(listView);
         }
      } else {
         // After recreation the flags were already restored from the bundle. Only a fresh start
         // recomputes them from the resource arrays.
         if (savedInstanceState == null) {
            playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Audio127069_track_types,
                                                                R.array.Audio127069_track_files);
         }
         // Puts the refresh spinner back for an expansion that is still running. Before the menu
         // exists this only sets progressPending.
         if (Audio127069_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
         }
      }
      // Makes the hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
      WindowHelper.apply(this);
      // Records the display rotation at creation time.
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         lastRotation = display.getRotation();
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Runs after onStart and before onResume, and stores the parcel there for onResume to apply
      // to the list.
      listState = savedInstanceState.getParcelable(SEEK_LIST_STATE);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that the activity is being torn down for a configuration change. onPause clears the
      // mark again.
      retainedForConfigChange = true;
      return super.onRetainNonConfigurationInstance();
   }

   /** Saves the current scroll position and player status. */
   private void saveListState() {
      int firstVisible = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      // The top is the pixel offset of the first visible row, and 0 when the list has no children.
      // For example, index 5 with top -12 is later restored as setSelectionFromTop(5, -12), a
      // partly scrolled row 5.
      int top = (view == null ? 0 : view.getTop());
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", firstVisible);
            editor.putInt("listTop", top);
            if (playlist != null) {
               // The state is stored by enum name, next to the index of the current track.
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            // commit writes synchronously, so the values are stored before the activity goes on
            // pausing.
            editor.commit();
         }
      }
   }

   /** Populates the list adapter from the playlist and restores the saved scroll position. */
   void updateListAdapter(ListView listView) {
      if (listView != null) {
         // The first call creates the adapter. Later calls swap the new playlist into the existing
         // adapter, so the ListView keeps the same adapter object.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio127069));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            int offset = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            // Restores the position saved by saveListState. With nothing stored it falls back to
            // (0, 0), the top of the list.
            getListView().setSelectionFromTop(offset, top);
         }
         // This is a one-shot auto-start. Track 0 is played when the service is idle, or stopped
         // on some other playlist. A stopped service on this same playlist is left alone.
         if (pendingSync && (playlist != null) && (audioService != null)) {
            boolean isPlayingPlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isStopped() && !isPlayingPlaylist)) {
               playTrack(0);
            }
            pendingSync = false;
         }
      }
   }

   /** Returns a share Intent. */
   private Intent createShareIntent() {
      // Picks the first text available: the service's now-playing text (unless it is the "no
      // track" string) plus, if allowed, the URI. Without a current service track it uses the
      // local playlist's current item. The app title is the last fallback.
      String sharedText = "";
      if ((audioService != null) && audioService.hasCurrentTrack()) {
         String title = audioService.getNowPlayingText();
         if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
            sharedText = getString(R.string.listening_to, title);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         if ((audioItem != null) && audioItem.shouldShareUri()) {
            // A space is added only when there is already text to separate from the URI.
            if (sharedText.length() > 0) {
               sharedText += " ";
            }
            sharedText += audioItem.getUri();
         }
      } else {
         if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // buildNowPlayingText already wraps its result in the listening_to string.
            sharedText = buildNowPlayingText(playlist.getCurrentItem());
         }
      }
      if (sharedText.length() == 0) {
         sharedText = getString(R.string.listening_to, UiUtils.getAppTitle(this, themeIndex));
      }
      Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
      return sharingIntent;
   }

   /**
    * Called whenever a track entry on the list is clicked.  Plays the associated stream.
    */
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      // listOffset turns a list position into a playlist index. The context menu handlers apply
      // the same shift.
      int trackIndex = position + listOffset;
      // A negative index is ignored, and the click is still passed to the superclass.
      if (trackIndex >= 0) {
         playTrack(trackIndex);
      }
      super.onListItemClick(listView, view, position, id);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // menuInfo is the adapter variant because the menu is registered on the ListView in
      // onCreate.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int position = info.position + listOffset;
      if ((playlist != null) && playlist.isValidIndex(position)) {
         AudioItem audioItem = playlist.getItem(position);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            // Every entry carries the raw list position as its item id. onContextItemSelected adds
            // listOffset back and uses the group id to choose the action.
            menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry needs a phone radio as well. hasTelephony also returns true when
         // there is no TelephonyManager.
         if (ringtoneEnabled && hasTelephony()) {
            menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      // The share intent is built once, when the menu is created, so it describes the track
      // playing at that moment.
      if (shareMenuEnabled) {
         MenuItem menuItem = menu.findItem(R.id.share);
         if (menuItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent sharingIntent = createShareIntent();
               shareActionProvider.setShareIntent(sharingIntent);
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item is kept only for expandable playlists. A spinner requested before the
      // menu existed (progressPending) is shown now.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            showRefreshProgress();
         }
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Before onCreateOptionsMenu has run, refreshMenuItem is null, so the request is parked in
    * progressPending and shown once the item exists.
    */
   private void showRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else {
         progressPending = true;
      }
   }

   final void hideRefreshProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressPending = false;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleMenuItem != null) {
         SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
         if (shuffleMenu != null) {
            // SEQUENTIAL checks the "off" entry, and any other order checks the "on" entry.
            MenuItem shuffleModeMenu = shuffleMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL
              ? R.id.shuffle_mode_off : R.id.shuffle_mode_on));
            if (shuffleModeMenu != null) {
               shuffleModeMenu.setChecked(true);
            }
         }
      }
      MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
      if (repeatMenuItem != null) {
         SubMenu repeatMenu = repeatMenuItem.getSubMenu();
         if (repeatMenu != null) {
            int modeId;
            RepeatMode repeatMode = getRepeatMode();
            // Any mode not listed falls back to the "off" entry, as in updateRepeatIndicator.
            switch (repeatMode) {
               case OFF:
                  modeId = R.id.repeat_mode_off;
                  break;
               case ONE_TRACK:
                  modeId = R.id.repeat_mode_single;
                  break;
               case ALL_TRACKS:
                  modeId = R.id.repeat_mode_all;
                  break;
               default:
                  modeId = R.id.repeat_mode_off;
                  break;
            }
            MenuItem repeatModeMenu = repeatMenu.findItem(modeId);
            if (repeatModeMenu != null) {
               repeatModeMenu.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean handled = true;
      int menuItemIndex = item.getItemId();
      // The item id is the list position set in onCreateContextMenu. An id of -1 means the entry
      // is not one of ours and goes to the superclass.
      if (menuItemIndex != -1) {
         int position = menuItemIndex;
         position += listOffset;
         switch (item.getGroupId()) {
         case MENU_GROUP_RINGTONE:
            if (ringtoneEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case MENU_GROUP_NOTIFICATION_SOUND:
            if (notificationEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case MENU_GROUP_ALARM_SOUND:
            if (alarmEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         case MENU_GROUP_SHARE:
            if (shareEnabled) {
               Intent sharingIntent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     String sharedText = buildNowPlayingText(audioItem);
                     if (sharedText.length() == 0) {
                        sharedText = getString(R.string.listening_to, UiUtils.getAppTitle(this, themeIndex));
                     }
                     sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                     sharingIntent.setType("text/plain");
                     sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (sharingIntent != null) {
                  startActivity(sharingIntent);
               }
            }
            break;
         case MENU_GROUP_TRACK_INFO:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioItem.getTrackType().isLiveStream();
                  // Only the item is stored here. Showing the progress dialog triggers
                  // onPrepareDialog, which reads gettingTrackInfoItem and starts the fetch.
                  gettingTrackInfoItem = audioItem;
                  showDialog(DIALOG_PROGRESS);
               }
            }
            break;
         case MENU_GROUP_PLAY_TRACK:
            playTrack(position);
            break;
         case MENU_GROUP_STOP_TRACK:
            playTrack(position);
            break;
         case MENU_GROUP_PLAY_TRACK_IF_CACHED:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  // Only cacheable items that are not live streams are downloaded. A bound cache
                  // service is called directly; otherwise a DOWNLOAD intent starts it with
                  // AUTOPLAY true.
                  if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.requestDownload(audioItem.getUri(), false, true);
                     } else {
                        Intent intent = new Intent("com.gardator.kicauperkututmaster.AudioCache.action.DOWNLOAD", null,
                                                   getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
            }
            break;
         case MENU_GROUP_CACHE_TRACK_IN_BACKGROUND:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  // This is the same path as the group above, but the intent sets AUTOPLAY to
                  // false.
                  if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                     if (audioCacheService != null) {
                        audioCacheService.requestDownload(audioItem.getUri(), false, false);
                     } else {
                        Intent intent = new Intent("com.gardator.kicauperkututmaster.AudioCache.action.DOWNLOAD", null,
                                                   getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.gardator.kicauperkututmaster.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
            }
            break;
         case MENU_GROUP_STOP_CACHING:
            // Cancelling a download needs the bound cache service. Without it nothing happens.
            if ((playlist != null) && (audioCacheService != null)) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            break;
         case MENU_GROUP_DELETE_FROM_CACHE:
            // Unlike stop-caching, deleting falls back to a DELETE intent when the cache service
            // is not bound.
            if ((playlist != null) && (audioCacheService != null)) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioCacheService.deleteAudio(audioItem.getUri());
               }
            } else if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  Intent intent = new Intent("com.gardator.kicauperkututmaster.AudioCache.action.DELETE", null,
                                             getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.gardator.kicauperkututmaster.extra.FROM_URI", audioItem.getUri());
                  startService(intent);
               }
            }
            break;
         case MENU_GROUP_PAUSE_PLAYBACK:
            if ((audioService != null) && (playlist != null)) {
               // The action applies only when the service holds this playlist and the chosen row
               // is its current track. saveState and setAutoResume(false) come before the pause
               // intent.
               boolean isPlayingThisTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
               if (isPlayingThisTrack) {
                  audioService.saveState();
                  audioService.setAutoResume(false);
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
         case MENU_GROUP_STOP_PLAYBACK:
            if ((audioService != null) && (playlist != null)) {
               boolean isPlayingThisTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
               if (isPlayingThisTrack) {
                  audioService.saveState();
                  audioService.setAutoResume(false);
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
         case MENU_GROUP_RESET_CACHED_SEEK_POSITION:
            if ((audioService != null) && (playlist != null)) {
               boolean positionReset;
               boolean isPlayingThisTrack = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
               // For the track now playing, the service seeks to 0 and the cached position is
               // cleared too. Other tracks only have their cached position cleared, which needs
               // the cache service. The list is redrawn only if something was reset.
               if (isPlayingThisTrack) {
                  audioService.saveState();
                  audioService.setAutoResume(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.setSeekPosition(playlist.getTrackKey(position), 0);
                  }
                  positionReset = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setSeekPosition(playlist.getTrackKey(position), 0);
                  positionReset = true;
               } else {
                  positionReset = false;
               }
               if (positionReset) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         default:
            handled = super.onContextItemSelected(item);
            break;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
         handled = true;
         break;
      case R.id.refresh:
         // The scroll position is saved first, so that when the expanded playlist refills the
         // adapter the list returns to the same place.
         saveListState();
         expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         Intent sharingIntent = createShareIntent();
         startActivity(sharingIntent);
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlayOrder.SHUFFLE, null);
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlayOrder.SEQUENTIAL, null);
         break;
      case R.id.repeat_mode_off:
         // Repeat changes need a playlist. Without one, handled stays false and the item goes on
         // to UiUtils and the superclass.
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         }
         break;
      case R.id.goto_current_track:
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      }
      // Short-circuits: UiUtils.handleMenuItem is tried only for items not handled above, and the
      // superclass only if UiUtils also declines.
      return handled || UiUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case DIALOG_ABOUT:
         dialog = AboutDialogUtil.create(this);
         break;
      case DIALOG_TRACK_INFO: {
         LayoutInflater inflater = LayoutInflater.from(this);
         // The view is kept in a field so refreshTrackInfoViews and onSaveInstanceState can reach
         // the dialog's contents.
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
            .setOnCancelListener(new CancelFlagListener(this));
         dialog = builder.create();
         break;
      }
      case DIALOG_PROGRESS: {
         // An indeterminate spinner is shown while onPrepareDialog fetches the track info.
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelTaskListener2(this));
         break;
      }
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   /** Fills the track info dialog from the trackInfo fields. */
   void refreshTrackInfoViews() {
      // Does nothing unless the dialog is flagged as showing and its view has been inflated.
      if (showingTrackInfo && (trackInfoView != null)) {
         TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
         if (textView != null) {
            // The title row is always shown, with a placeholder when the title is empty.
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
               textView.setText(trackInfoTitle);
            } else {
               textView.setText(getString(R.string.track_has_no_title));
            }
         }
         // Each optional section has a heading, a divider and a text view. All three are shown for
         // a non-empty value and set to GONE otherwise, so empty sections take no space.
         View view = trackInfoView.findViewById(R.id.artist_heading);
         View lineView = trackInfoView.findViewById(R.id.artist_line);
         textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
         if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
               textView.setText(trackInfoArtist);
               textView.setVisibility(View.VISIBLE);
            }
         } else {
            if (view != null) {
               view.setVisibility(View.GONE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
               textView.setVisibility(View.GONE);
            }
         }
         view = trackInfoView.findViewById(R.id.album_heading);
         lineView = trackInfoView.findViewById(R.id.album_line);
         textView = (TextView) trackInfoView.findViewById(R.id.album_text);
         if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
               textView.setText(trackInfoAlbum);
               textView.setVisibility(View.VISIBLE);
            }
         } else {
            if (view != null) {
               view.setVisibility(View.GONE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
               textView.setVisibility(View.GONE);
            }
         }
         view = trackInfoView.findViewById(R.id.year_heading);
         lineView = trackInfoView.findViewById(R.id.year_line);
         textView = (TextView) trackInfoView.findViewById(R.id.year_text);
         if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
               textView.setText(trackInfoYear);
               textView.setVisibility(View.VISIBLE);
            }
         } else {
            if (view != null) {
               view.setVisibility(View.GONE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
               textView.setVisibility(View.GONE);
            }
         }
         view = trackInfoView.findViewById(R.id.shoutcast_heading);
         lineView = trackInfoView.findViewById(R.id.shoutcast_line);
         textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
         if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
               textView.setText(trackInfoShoutcast);
               textView.setVisibility(View.VISIBLE);
            }
         } else {
            if (view != null) {
               view.setVisibility(View.GONE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
               textView.setVisibility(View.GONE);
            }
         }
         view = trackInfoView.findViewById(R.id.description_heading);
         lineView = trackInfoView.findViewById(R.id.description_line);
         textView = (TextView) trackInfoView.findViewById(R.id.description_text);
         if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (view != null) {
               view.setVisibility(View.VISIBLE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
               textView.setText(trackInfoDescription);
               textView.setVisibility(View.VISIBLE);
               final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
               if (scrollView != null) {
                  // Posted rather than run now, so it runs on a later turn of the UI thread, after
                  // the text change has been handled.
                  scrollView.post(new ScrollToPositionRunnable(this, scrollView));
               }
            }
         } else {
            if (view != null) {
               view.setVisibility(View.GONE);
            }
            if (lineView != null) {
               lineView.setVisibility(View.GONE);
            }
            if (textView != null) {
               textView.setVisibility(View.GONE);
            }
         }
      }
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // onPrepareDialog runs on every showDialog, even for a reused dialog, so the fields are
      // refreshed each time it opens.
      if (id == DIALOG_TRACK_INFO) {
         refreshTrackInfoViews();
      } else if (id == DIALOG_PROGRESS) {
         AudioItem audioItem = gettingTrackInfoItem;
         // Without an item there is nothing to fetch, so an error is shown instead.
         if (audioItem == null) {
            if (handler != null) {
               handler.post(new ShowTrackErrorRunnable(this));
            }
         } else if (audioItem.getTrackType().isLiveStream()) {
            // A live stream's metadata is fetched only when its URI differs from lastHtml.
            // Otherwise the dialog opens with the empty result.
            if (differsFromLastHtml(audioItem.getUri())) {
               gettingTrackInfoItem = audioItem;
               TrackLoadCallback2 parseHandler = new TrackLoadCallback2(this, audioItem);
               TrackInfoFetcher trackInfoFetcher = new TrackInfoFetcher(parseHandler);
               // The task is recorded so onDestroy can cancel it.
               trackInfoTask = trackInfoFetcher;
               trackInfoFetcher.execute(new String[] { audioItem.getUri() });
            } else {
               showTrackInfo(audioItem, TrackResult.empty());
            }
         } else {
            gettingTrackInfoItem = audioItem;
            TrackInfoCallback taggedHandler = new TrackInfoCallback(this, audioItem);
            if (audioItem.isAsset()) {
               FileInfoTask fileInfoTask = new FileInfoTask(taggedHandler);
               trackInfoTask = fileInfoTask;
               try {
                  String filename = audioItem.getUri();
                  String assetFolder = playlist.getFolder();
                  // A non-empty asset folder is put in front of the name, for example folder
                  // "sounds" and URI "a.mp3" give "sounds/a.mp3".
                  if ((assetFolder != null) && !"".equals(assetFolder)) {
                     filename = assetFolder + "/" + filename;
                  }
                  fileInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
               } catch (IOException e) {
                  e.printStackTrace();
                  trackInfoTask = null;
                  gettingTrackInfoItem = null;
                  if (handler != null) {
                     handler.post(new ShowTrackDialogRunnable(this, audioItem));
                  }
               }
            } else {
               UrlInfoTask urlInfoTask = new UrlInfoTask(taggedHandler);
               trackInfoTask = urlInfoTask;
               urlInfoTask.execute(new String[] { audioItem.getUri() });
            }
         }
      }
   }

   /** Clears the pending track info request and hands the result to the UI thread. */
   void showTrackInfo(AudioItem audioItem, TrackResult trackResult) {
      // The request state is cleared before posting, so a new request can start while the result
      // is still queued. The handler runs the runnable on the thread that created the activity.
      trackInfoTask = null;
      gettingTrackInfoItem = null;
      if (handler != null) {
         handler.post(new PlayTrackRunnable(this, audioItem, trackResult));
      }
   }

   /** Forgets the running track info request. */
   void cancelTrackInfoTask() {
      trackInfoTask = null;
      gettingTrackInfoItem = null;
   }

   /** Clears the track info texts and the dialog's scroll offset. */
   void resetTrackInfoState() {
      trackInfoTitle = "";
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoShoutcast = "";
      trackInfoDescription = "";
      trackInfoScrollY = 0;
   }

   /** Fills the track info fields from the item and, for streams, its server metadata. */
   void setTrackInfo(AudioItem audioItem, TrackResult trackResult) {
      // empty() is compared by identity, as a marker for "no server metadata".
      if ((trackResult != null) && (trackResult != TrackResult.empty())) {
         String lineSeparator = System.getProperty("line.separator");
         if (trackResult.getSongTitle().length() > 0) {
            // With metadata, the song title goes under the item title after a blank line. For
            // example, "Dawn" and "Bird" give "Dawn", an empty line, then "Bird".
            trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackResult.getSongTitle();
         } else {
            trackInfoTitle = audioItem.getTitle();
         }
         // Builds five lines: online or offline (non-zero status counts as online), current and
         // unique listeners, peak, maximum, and bitrate.
         trackInfoShoutcast = new StringBuilder()
            .append(trackResult.getStatus() != 0
               ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline))
            .append(lineSeparator)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(trackResult.getCurrentListeners()), Integer.valueOf(trackResult.getUniqueListeners())))
            .append(lineSeparator)
            .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(trackResult.getPeakListeners())))
            .append(lineSeparator)
            .append(getString(R.string.metadata_max_listeners, Integer.valueOf(trackResult.getMaxListeners())))
            .append(lineSeparator)
            .append(getString(R.string.metadata_bitrate, Integer.valueOf(trackResult.getBitrate())))
            .toString();
      } else {
         trackInfoTitle = audioItem.getTitle();
         trackInfoShoutcast = "";
      }
      // Artist, album and year are always cleared, so those sections are hidden. The description
      // comes from the item.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = audioItem.getDescription();
   }

   private String buildNowPlayingText(AudioItem audioItem) {
      String message = "";
      if (audioItem != null) {
         message = audioItem.getTitle();
         // An item with no title falls back to its URI, with no extra details. Without a URI
         // either, the text is empty.
         if ((message == null) || (message.length() <= 0)) {
            message = audioItem.getUri();
            if ((message == null) || (message.length() <= 0)) {
               message = "";
            } else {
               message = audioItem.getUri();
            }
         } else {
            String album = audioItem.getAlbum();
            String artist = audioItem.getArtist();
            String year = audioItem.getYear();
            boolean hasAlbum = ((album != null) && (album.length() > 0));
            boolean hasArtist = ((artist != null) && (artist.length() > 0));
            boolean hasYear = ((year != null) && (year.length() > 0));
            // Only non-empty details go in the parentheses, joined by ", ". For example, title
            // "Song", album "Live" and artist "Band" give "Song (Live, Band)".
            if (hasAlbum || hasArtist || hasYear) {
               message += " (";
               if (hasAlbum) {
                  message += album;
                  if (hasArtist) {
                     message += ", " + artist;
                  }
                  if (hasYear) {
                     message += ", " + year;
                  }
               } else if (hasArtist) {
                  message += artist;
                  if (hasYear) {
                     message += ", " + year;
                  }
               } else if (hasYear) {
                  message += year;
               }
               message += ")";
            }
            if (audioItem.shouldShareUri()) {
               if (message.length() > 0) {
                  message += " ";
               }
               message += audioItem.getUri();
            }
         }
      }
      // Every result, including the one for a null item, is wrapped in the listening_to string.
      message = getString(R.string.listening_to, message);
      return message;
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         int viewId = view.getId();
         Intent intent;
         if (viewId == R.id.play) {
            if (audioService != null) {
               // Hands the playlist to the service before the PLAY intent. Without a playlist the
               // track index sent is 0.
               audioService.setPlaylist(playlist);
               audioService.saveState();
               intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               int trackIndex = 0;
               if (playlist != null) {
                  trackIndex = playlist.getCurrentIndex();
               }
               intent.putExtra("com.gardator.kicauperkututmaster.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.gardator.kicauperkututmaster.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         } else if (viewId == R.id.pause) {
            if (audioService != null) {
               Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(pauseIntent);
            }
         } else if (viewId == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
         } else if (viewId == R.id.prev) {
            // Previous and next go through the service only when it holds this playlist. Otherwise
            // only the local selection moves and the list is redrawn.
            if (isPlayingPlaylist()) {
               Intent playIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(playIntent);
            } else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(nextIntent);
            } else if (playlist != null) {
               playlist.next(TrackAdvance.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.indicator_shuffle_box) {
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
               setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         } else if (viewId == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = getRepeatMode();
            // Each tap moves on one step, OFF → ONE_TRACK → ALL_TRACKS → OFF. Each step shows its
            // own message.
            switch (repeatMode) {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                  break;
               case ALL_TRACKS:
                  setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                  break;
               default:
                  break;
            }
         }
      }
   }

   /** Sets the repeat mode, and shows a message. */
   private void setRepeatMode(RepeatMode mode, String message) {
      // Updates the service, the local playlist, the indicator and preferences. The stored value
      // is what getRepeatMode returns afterwards.
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      updateRepeatIndicator(mode);
      SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(REPEAT_MODE, mode.name());
            editor.commit();
         }
      }
      if ((message != null) && (message.length() > 0)) {
         showToast(message);
      }
   }

   /** Returns the current repeat mode, or OFF if undefined. */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
      if (preferences != null) {
         // valueOf either returns a constant or throws for an unknown name, so the fallbacks below
         // run only when preferences is null.
         repeatMode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
      }
      if (repeatMode == null) {
         if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
         } else if (audioService != null) {
            repeatMode = audioService.getRepeatMode();
         } else {
            repeatMode = RepeatMode.OFF;
         }
      }
      return repeatMode;
   }

   /** Sets the playlist mode, and shows a message. */
   private void setPlaylistMode(PlayOrder mode, String message) {
      if (playlist != null) {
         playlist.setPlayOrder(mode);
         // Switching to SHUFFLE reshuffles the local playlist every time.
         if (mode == PlayOrder.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
      if (audioPlaylist != null) {
         audioPlaylist.setPlayOrder(mode);
         if (mode == PlayOrder.SHUFFLE) {
            // The service's copy is reshuffled only when there is no local playlist or its order
            // differs from the local one.
            if (playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true) {
               audioPlaylist.shuffle();
            }
         }
      }
      updateShuffleIndicator(mode);
      SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString(PLAYLIST_MODE, mode.name());
            editor.commit();
         }
      }
      if ((message != null) && (message.length() > 0)) {
         showToast(message);
      }
   }

   /** Returns the current playlist mode, or SEQUENTIAL if undefined. */
   final PlayOrder getPlaylistMode() {
      PlayOrder playOrder = null;
      SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
      if (preferences != null) {
         // As in getRepeatMode, valueOf does not return null, so the fallback chain is reached
         // only without preferences.
         playOrder = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
      }
      if (playOrder == null) {
         if (playlist != null) {
            playOrder = playlist.getPlayOrder();
         } else if (audioService != null) {
            playOrder = audioService.getPlayOrder();
         } else {
            playOrder = PlayOrder.SEQUENTIAL;
         }
      }
      return playOrder;
   }

   /** Updates the shuffle indicator. */
   private void updateShuffleIndicator(PlayOrder playOrder) {
      ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
      if (view != null) {
         switch (playOrder) {
         case SEQUENTIAL:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   /** Updates the repeat indicator. */
   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
      if (view != null) {
         switch (repeatMode) {
         case OFF:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   /** Updates the shuffle and repeat indicators from the stored modes. */
   void updateModeIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   /** Updates the play and pause buttons. */
   void updatePlayPauseButtons(boolean playing) {
      // The pause button shows only while the service is playing this activity's playlist. Exactly
      // one of the two buttons is visible after each call.
      boolean forThisActivity = playing && isPlayingPlaylist();

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (forThisActivity) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (forThisActivity) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /** Returns true if the given page differs from the last one fetched. */
   boolean differsFromLastHtml(String newHtmlDoc) {
      // A null URI never counts as different, so it never starts a fetch. A non-null URI differs
      // from a null lastHtml.
      return ((newHtmlDoc != null) && !newHtmlDoc.equals(lastHtml));
   }

   /**
    * Plays the item at the specified index.
    */
   void playTrack(int index) {
      if (playlist != null) {
         // The index is set on the playlist first, so the playlist the service receives next
         // already points at the chosen track.
         playlist.setCurrentIndex(index);
      }
      // Reads the item through the adapter at the same index given to the playlist.
      AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
      if ((audioItem != null) && (audioService != null)) {
         audioService.setPlaylist(playlist);
         audioService.saveState();
         audioService.setAutoResume(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.gardator.kicauperkututmaster.extra.TRACK_INDEX", index);
         startService(intent);
         // Clearing the title view makes updateSeekBar take the title from the service again.
         trackTitleView = null;
         // When the service is not yet bound, it is bound with the same PLAY intent. Otherwise the
         // seek bar is refreshed at once.
         if (!serviceBound) {
            serviceBindRequested = true;
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
         } else {
            updateSeekBar();
         }
      }
   }

   /** Hands the given playlist to the service, keeping the service's current track selected. */
   void syncServicePlaylist(Playlist newPlaylist) {
      // Does nothing when there is no service or no new playlist. A service without a playlist
      // gets the new one directly.
      if ((audioService != null) && (newPlaylist != null)) {
         Playlist audioPlaylist = audioService.getPlaylist();
         if (audioPlaylist != null) {
            Playlist.sync();
            // If the service holds some other playlist that does not match the new one, it keeps
            // that playlist and nothing is handed over.
            if (!audioPlaylist.isSameAs(playlist)) {
               if (!audioPlaylist.matches(newPlaylist)) {
                  return;
               }
               int currentIndex = audioPlaylist.getCurrentIndex();
               // The service's index is kept when it still points at the service's current item.
               // Otherwise that item is looked up in the new playlist, by item and then by URI,
               // and gives -1 when not found.
               if ((currentIndex == -1) ||
                  !AudioItem.areEqual(audioPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                  AudioItem currentAudioItem = audioService.getCurrentItem();
                  if (currentAudioItem != null) {
                     currentIndex = newPlaylist.indexOf(currentAudioItem);
                     if (currentIndex == -1) {
                        currentIndex = newPlaylist.indexOf(currentAudioItem.getUri());
                     }
                  } else {
                     currentIndex = -1;
                  }
               }
               // Only a valid index is applied, so -1 leaves the new playlist's own selection.
               if (newPlaylist.isValidIndex(currentIndex)) {
                  newPlaylist.setCurrentIndex(currentIndex);
               }
            }
            // The new playlist takes the service's playback state before it replaces the service's
            // playlist.
            newPlaylist.setState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.saveState();
      }
   }

   /** Returns true if the given track has a cached file. */
   boolean isCached(String uri) {
      // An empty or null URI, or no bound cache service, gives false without touching the file
      // system.
      return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
         && new File(audioCacheService.getPath(uri)).exists();
   }

   /** Stops blinking the current time and shows it. */
   void stopTimeBlink() {
      if ((progressTicker != null) && (currentTimeView != null)) {
         progressTicker.stop();
         // Forces the time visible, so stopping mid-blink does not leave it hidden.
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /** Starts blinking the current time. */
   void startTimeBlink() {
      if (progressTicker != null) {
         progressTicker.start();
      }
   }

   /** Moves the seekbar and the current time back to zero. */
   void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   /** Shows a toast with the specified text. */
   private void showToast(String msg) {
      if ((msg != null) && (msg.length() > 0)) {
         // One toast is created and reused, so a quick second message replaces the text shown
         // instead of queueing behind it.
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(msg);
            toast.show();
         }
      }
   }

   /**
    * Sets the specified audio item as a ringtone/notification sound/alarm sound asynchronously.
    */
   private void setAsRingtone(int index, int ringtoneType) {
      // Checks in order: external storage is mounted, there is a playlist, the index is valid, the
      // track is not a live stream, and, for TYPE_RINGTONE only, the device has telephony. The
      // work is done by SetRingtoneService, whose results arrive at SetRingtoneReceiver.
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         if (playlist != null) {
            AudioItem audioItem = null;
            if (playlist.isValidIndex(index)) {
               audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
               if (!audioItem.getTrackType().isLiveStream()) {
                  if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.gardator.kicauperkututmaster.SetRingtoneService.AUDIO_ITEM", audioItem);
                     intent.putExtra("com.gardator.kicauperkututmaster.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.gardator.kicauperkututmaster.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(intent);
                  } else {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
               } else {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
      }
   }

   private String ringtoneTypeName(int ringtoneType) {
      String name;
      switch (ringtoneType) {
      case RingtoneManager.TYPE_RINGTONE:
         name = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         name = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         name = getString(R.string.alarm_sound);
         break;
      default:
         // Only the three RingtoneManager types used by the context menu are accepted. Any other
         // type throws.
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return name;
   }

   /** Sets the total time. */
   private void setTotalTime(String totalTime) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) {
         totalTimeView.setText(totalTime);
      }
   }

   /** Sets the current time. */
   final void setCurrentTime(String currentTime) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) {
         currentTimeView.setText(currentTime);
      }
   }

   /** Asks the playlist manager to load the saved playlist. */
   private void loadPlaylist(long maxAgeMilliseconds) {
      // The load runs in the manager service. Its PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
      // reaches PlaylistManagerReceiver, which is registered in onStart.
      Intent intent = new Intent("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.LOAD", null,
                                 this, Audio127069_PlaylistManager.class);
      intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
      startService(intent);
   }

   /** Saves the playlist. */
   final void savePlaylist() {
      Intent intent = new Intent("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.SAVE", null,
                                 this, Audio127069_PlaylistManager.class);
      intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      // The intent carries only the filename, so the playlist itself is handed over through the
      // manager's static holder before the service starts.
      Audio127069_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   final void expandPlaylist() {
      Intent intent = new Intent("com.gardator.kicauperkututmaster.Audio127069.PlaylistManager.action.EXPAND", null,
                                 getApplicationContext(), Audio127069_PlaylistManager.class);
      // The playlist is built without tracks. The track resource ids travel in the intent, along
      // with the filename and a request to save after expanding.
      Playlist playlist = new PlaylistExpander(this)
         .setPath(PLAYLIST_DIR)
         .setLoadMode(LoadMode.AUTOMATIC)
         .setPlayOrder(getPlaylistMode())
         .setRepeatMode(getRepeatMode())
         .setOwner(getClass().getName())
         .build();
      if (playlist != null) {
         Audio127069_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Audio127069_track_files);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Audio127069_track_titles);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Audio127069_track_descriptions);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Audio127069_track_types);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         intent.putExtra("com.gardator.kicauperkututmaster.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         // The spinner runs until PLAYLIST_EXPANDED, or an ERROR_EXPANDING status, reaches
         // PlaylistManagerReceiver.
         showRefreshProgress();
      } else {
         // When no playlist could be built, the adapter is refilled with the existing playlist.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   /** Updates the seekbar. */
   final void updateSeekBar() {
      // The seek bar is always looked up again, because onStop nulls the field.
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if ((audioService != null) && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasCurrentTrack()) {
               // Duration and position are both in milliseconds. AudioServiceReceiver moves the
               // progress with SEEK_POSITION values in the same unit.
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int currentTime = audioService.getCurrentPosition();
               // A position of -1 is treated as unknown and shown as 0:00. The same holds for the
               // duration below.
               if (currentTime != -1) {
                  seekBar.setProgress(currentTime);
                  setCurrentTime(formatTime(currentTime));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int totalTime = audioService.getDuration();
               if (totalTime != -1) {
                  setTotalTime(formatTime(totalTime));
               } else {
                  setTotalTime("0:00");
               }
               if (audioService.isPlaying()) {
                  // progressUpdater is queued after 1000 ms, and only while the service is
                  // playing.
                  seekBar.postDelayed(progressUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
         } else {
            // When the service is absent or holds another playlist, seeking is disabled.
            seekBar.setEnabled(false);
         }
      }
   }

   /** Sets the track title text. */
   final void setTrackTitle(String statusText) {
      // statusText is stored even without a view, so onSaveInstanceState keeps it across
      // recreation.
      this.statusText = statusText;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(statusText);
      }
   }

   final boolean isPlayingPlaylist() {
      return ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist()));
   }

   /** True while the service plays this playlist and its current track has the given address. */
   boolean isCurrentlyPlaying(String uri) {
      // True only while the service is playing this playlist. The current item's URI must then
      // equal the given one.
      AudioItem audioItem = (isPlayingPlaylist() && audioService.isPlaying()) ? audioService.getCurrentItem() : null;
      return (audioItem != null) && audioItem.getUri().equals(uri);
   }

   /** Returns the playlist's current index, or -1 without a playlist. */
   int getSelectedIndex() {
      return (playlist != null) ? playlist.getCurrentIndex() : -1;
   }

   /** Sets the play and pause buttons from the service's state, and the mode indicators. */
   void refreshControls() {
      updatePlayPauseButtons((audioService != null) && audioService.isPlaying());
      updateModeIndicators();
   }

   /** Shows a paused track: the play button, and the current time blinking. */
   void handlePausedState() {
      updatePlayPauseButtons(false);
      startTimeBlink();
   }

   /** Brings the cache entries in line with playback once the service is connected. */
   void finishConnect() {
      // Only one sync task runs at a time: a previous one is cancelled before it is replaced.
      // onStop cancels the current one.
      if (pendingTask != null) {
         pendingTask.cancel(true);
      }
      pendingTask = new CacheSyncTask2();
      pendingTask.player = this;
      pendingTask.execute();
   }

   void releaseCacheService() {
      audioCacheService = null;
   }

   /** Formats milliseconds as minutes and seconds, e.g. 65000 as "1:05". */
   static String formatTime(int milliseconds) {
      int seconds = milliseconds / 1000;
      // Minutes are not wrapped into hours and remainders are dropped. For example, 3,725,999 ms
      // gives 3725 s, shown as "62:05".
      return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
   }

   private boolean hasTelephony() {
      TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE counts as no
      // phone.
      return  ((telephonyManager == null) ||
         (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }

   @Override
   protected void onUserLeaveHint() {
      if (audioService != null) {
      }
   }

   @Override
   public void onBackPressed() {
      LifecycleHooks.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Bundle keys written in onSaveInstanceState and read back in onCreate and
    * onRestoreInstanceState.
    */
   private static final String SEEK_LIST_STATE = "listState";
   private static final String GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";
   private static final String LAST_HTML = "LastBad7Html";
   private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private static final String START_PROGRESS_WHEN_ACTIONBAR_READY = "StartProgressWhenActionReady";
   private static final String NEED_REFRESH_ACTION_BAR = "NeedRefreshAction";
   private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
   private static final String STATUS_TEXT = "StatusText";

   private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
   private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
   private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
   private static final String TRACK_INFO_YEAR = "TrackInfoYear";
   private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

   /** Preference values. */
   private static final String AUDIO_ACTIVITY_PREFERENCES = "com.gardator.kicauperkututmaster.AudioActivity";
   /**
    * Keys in the AUDIO_ACTIVITY_PREFERENCES file. The values are enum names, read with valueOf.
    */
   private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
   private static final String REPEAT_MODE = "REPEAT_MODE";

   /** File the playlist manager stores the playlist in. */
   private static final String PLAYLIST_FILENAME = "Audio127069_playlist.json";

   /** Dialog ids. */
   static final int DIALOG_ABOUT = 0;
   /**
    * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
    */
   static final int DIALOG_TRACK_INFO = 2;
   static final int DIALOG_PROGRESS = 3;

   /** Menu groups. */
   private static final int MENU_GROUP_RINGTONE = 1;
   /**
    * The group id selects the action in onContextItemSelected. The item id of each entry is the
    * list position.
    */
   private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
   private static final int MENU_GROUP_ALARM_SOUND = 3;
   private static final int MENU_GROUP_SHARE = 4;
   private static final int MENU_GROUP_TRACK_INFO = 6;
   private static final int MENU_GROUP_PLAY_TRACK_IF_CACHED = 11;
   private static final int MENU_GROUP_CACHE_TRACK_IN_BACKGROUND = 12;
   private static final int MENU_GROUP_STOP_CACHING = 13;
   private static final int MENU_GROUP_PLAY_TRACK = 14;
   private static final int MENU_GROUP_STOP_TRACK = 15;
   private static final int MENU_GROUP_PAUSE_PLAYBACK = 16;
   private static final int MENU_GROUP_STOP_PLAYBACK = 17;
   private static final int MENU_GROUP_RESET_CACHED_SEEK_POSITION = 18;
   private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

   /** Private variables. */
   private static final String PLAYLIST_DIR = "Audio127069/playlist_585616_417767_127069";
   private static boolean sFirstLaunch = true;
   private static AdLoader styler = new AdLoader();
   /**
    * -1 until onCreate loads the theme index.
    */
   int themeIndex = -1;
   /**
    * Shared with PlaylistManagerReceiver, which replaces it when a playlist is loaded or expanded.
    */
   Playlist playlist;
   private View trackInfoView;
   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageView frostingView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   SeekBar seekBar;
   int trackInfoScrollY;
   boolean blinkVisible;
   private PlayerType playerType = PlayerType.STREAM;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver setRingtoneReceiver;
   private PlaylistManagerReceiver playlistManagerReceiver;
   AudioService audioService;
   private Toast toast = null;
   private Parcelable listState;
   /**
    * Added to list positions to get playlist indices in the click and context menu handlers.
    */
   private int listOffset;
   boolean serviceBound = false;
   private boolean serviceBindRequested = false;
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   boolean userSeeking = false;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   AudioItem gettingTrackInfoItem;
   BackgroundTask trackInfoTask;
   /**
    * Compared against a live stream's URI by differsFromLastHtml, and saved in the bundle.
    */
   volatile String lastHtml;
   boolean showingTrackInfo;
   CacheStore metadataTask;
   String statusText;
   private MenuItem refreshMenuItem;
   /**
    * Set when a spinner is requested before the refresh item exists. onCreateOptionsMenu replays
    * it.
    */
   private boolean progressPending;
   private boolean needRefreshAction;
   private CacheSyncTask2 pendingTask;
   /**
    * When true, the next updateListAdapter may start track 0. It is cleared right after that
    * check.
    */
   boolean pendingSync;
   boolean cacheServiceBound;
   AudioCacheService audioCacheService;
   private boolean playlistExpandable;
   private boolean retainedForConfigChange;
   private int lastRotation = -1;

   /** Message and runnable fields. */
   private final Handler handler = new Handler();
   ProgressController progressTicker =
      new ProgressController(new BlinkTaskAlt(this));
   /**
    * Posted by updateSeekBar after 1000 ms while the service is playing.
    */
   Runnable progressUpdater = new ProgressUpdaterAlt(this);

   /** Connect to AudioService. */
   private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);

   /** Connect to the AudioCacheService. */
   private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt(this);

}
