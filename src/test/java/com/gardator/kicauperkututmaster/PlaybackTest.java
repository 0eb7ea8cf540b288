/*
 * Starts the launcher screen through Host, taps list rows, buttons and menu items, and checks both
 * the views and the connected AudioService. setUp clears the current playlist held by
 * Audio127069_PlaylistManager and makes every track 65 s long. open waits until the list shows
 * five tracks and the service is bound, then keeps both in fields. play taps a row and waits until
 * the title matches on the service and on the screen. idle moves the main looper's clock on, so
 * progress updates, blinking and track ends come without real waiting.
 */
package com.gardator.kicauperkututmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Playback as a user runs it from the start screen, and the service's rules behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ServiceHost.class)
public class PlaybackTest {

    private Audio127069 screen;
    private AudioService service;

    @Before
    public void setUp() {
        Audio127069_PlaylistManager.setCurrentPlaylist(null);
        Host.mediaLasts(65000);
    }

    @Test
    public void tappedTrackPlays() {
        play(1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertTrue(screen.findViewById(R.id.seekbar).isEnabled());
        // 65000 ms is 65 s, which is 1 min 5 s and shows as "1:05".
        assertEquals("1:05", text(R.id.time_total));
        assertEquals("1:05", Audio127069.formatTime(65000));
        idle(2500);
        // After 2500 ms the display reads "0:02", so whole seconds are shown and the half second
        // is dropped.
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void pauseBlinksTheTimeAndPlayResumes() {
        play(0);
        idle(3000);
        click(R.id.pause);
        Host.waitFor("paused", () -> service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        View time = screen.findViewById(R.id.time_current);
        // While paused, the current time hides and shows again every 500 ms.
        idle(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        idle(500);
        assertEquals(View.VISIBLE, time.getVisibility());
        idle(500);
        click(R.id.play);
        Host.waitFor("playing", () -> service.isPlaying());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // The 3 s played before the pause is kept, so playback resumes at or after 3000 ms.
        assertTrue(service.getCurrentPosition() >= 3000);
    }

    @Test
    public void stopMenuStops() {
        play(2);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.stop));
        Host.waitFor("stopped", () -> service.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void nextAndPreviousMoveTheService() {
        play(1);
        click(R.id.next);
        playing("Perkutut Katuranggan");
        click(R.id.prev);
        playing("Perkutut Bangkok");
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        play(0);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // A change made by the user updates the time text at once and seeks the service.
        drag.onProgressChanged(bar, 30000, true);
        assertEquals("0:30", text(R.id.time_current));
        Host.waitFor("the new position", () -> bar.getProgress() == 30000 && service.getCurrentPosition() >= 30000);
        // A change not made by the user, such as a progress update, must not seek, so the position
        // stays at or past 30000.
        drag.onProgressChanged(bar, 5000, false);
        Host.settle();
        assertTrue(service.getCurrentPosition() >= 30000);
    }

    @Test
    public void shuffleBoxTogglesShuffle() {
        play(0);
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        // With shuffle off, five Nexts from track 0 give "12340". A shuffled order can equal that
        // by chance, so it is reshuffled by toggling off and on, up to six times.
        String order = walk();
        for (int i = 0; order.equals("12340") && i < 6; i++) {
            click(R.id.indicator_shuffle_box);
            click(R.id.indicator_shuffle_box);
            order = walk();
        }
        assertNotEquals("12340", order);
        char[] tracks = order.toCharArray();
        // Sorting the order gives "01234" only if each of the five tracks came exactly once.
        Arrays.sort(tracks);
        assertEquals("01234", new String(tracks));
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_indicator_shuffle_off, icon(R.id.indicator_shuffle));
        assertEquals("12340", walk());
    }

    @Test
    public void repeatBoxCyclesOffOneAll() {
        open();
        String[] toasts = {"Repeating the current song", "Repeating all songs", "Repeat is off"};
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
            R.drawable.ic_indicator_repeat_off};
        // Click i+1 must give mode values()[(i + 1) % 3], that is [1], [2], then [0], which is the
        // off state.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(R.id.indicator_repeat));
            assertEquals(RepeatMode.values()[(i + 1) % 3], service.getRepeatMode());
        }
    }

    @Test
    public void modesSurviveANewStart() {
        open();
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        // A new screen must show the shuffle and repeat-all modes that were set on the old one.
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        assertEquals(PlayOrder.SHUFFLE, screen.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, screen.playlist.getRepeatMode());
    }

    @Test
    public void shareSendsTheTrackPlaying() {
        play(0);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Perkutut Lokal", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gotoCurrentTrackShowsItsToast() {
        open();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.goto_current_track));
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newScreenShowsThePlayingTrack() {
        play(1);
        open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Perkutut Bangkok", text(R.id.track_title));
        assertTrue(screen.findViewById(R.id.seekbar).isEnabled());
    }

