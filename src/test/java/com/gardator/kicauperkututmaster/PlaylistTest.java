/*
 * Exercises the playlist managers, the screen's list and Playlist navigation under Robolectric
 * with the Host service shadow. A receiver registered before each test turns every manager
 * broadcast into a short string in events. run starts a manager with an intent, and await blocks
 * until enough strings arrived, then checks the exact sequence and clears it. The managers'
 * current playlist is static, so it is nulled before and after each test. Tests that open the
 * screen consume its start sequence of load, expand and save broadcasts in order.
 */
package com.gardator.kicauperkututmaster;

import static com.gardator.kicauperkututmaster.Audio127069_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.widget.ListAdapter;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ServiceHost.class)
public class PlaylistTest {
    /**
     * Package prefix shared by every manager action, broadcast and extra name built here.
     */
    private static final String P = "com.gardator.kicauperkututmaster.";
    /**
     * Start of the shortened event strings the receiver produces for the first manager's PLAYLIST_
     * broadcasts.
     */
    private static final String E = "127069.PLAYLIST_";
    private static final Class<?> M = Audio127069_PlaylistManager.class;
    private static final List<String> TITLES = Arrays.asList("Perkutut Lokal", "Perkutut Bangkok",
            "Perkutut Katuranggan", "Perkutut Pagi", "Perkutut Manggung");
    /**
     * Filled by the receiver and emptied by each successful await, so it holds only broadcasts not
     * yet checked.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    /** Records each manager broadcast as e.g. "127069.PLAYLIST_NOT_LOADED:NOT_FOUND". */
    @Before
    public void listen() {
        app = RuntimeEnvironment.getApplication();
        // The current playlist is static manager state; clearing it first stops a list left by
        // another test from being saved or expanded.
        setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        // Both managers' five actions are registered, so a broadcast from the wrong manager lands
        // in events and fails the exact comparison in await.
        for (String m : new String[] {"Audio127069", "Audio127070"}) {
            for (String e : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
                filter.addAction(P + m + ".PlaylistManager.broadcast." + e);
            }
        }
        // An intent matches a filter only if the filter holds all of the intent's categories, so
        // adding the default category lets broadcasts carrying it through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                String a = i.getAction();
                String s = i.getStringExtra(EXTRA_STATUS);
                // Cuts the action down to the manager number and last segment: for P +
                // "Audio127069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" with status
                // NOT_FOUND, characters 5 to 10 after P give "127069", the part from the last dot
                // gives ".PLAYLIST_NOT_LOADED", and the status adds ":NOT_FOUND".
                events.add(a.substring(P.length() + 5, P.length() + 11) + a.substring(a.lastIndexOf('.'))
                        + (s == null ? "" : ":" + s));
            }
        }, filter);
    }

    @After
    public void reset() {
        setCurrentPlaylist(null);
        // The second manager keeps its own static playlist, so it is cleared as well.
        Audio127070_PlaylistManager.setCurrentPlaylist(null);
    }

    @Test
    public void startScreenListsTheExpandedTracks() {
        Audio127069 activity = Host.start();
        // With no saved file the first start reports NOT_FOUND, then builds the list from
        // resources and saves it, leaving SAVED as the recorded status.
        await(E + "NOT_LOADED:NOT_FOUND", E + "EXPANDED", E + "SAVED");
        assertEquals(TITLES, titles(activity));
        assertEquals(ErrorType.SAVED, readStatus(app));
        // Refresh expands and saves again without a load step, and the rows stay the same five
        // titles.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        await(E + "EXPANDED", E + "SAVED");
        assertEquals(TITLES, titles(activity));
    }

    @Test
    public void rowsAndButtonsMoveTheCurrentRow() {
        // Tracks last a minute so none ends and advances the row while the buttons are checked.
        Host.mediaLasts(60000);
        Audio127069 activity = Host.start();
        Host.waitFor("the list", () -> titles(activity).size() == 5);
        // From the fresh screen next lands on row 0, and prev from row 0 wraps to the last row, 4.
        move(activity, R.id.next, 0);
        move(activity, R.id.prev, 4);
        shadowOf(activity.getListView()).performItemClick(2);
        AudioService service = Host.service(AudioService.class);
        // Clicking a row makes the service play that track, and the adapter marks the same row as
        // selected.
        Host.waitFor("row 2 plays", () -> service.getCurrentItem().getTitle().equals(TITLES.get(2)));
        assertTrue(activity.getListAdapter().getView(2, null, activity.getListView()).isSelected());
        // Another list in the service: only this list's cursor moves.
        Playlist other = list("other", "x", "y");
        service.setPlaylist(other);
        move(activity, R.id.next, 3);
        move(activity, R.id.prev, 2);
        // other was never moved, so its index keeps its starting -1 while the screen's list went
        // from 2 to 3 and back.
        assertEquals(-1, other.getCurrentIndex());
    }

    @Test
    public void aSavedPlaylistIsLoadedByTheNextStart() {
        ActivityController<Audio127069> first = Robolectric.buildActivity(Audio127069.class).setup();
        await(E + "NOT_LOADED:NOT_FOUND", E + "EXPANDED", E + "SAVED");
        first.pause().stop();
        await(E + "SAVED");
        // Restarting the same activity loads the saved file instead of expanding, then saves
        // again.
        first.restart().resume();
        await(E + "LOADED", E + "SAVED");
        assertEquals(TITLES, titles(first.get()));
        first.pause().stop();
        await(E + "SAVED");
        // A second activity instance also gets LOADED rather than NOT_FOUND, with the same five
        // titles.
        Audio127069 next = Host.start();
        await(E + "LOADED", E + "SAVED");
        assertEquals(TITLES, titles(next));
    }

    @Test
    public void managersLoadWhatTheySaved() throws Exception {
        // A load of a missing file answers NOT_FOUND and records that status for readStatus.
        run(intent(Audio127070_PlaylistManager.class, "LOAD", "none.json"), "127070.PLAYLIST_NOT_LOADED:NOT_FOUND");
        assertEquals(ErrorType.NOT_FOUND, Audio127070_PlaylistManager.readStatus(app));
        Playlist saved = list("o/f", "a", "b");
        setCurrentPlaylist(saved);
        run(intent(M, "SAVE", "p.json"), E + "SAVED");
        // Clearing the current list first makes the following check prove that load replaced it
        // from the file.
        setCurrentPlaylist(null);
        Intent load = intent(M, "LOAD", "p.json");
        run(load, E + "LOADED");
        assertEquals(ErrorType.FRESH, readStatus(app));
        assertTrue(saved.isSameAs(getCurrentPlaylist()));
        Path file = new File(app.getFilesDir(), "p.json").toPath();
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
        // Only the timestamp field changes, set to 1000, so the same content now loads as STALE.
        Files.write(file, json.put("timestamp", 1000).toString().getBytes("UTF-8"));
        run(load, E + "NOT_LOADED:STALE");
        // A max age of 0 lets the stale file load, so 0 turns the age check off rather than
        // rejecting every file.
        run(new Intent(load).putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", 0L), E + "LOADED");
        // An empty JSON object has none of the playlist fields, giving ERROR_LOADING rather than
        // NOT_FOUND.
        Files.write(file, "{}".getBytes("UTF-8"));
        run(load, E + "NOT_LOADED:ERROR_LOADING");
    }

    @Test
    public void expandPutsAnHttpListInPlace() throws Exception {
        Map<String, String[]> pages = new HashMap<>();
        HttpServer server = Host.serve(pages);
        try {
            String at = Host.address(server);
            // One entry has an EXTINF title and an absolute URL, the other has neither, so both
            // title and URL handling are covered.
            pages.put("/list.m3u", new String[] {"audio/x-mpegurl", "#EXTINF:-1,One\n" + at + "/one.mp3\ntwo.mp3\n"});
            // The manager reads the four track arrays with ids 0 to 3 from these resources.
            String[][] arrays = {{"a.ogg", at + "/list.m3u", "c.ogg"}, {"A", "L", "C"}, {"", "", ""}, {"asset", "playlist", "asset"}};
            Audio127069_PlaylistManager manager = Host.service(Audio127069_PlaylistManager.class);
            Resources base = app.getResources();
            // Only getStringArray is overridden: the id indexes arrays and every other lookup goes
            // to the real resources.
            Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return arrays[id];
                }
            };
            // Swapping the wrapper's base context makes the manager's getResources return the fake
            // arrays while everything else still reaches the real context.
            ReflectionHelpers.setField(manager, "mBase", new ContextWrapper(manager.getBaseContext()) {
                @Override
                public Resources getResources() {
                    return res;
                }
            });
            setCurrentPlaylist(list("o/f"));
            Intent expand = intent(M, "EXPAND", "e.json").putExtra(EXTRA_TITLES_RES_ID, 1)
                    .putExtra(EXTRA_DESCRIPTIONS_RES_ID, 2).putExtra(EXTRA_TRACK_TYPES_RES_ID, 3)
                    .putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
            // With save-after-expanding set, one EXPAND intent yields both EXPANDED and SAVED.
            run(expand, E + "EXPANDED", E + "SAVED");
            Playlist expanded = getCurrentPlaylist();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < expanded.size(); i++) {
                items.add(expanded.getItem(i).getTitle() + " " + expanded.getItem(i).getUri());
            }
            // Entry L is replaced in place by its two tracks: One keeps its EXTINF title, two.mp3
            // takes L's title and is resolved against the list's URL, and A and C keep their
            // places around them.
            assertEquals(Arrays.asList("A a.ogg", "One " + at + "/one.mp3", "L " + at + "/two.mp3", "C c.ogg"), items);
            assertEquals("o/f", expanded.getId());
            pages.clear();
            // With the page gone the download fails, and an ERROR broadcast with ERROR_EXPANDING
            // comes instead of EXPANDED.
            run(expand, "127069.ERROR:ERROR_EXPANDING");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancelEndsTheQueuedLoadAndExpand() {
        Audio127069_PlaylistManager manager = Host.service(Audio127069_PlaylistManager.class);
        // CANCEL goes through onStartCommand while LOAD and EXPAND go straight to onHandleIntent,
        // standing for work already queued when the cancel came; both then report cancellation
        // instead of their normal results.
        manager.onStartCommand(intent(M, "CANCEL", null), 0, 1);
        manager.onHandleIntent(intent(M, "LOAD", "none.json"));
        setCurrentPlaylist(list("o/f", "a"));
        manager.onHandleIntent(intent(M, "EXPAND", "none.json"));
        await("127069.ERROR:CANCELLED_LOADING", "127069.ERROR:CANCELLED_EXPANDING");
        // The last reported status wins, so readStatus gives the expand cancellation.
        assertEquals(ErrorType.CANCELLED_EXPANDING, readStatus(app));
    }

    @Test
    public void repeatModesShuffleAndSameness() {
        Playlist p = list("x", "a", "b", "c");
        p.setCurrentIndex(2);
        // With repeat off, an automatic advance at the last index 2 returns false and stays put,
        // while a manual one wraps to 0.
        is(p.next(TrackAdvance.AUTOMATIC), p, false, 2);
        is(p.next(TrackAdvance.MANUAL), p, true, 0);
        is(p.previous(), p, true, 2);
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps automatic advances on index 2 yet reports a move; manual advances still
        // go on to 0.
        is(p.next(TrackAdvance.AUTOMATIC), p, true, 2);
        is(p.next(TrackAdvance.MANUAL), p, true, 0);
        p.setCurrentIndex(2);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        is(p.next(TrackAdvance.AUTOMATIC), p, true, 0);
        Playlist big = list("y", "0", "1", "2", "3", "4", "5", "6", "7");
        big.setPlayOrder(PlayOrder.SHUFFLE);
        TreeSet<Integer> seen = new TreeSet<>();
        // Eight manual advances over eight tracks reach eight distinct indices, so shuffle visits
        // each track once before repeating any.
        for (int i = 0; i < 8; i++) {
            big.next(TrackAdvance.MANUAL);
            seen.add(big.getCurrentIndex());
        }
        assertEquals(8, seen.size());
        big.setPlayOrder(PlayOrder.SEQUENTIAL);
        big.setCurrentIndex(3);
        is(big.next(TrackAdvance.MANUAL), big, true, 4);
        // matches goes by the id: x with other tracks matches, z with the same tracks does not.
        assertTrue(p.matches(list("x", "a", "c")));
        assertFalse(p.matches(list("z", "a", "b", "c")));
        // isSameAs needs the same tracks in the same order and number.
        assertTrue(p.isSameAs(list("x", "a", "b", "c")));
        assertFalse(p.isSameAs(list("x", "a", "c", "b")));
        assertFalse(p.isSameAs(list("x", "a", "b")));
    }

    private static void is(boolean moved, Playlist p, boolean expected, int index) {
        assertEquals(expected, moved);
        assertEquals(index, p.getCurrentIndex());
    }

    private static void move(Audio127069 activity, int button, int row) {
        activity.findViewById(button).performClick();
        // The selection reaches the screen asynchronously, so the row is polled rather than read
        // at once.
        Host.waitFor("row " + row, () -> activity.getSelectedIndex() == row);
    }

    private void run(Intent intent, String... expected) {
        app.startService(intent);
        await(expected);
    }

    private void await(String... expected) {
        // Waits only for the count, then settles so late broadcasts arrive too; the exact
        // comparison then fails on any extra, missing or reordered event.
        Host.waitFor(Arrays.toString(expected), () -> events.size() >= expected.length);
        Host.settle();
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private Intent intent(Class<?> manager, String action, String file) {
        // Turns underscores into dots, e.g. Audio127069_PlaylistManager with LOAD gives P +
        // "Audio127069.PlaylistManager.action.LOAD"; the explicit class routes it to that manager.
        return new Intent(P + manager.getSimpleName().replace('_', '.') + ".action." + action, null, app, manager)
                .putExtra(EXTRA_FILENAME, file);
    }

    private static List<String> titles(Audio127069 activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = activity.getListAdapter();
        // A screen whose adapter is not set yet yields an empty list, so waitFor can poll it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.add(((AudioItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private static Playlist list(String id, String... uris) {
        List<AudioItem> items = new ArrayList<>();
        for (String uri : uris) {
            // Each uri also serves as the track title, with an empty description.
            items.add(new AudioItem(uri, uri, "", TrackType.ASSET));
        }
        return new Playlist(id, id, LoadMode.AUTOMATIC, PlayOrder.SEQUENTIAL, RepeatMode.OFF,
                new Playlist.Settings("f", "o", null), items);
    }
}
