/*
 * Drives AudioCacheService through startService intents and checks it by its broadcasts, its state
 * and the files it leaves. A loopback HttpServer from Host serves an audio file, an HTML page and
 * a slow body that stalls after its first chunk until the release latch opens. tearDown opens the
 * latch so no handler thread stays blocked when the server stops. Each broadcast is recorded as
 * its action's last word plus the URI or file name, and hear polls that list. The tests cover
 * download and delete across a restart, refusal of HTML, cancelling, saving and loading the cache
 * file, and binding from the list screen.
 */
package com.gardator.kicauperkututmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ServiceHost.class)
public class AudioCacheTest {
    /**
     * The length of the prefix plus 21, the length of "AudioCache.broadcast.", is the amount that
     * onReceive cuts off each action.
     */
    private static final String P = "com.gardator.kicauperkututmaster.";
    /** The AudioCache broadcasts heard, as "ACTION uri-or-file". */
    private final List<String> heard = new ArrayList<>();
    /**
     * The count of one is taken either by the cancel test or by tearDown, whichever comes first; a
     * second countDown does nothing.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Map<String, String[]> pages = new HashMap<>();
        pages.put("/bird.ogg", new String[] {"audio/ogg", "OggS bird"});
        pages.put("/page.html", new String[] {"text/html", "<html>moved</html>"});
        server = Host.serve(pages);
        // A body that stops half way until the test releases it.
        server.createContext("/slow.ogg", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write("OggS first".getBytes("UTF-8"));
            body.flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            body.write(" rest".getBytes("UTF-8"));
            exchange.close();
        });
        IntentFilter filter = new IntentFilter();
        for (String action : "DOWNLOADING DOWNLOADED ALREADY_IN_CACHE DELETED ERROR SAVED LOADED".split(" ")) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        // A filter must list every category an intent carries, so broadcasts sent with the default
        // category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // FROM_URI wins over FILENAME; when a broadcast has neither, the entry ends in
                // "null", as in "ERROR null".
                String what = intent.getStringExtra(P + "extra.FROM_URI");
                what = what != null ? what : intent.getStringExtra(P + "extra.FILENAME");
                heard.add(intent.getAction().substring(P.length() + 21) + " " + what);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadKeepsTheTrackAcrossARestartUntilDeleted() throws Exception {
        Audio127069 screen = Host.start();
        AudioCacheService cache = Host.service(AudioCacheService.class);
        // This is the first start, so loading finds no cache file yet and still announces LOADED.
        hear("LOADED Audio127069_cache.dat"); // a clean app has no cache file yet: an empty cache
        String uri = url("/bird.ogg");
        // The final path is known before the download starts, so it can be checked afterwards.
        File file = new File(cache.getPath(uri));
        ask(intent("DOWNLOAD", "FROM_URI", uri));
        hear("DOWNLOADED " + uri);
        // The exact list pins the order: the load comes first, then DOWNLOADING, then DOWNLOADED,
        // with nothing in between.
        assertEquals(Arrays.asList("LOADED Audio127069_cache.dat", "DOWNLOADING " + uri, "DOWNLOADED " + uri), heard);
        assertEquals("OggS bird", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(new File(cache.getTempPath(uri)).exists());
        assertTrue(cache.isCached(uri));
        assertEquals(CacheState.DOWNLOADED, cache.getState(uri));

        // The screen stops and the system ends the cache service, which writes its file back.
        new Instrumentation().callActivityOnStop(screen);
        // Host.end takes the service out of Host's table and calls onDestroy, so the next
        // Host.service builds a fresh instance.
        Host.end(AudioCacheService.class);
        // The file is polled for, not assumed, because the write need not finish on the calling
        // thread.
        Host.waitFor("the cache file", () -> new File(app().getFilesDir(), "Audio127069_cache.dat").exists());
        Host.settle();
        // Clearing the list means the hear calls below match only broadcasts from the new
        // instance.
        heard.clear();
        Host.start();
        AudioCacheService next = Host.service(AudioCacheService.class);
        hear("LOADED Audio127069_cache.dat");
        ask(intent("DOWNLOAD", "FROM_URI", uri));
        // The reloaded entry answers ALREADY_IN_CACHE without a new fetch and reads back as READY
        // rather than DOWNLOADED.
        hear("ALREADY_IN_CACHE " + uri);
        assertEquals(CacheState.READY, next.getState(uri));

        ask(intent("DELETE", "FROM_URI", uri));
        hear("DELETED " + uri);
        assertFalse(file.exists());
        assertFalse(next.isCached(uri));
    }

    @Test
    public void htmlPageIsRefused() {
        AudioCacheService cache = Host.service(AudioCacheService.class);
        String uri = url("/page.html");
        ask(intent("DOWNLOAD", "FROM_URI", uri));
        // hear matches by prefix, so any ERROR entry counts whatever follows it.
        hear("ERROR");
        assertEquals(CacheState.ERROR, cache.getState(uri));
        assertFalse(cache.isCached(uri));
        // Neither the final file nor the temp file may be left behind by a refused page.
        assertFalse(new File(cache.getPath(uri)).exists());
        assertFalse(new File(cache.getTempPath(uri)).exists());
    }

    @Test
    public void cancelStopsARunningDownload() {
        AudioCacheService cache = Host.service(AudioCacheService.class);
        String uri = url("/slow.ogg");
        File temp = new File(cache.getTempPath(uri));
        ask(intent("DOWNLOAD", "FROM_URI", uri));
        // Once the temp file has bytes and the state is DOWNLOADING, the first chunk has landed
        // and the server is blocked on the latch.
        Host.waitFor("half the body", () -> temp.length() > 0 && cache.getState(uri) == CacheState.DOWNLOADING);
        // While the first download runs, the second must wait, so its state becomes QUEUED.
        String queued = url("/bird.ogg"); // waits behind the running download
        ask(intent("DOWNLOAD", "FROM_URI", queued));
        Host.waitFor("the queued download", () -> cache.getState(queued) == CacheState.QUEUED);
        // The queued entry is cancelled before the running one, which covers both paths.
        cache.cancelDownload(queued);
        cache.cancelDownload(uri);
        Host.settle(); // FileDownloader takes the CANCEL before the rest of the body comes
        // Opening the latch lets the blocked handler finish, so the server can stop.
        release.countDown();
        Host.waitFor("the cancel", () -> cache.getState(uri) == CacheState.CANCELLED
                && cache.getState(queued) == CacheState.CANCELLED);
        assertFalse(new File(cache.getPath(queued)).exists());
        // A cancelled download removes its temp file and never produces the final file.
        assertFalse(temp.exists());
        assertFalse(new File(cache.getPath(uri)).exists());
        assertFalse(cache.isCached(uri));
    }

    @Test
    public void savedCacheLoadsIntoANewServiceAndANewLoadSavesTheOldFileFirst() throws Exception {
        AudioCacheService cache = Host.service(AudioCacheService.class);
        // The two keys set between them every field that entry compares, so the round trip is
        // checked field by field.
        cache.setCached("a", true);
        cache.setState("a", CacheState.READY);
        cache.setSeekPosition("a", 1500);
        cache.setTempPath("b", "b.tmp");
        cache.setProgress("b", 40, CacheState.DOWNLOADING);
        cache.setActive("b", true);
        ask(intent("SAVE_CACHE", "FILENAME", "t.dat"));
        hear("SAVED t.dat");

        // This instance is built directly rather than through Host, so it is separate from the one
        // that saved and is not in Host's table.
        AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
        // Calling onStartCommand directly runs the load without the post that startService goes
        // through.
        next.onStartCommand(intent("LOAD_CACHE", "FILENAME", "t.dat"), 0, 1);
        hear("LOADED t.dat");
        for (String key : new String[] {"a", "b"}) {
            assertEquals(entry(cache, key), entry(next, key));
        }

        // Another file is asked for: the loaded one is written back, then the missing one loads
        // as an empty cache; a file that is there but unreadable fails and keeps the cache.
        next.setState("a", CacheState.PAUSED);
        heard.clear();
        // Loading another file first writes the current one back, which the PAUSED state read from
        // t.dat proves.
        next.queueLoad("missing.dat");
        hear("LOADED missing.dat");
        assertEquals(Arrays.asList("SAVED t.dat", "LOADED missing.dat"), heard);
        try (InputStream in = new FileInputStream(new File(app().getFilesDir(), "t.dat"))) {
            assertEquals(CacheState.PAUSED, AudioCacheMap.readFrom(in).getState("a"));
        }
        // The missing file gives an empty cache, in which an unknown key reads NONE.
        assertEquals(CacheState.NONE, next.getState("a"));
        next.setState("a", CacheState.PAUSED);
        Files.write(new File(app().getFilesDir(), "bad.dat").toPath(), "garbled".getBytes("UTF-8"));
        next.queueLoad("bad.dat");
        hear("ERROR");
        // missing.dat is saved before bad.dat fails, and the failure carries no file name, hence
        // "ERROR null".
        assertEquals(Arrays.asList("SAVED t.dat", "LOADED missing.dat", "SAVED missing.dat", "ERROR null"), heard);
        // After the failed load the in-memory cache is unchanged, so PAUSED is still there.
        assertEquals(CacheState.PAUSED, next.getState("a"));
    }

    @Test
    public void listScreenBindsTheCacheAndSyncsItWithPlayback() {
        // Every track lasts 60 s, so playback is still running when the sync is checked.
        Host.mediaLasts(60000);
        // As on a device, unbinding does not call onServiceDisconnected (Robolectric's default does).
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        Audio127069 activity = Host.start();
        AudioCacheService cache = Host.service(AudioCacheService.class);
        assertTrue(activity.cacheServiceBound);
        assertSame(cache, activity.audioCacheService);
        Host.waitFor("the list and the cache file", () -> !cache.loading && activity.getListAdapter() != null
                && activity.getListAdapter().getCount() == 5);
        String playing = activity.playlist.getItem(0).getUri(), stale = activity.playlist.getItem(1).getUri();
        // The wrong states are set on purpose, so the sync after playback starts is visible as a
        // change.
        cache.setState(playing, CacheState.STOPPED);
        cache.setState(stale, CacheState.PLAYING);

        shadowOf(activity.getListView()).performItemClick(0);
        AudioService audio = Host.service(AudioService.class);
        Host.waitFor("playback", audio::isPlaying);
        activity.finishConnect();
        // Syncing sets the playing track to PLAYING and moves the stale PLAYING entry to STOPPED.
        Host.waitFor("the sync", () -> cache.getState(playing) == CacheState.PLAYING
                && cache.getState(stale) == CacheState.STOPPED);

        activity.findViewById(R.id.pause).performClick();
        Host.waitFor("the pause", audio::isPaused);
        Instrumentation system = new Instrumentation();
        // Stopping the screen unbinds: the flag drops and its connection is found among the
        // unbound ones.
        system.callActivityOnStop(activity);
        assertFalse(activity.cacheServiceBound);
        assertTrue(shadowOf(app()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c instanceof CacheServiceConnectionAlt));
        system.callActivityOnStart(activity); // binding again syncs again
        // Binding again on start syncs again, and the paused track now reads PAUSED.
        Host.waitFor("PAUSED", () -> cache.getState(playing) == CacheState.PAUSED);
        assertTrue(activity.cacheServiceBound);
    }

    /**
     * All six fields are joined into one string, so a single assertEquals compares them and a
     * failure shows both sides.
     */
    private static String entry(CacheStore cache, String key) {
        CacheItem item = cache.getItem(key);
        return item.state + " " + item.cached + " " + item.progress + " " + item.seekPosition + " "
                + item.tempPath + " " + item.active;
    }

    private String url(String path) {
        return Host.address(server) + path;
    }

    /**
     * setClass makes the intent explicit, which Host.ServiceHost needs because it looks up the
     * service by the intent's component.
     */
    private static Intent intent(String action, String extra, String value) {
        return new Intent(P + "AudioCache.action." + action).setClass(app(), AudioCacheService.class)
                .putExtra(P + "extra." + extra, value);
    }

    /**
     * ServiceHost only posts onStartCommand to the main looper, so nothing runs until hear or
     * waitFor idles it.
     */
    private static void ask(Intent intent) {
        app().startService(intent);
    }

    /**
     * The list is not cleared here, so a match from earlier in the test also satisfies the wait.
     */
    private void hear(String what) {
        Host.waitFor(what, () -> heard.stream().anyMatch(s -> s.startsWith(what)));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
