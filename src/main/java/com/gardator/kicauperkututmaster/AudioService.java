package com.gardator.kicauperkututmaster;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the tracks of one Playlist with a MediaPlayer: assets from the playlist folder, remote
 * files and streams by address. Screens bind to read its state, start it with the actions below,
 * and follow it through its broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

    private static final String ACTION = "com.gardator.kicauperkututmaster.audio.action.";
    private static final String BROADCAST = "com.gardator.kicauperkututmaster.broadcast.";
    private static final String EXTRA = "com.gardator.kicauperkututmaster.extra.";
    /** Preferences that keep the cursor for the next instance (saveState). */
    private static final String PREFERENCES = "AudioService";

    private Playlist playlist;
    private MediaPlayer player;
    /** The track the player holds; while stopped, the playlist's current track. */
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private boolean started;
    /** Set when a focus loss paused the track, so focus gain resumes it; cleared on every start. */
    private boolean autoResume;
    /** The track saved by an earlier instance and where it was; its next start seeks there. */
    private AudioItem resumeItem;
    private int resumePosition;

    @Override
    public IBinder onBind(Intent intent) {
        return new PlaybackBinder(this);
    }

    /** START (the bind intent) does nothing; PLAYER_TYPE is ignored. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if ((playlist != null) && playlist.next(TrackAdvance.MANUAL)) {
                playCurrent();
            }
        } else if (getPreviousAction().equals(action)) {
            if ((playlist != null) && playlist.previous()) {
                playCurrent();
            }
        } else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) {
            AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
            if (isPaused() && ((item == null) || item.isSameAs(currentItem))) {
                start();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION + "PLAY";
    }

    String getPauseAction() {
        return ACTION + "PAUSE";
    }

    String getStopAction() {
        return ACTION + "STOP";
    }

    String getNextAction() {
        return ACTION + "NEXT";
    }

    String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /** The first playlist given to a new instance gets the cursor saved by the last one, if it is the same. */
    void setPlaylist(Playlist playlist) {
        if ((this.playlist == null) && !started && (playlist != null)) {
            SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
            int index = preferences.getInt("currentIndex", -1);
            if (playlist.getId().equals(preferences.getString("playlistId", null)) && playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
                resumeItem = playlist.getItem(index);
                resumePosition = preferences.getInt("position", 0);
            }
        }
        this.playlist = playlist;
        if (playlist != null) {
            playlist.setState(state);
        }
    }

    /** Keeps the playlist id, its current index and the position in that track for a new instance. */
    void saveState() {
        if (playlist != null) {
            int position = AudioItem.areEqual(currentItem, playlist.getCurrentItem()) ? getCurrentPosition() : 0;
            getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit()
                .putString("playlistId", playlist.getId())
                .putInt("currentIndex", playlist.getCurrentIndex())
                .putInt("position", Math.max(position, 0))
                .apply();
        }
    }

    /** While a track is loaded the playlist's cursor is put back on it; stopped, the cursor's track becomes current. */
    void refreshPlaylist() {
        if (playlist != null) {
            if (isStopped()) {
                setCurrentItem(playlist.getCurrentItem());
            } else if (playlist.indexOf(currentItem) != -1) {
                playlist.setCurrentIndex(playlist.indexOf(currentItem));
            }
            playlist.setState(state);
        }
    }

    /** Moves the playlist's cursor; a loaded track keeps playing. */
    void setCurrentIndex(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
            if (isStopped()) {
                setCurrentItem(playlist.getCurrentItem());
            }
        }
    }

    AudioItem getCurrentItem() {
        return currentItem;
    }

    boolean hasCurrentTrack() {
        return currentItem != null;
    }

    String getNowPlayingText() {
        return (currentItem != null) ? currentItem.getTitle() : "";
    }

    PlaybackState getState() {
        return state;
    }

    /** No playlist yet, or nothing played since the service started. */
    boolean isIdle() {
        return (playlist == null) || !started;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    boolean isStreaming() {
        return isPlaying() && (currentItem != null) && currentItem.getTrackType().isLiveStream();
    }

    /** Milliseconds into the loaded track, -1 when none is playing or paused. */
    int getCurrentPosition() {
        return (isPlaying() || isPaused()) ? player.getCurrentPosition() : -1;
    }

    /** Length of the loaded track in milliseconds, -1 when unknown. */
    int getDuration() {
        return (isPlaying() || isPaused()) ? player.getDuration() : -1;
    }

    void seekTo(int ms) {
        if (isPlaying() || isPaused()) {
            player.seekTo(ms);
            send(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
        }
    }

    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    RepeatMode getRepeatMode() {
        return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    PlayOrder getPlayOrder() {
        return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /** Plays the track at index (-1: the current one); the track already loaded goes on, or resumes if paused. */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
        } else if (playlist.getCurrentIndex() == -1) {
            playlist.next(TrackAdvance.MANUAL);
        }
        if (!isStopped() && AudioItem.areEqual(playlist.getCurrentItem(), currentItem)) {
            if (isPaused()) {
                start();
            }
        } else {
            playCurrent();
        }
    }

    /** Loads the playlist's current track: assets at once, remote files and streams in the background. */
    private void playCurrent() {
        AudioItem item = playlist.getCurrentItem();
        releasePlayer();
        if (item == null) {
            stop();
            return;
        }
        started = true;
        if (!item.isSameAs(resumeItem)) {
            resumePosition = 0;
        }
        resumeItem = null;
        setCurrentItem(item);
        setState(PlaybackState.Preparing);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                String path = ((folder != null) && (folder.length() > 0)) ? folder + "/" + item.getUri() : item.getUri();
                AssetFileDescriptor fd = getAssets().openFd(path);
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
                player.prepare();
            } else {
                player.setDataSource(item.getUri());
                player.prepareAsync();
            }
        } catch (Exception e) {
            fail(item);
        }
    }

    /** Starts or resumes the loaded track. */
    private void start() {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        autoResume = false;
        setState(PlaybackState.Playing);
    }

    private void pause() {
        if (isPlaying()) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
        setState(PlaybackState.Stopped);
    }

    /** Stops, then reports the track that could not be played (after Stopped, so the screen shows it). */
    private void fail(AudioItem item) {
        stop();
        send(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, item.getTitle())));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setState(state);
        }
        send(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
                .putExtra(EXTRA + "PLAYER_TYPE", 0));
    }

    /** A new current track is announced with its title and its index. */
    private void setCurrentItem(AudioItem item) {
        if (!AudioItem.areEqual(item, currentItem)) {
            currentItem = item;
            send(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
            send(new Intent(BROADCAST + "TRACK_CHANGED").putExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex()));
        }
    }

    private void send(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if ((mp == player) && (state == PlaybackState.Preparing)) {
            if ((resumePosition > 0) && !currentItem.getTrackType().isLiveStream()) {
                mp.seekTo(resumePosition);
            }
            resumePosition = 0;
            start();
        }
    }

    /** At a track's end the playlist moves on by its repeat mode and play order, or playback stops. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            if ((playlist != null) && playlist.next(TrackAdvance.AUTOMATIC)) {
                playCurrent();
            } else {
                stop();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            fail(currentItem);
        }
        return true;
    }

    /** A focus loss pauses the track; the gain after it resumes it while autoResume holds. */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (autoResume && isPaused()) {
                start();
            }
        } else if ((focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) && isPlaying()) {
            pause();
            autoResume = true;
        }
    }
}