    @Test
    public void trackEndFollowsTheRepeatMode() {
        // With 1 s tracks, 1500 ms of looper time moves on from track 3 to track 4, and 1000 ms
        // more ends the last track.
        Host.mediaLasts(1000);
        play(3);
        idle(1500);
        playing("Perkutut Manggung");
        idle(1000);
        Host.waitFor("stopped after the last track", () -> service.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // One click sets repeat-one: track 4 restarts, so its position is below 1000.
        click(R.id.indicator_repeat_box);
        tap(4);
        idle(1500);
        playing("Perkutut Manggung");
        assertTrue(service.getCurrentPosition() < 1000);
        // A second click sets repeat-all, so the end of the last track wraps to track 0.
        click(R.id.indicator_repeat_box);
        idle(1000);
        playing("Perkutut Lokal");
    }

    @Test
    public void playIfPausedResumesOnlyThePausedTrack() {
        play(1);
        click(R.id.pause);
        Host.waitFor("paused", () -> service.isPaused());
        // Another item leaves the pause as it is, the paused item resumes, and null resumes
        // whatever is paused; when playback is stopped, null does nothing.
        playIfPaused(screen.playlist.getItem(2));
        assertTrue(service.isPaused());
        playIfPaused(screen.playlist.getItem(1));
        assertTrue(service.isPlaying());
        click(R.id.pause);
        Host.waitFor("paused", () -> service.isPaused());
        playIfPaused(null);
        assertTrue(service.isPlaying());
        shadowOf(screen).clickMenuItem(R.id.stop);
        Host.waitFor("stopped", () -> service.isStopped());
        playIfPaused(null);
        assertTrue(service.isStopped());
    }

    private void open() {
        Audio127069 next = Host.start();
        Host.waitFor("the list and the service", () -> next.getListAdapter() != null
                && next.getListAdapter().getCount() == 5 && next.audioService != null);
        screen = next;
        service = next.audioService;
    }

    private void play(int track) {
        open();
        tap(track);
    }

    private void tap(int track) {
        shadowOf(screen.getListView()).performItemClick(track);
        // The expected title comes from the adapter's item at the same row.
        playing(((AudioItem) screen.getListAdapter().getItem(track)).getTitle());
    }

    private void playing(String title) {
        // All three must agree, so neither the service nor the screen can lag behind.
        Host.waitFor(title, () -> service.isPlaying() && title.equals(service.getNowPlayingText())
                && title.equals(text(R.id.track_title)));
    }

    /** Steps through one round of Next; the indices of the tracks played. */
    private String walk() {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int from = service.getPlaylist().getCurrentIndex();
            click(R.id.next);
            // Each step waits until the index changes, so a slow start is not read as the old
            // track.
            Host.waitFor("the next track", () -> service.isPlaying() && service.getPlaylist().getCurrentIndex() != from);
            order.append(service.getPlaylist().getCurrentIndex());
        }
        return order.toString();
    }

    private void playIfPaused(AudioItem item) {
        screen.startService(new Intent("com.gardator.kicauperkututmaster.audio.action.PLAY_IF_PAUSED", null,
                screen, AudioService.class).putExtra("com.gardator.kicauperkututmaster.extra.AUDIO_ITEM", item));
        // ServiceHost posts onStartCommand, so idling the looper once runs it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // The resource id the drawable was made from tells which indicator icon is showing.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
