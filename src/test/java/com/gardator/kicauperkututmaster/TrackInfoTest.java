/*
 * Checks the track info dialog opened from a row's context menu. A progress dialog shows while the
 * info is read in the background; then an alert lists title, tags, stream status and description,
 * hiding sections with nothing to show. The ManagedDialogs shadow routes showDialog and
 * removeDialog to Activity's own code, so managed dialogs close on removal and are rebuilt after
 * recreate. Tests replace the screen's playlist with one track through use, open the dialog with
 * choose and poll for the alert with info.
 */
package com.gardator.kicauperkututmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ServiceHost.class, TrackInfoTest.ManagedDialogs.class})
public class TrackInfoTest {
    /** Managed dialogs as on a device: Robolectric's neither close on remove nor survive a rotation. */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @Override
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            // Calls the real Activity method, not ShadowActivity's, so the dialog goes through
            // onCreateDialog and the activity's managed dialog records.
            return reflector(Real.class, realActivity).showDialog(id, args);
        }

        @Override
        @Implementation
        protected void showDialog(int id) {
            // The one-argument form takes the same real path with no arguments.
            showDialog(id, null);
        }

        @Override
        @Implementation
        protected void removeDialog(int id) {
            // Real removal dismisses the dialog and forgets it, so it is not restored later.
            reflector(Real.class, realActivity).removeDialog(id);
        }
    }

    // Reflector view of Activity whose Direct methods run the unshadowed code.
    @ForType(Activity.class)
    interface Real {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void removeDialog(int id);
    }

    // The stream status lines are expected joined with the platform line separator.
    private static final String LF = System.getProperty("line.separator");

    private static Audio127069 start() {
        Audio127069 a = Host.start();
        // Waits for the playlist, since use reads its folder.
        Host.waitFor("the playlist", () -> a.playlist != null && a.playlist.size() == 5);
        return a;
    }

    /** Makes the screen's playlist hold one track titled Radio. */
    private static void use(Audio127069 a, String uri, String type, String description) {
        // Keeps the current playlist's folder so the new track's asset path resolves the same way.
        a.playlist = new PlaylistExpander(a).setPath(a.playlist.getFolder()).setOwner("test").addTracks(
                new String[] {uri}, new String[] {"Radio"}, new String[] {description}, new String[] {type}).build();
    }

    /** Chooses Track info in the row's context menu; returns the dialog it opened. */
    private static Dialog choose(Audio127069 a, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        a.onContextItemSelected(item);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for an info dialog other than the given one to show. */
    private static AlertDialog info(Dialog before) {
        Host.waitFor("the track info", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The old dialog and any progress dialog are skipped, so only a newly shown alert ends
            // the wait.
            return d != before && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of a section, null when it is hidden. */
    private static String shown(Dialog d, int id) {
        TextView view = d.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the dialog is gone before the next
        // choose.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileTrackShowsItsTagsOrItsOwnTextsAndTheDialogSurvivesRotation() throws Exception {
        // Robolectric keys metadata by data source; mapping each file descriptor to its offset
        // gives the asset a name to register tags under.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        Audio127069 a = start();
        DataSource asset = DataSource.toDataSource("asset@"
                + a.getAssets().openFd(a.playlist.getFolder() + "/perkutut_lokal.ogg").getStartOffset());
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pak Darmo");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Doves");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_DATE, "20080131T000000.000Z");
        Dialog progress = choose(a, 0);
        // The progress dialog shows first and is dismissed once the alert appears.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        AlertDialog d = info(progress);
        assertFalse(progress.isShowing());
        assertEquals("Perkutut Lokal", shown(d, R.id.title_text));
        assertEquals("Pak Darmo", shown(d, R.id.artist_text));
        assertEquals("Doves", shown(d, R.id.album_text));
        // Only the year is taken from the date tag: 20080131T000000.000Z gives 2008.
        assertEquals("2008", shown(d, R.id.year_text));
        // A file track has no stream status section.
        assertNull(shown(d, R.id.shoutcast_text));
        assertEquals("The slow cooing of a local Javanese zebra dove.", shown(d, R.id.description_text));
        ok(d);

        String description = String.join("\n", Collections.nCopies(80, "coo"));
        // A missing asset yields no tags, so the dialog falls back to the track's own title and
        // description.
        use(a, "gone.ogg", "asset", description);
        d = info(choose(a, 0));
        assertEquals("Radio", shown(d, R.id.title_text));
        assertNull(shown(d, R.id.artist_text));
        assertNull(shown(d, R.id.year_text));
        assertEquals(description, shown(d, R.id.description_text));
        ScrollView scroll = d.findViewById(R.id.scrollview);
        // The description is long enough to scroll, and this offset must survive recreation.
        scroll.scrollTo(0, 60);
        assertEquals(60, scroll.getScrollY());
        // Recreating stands for a rotation: the managed dialog is rebuilt for the new activity
        // with the same texts and scroll position.
        a.recreate();
        AlertDialog again = info(d);
        assertNotSame(a, again.getOwnerActivity());
        assertEquals("Radio", shown(again, R.id.title_text));
        assertEquals(description, shown(again, R.id.description_text));
        ScrollView restored = again.findViewById(R.id.scrollview);
        Host.waitFor("the scroll offset", () -> restored.getScrollY() == 60);
    }

    @Test
    public void streamTrackShowsTheServerStatusUnlessThePageIsGarbled() throws Exception {
        Map<String, String[]> pages = new ConcurrentHashMap<>();
        // Host serves the status page at /7.html on the stream's host; the comma list shows as
        // online from 1, current listeners 5 with 4, peak 10, max 100, bitrate 128 and the song
        // title.
        pages.put("/7.html", new String[] {"text/html", "<html><body>5,1,10,100,4,128,Song Title</body></html>"});
        HttpServer server = Host.serve(pages);
        try {
            Audio127069 a = start();
            use(a, Host.address(server) + "/;stream.mp3", "stream", "Live doves");
            AlertDialog d = info(choose(a, 0));
            // The playing song follows the track title after a blank line.
            assertEquals("Radio" + LF + LF + "Song Title", shown(d, R.id.title_text));
            assertEquals(String.join(LF, a.getString(R.string.metadata_status_online),
                    a.getString(R.string.metadata_current_listeners, 5, 4),
                    a.getString(R.string.metadata_peak_listeners, 10),
                    a.getString(R.string.metadata_max_listeners, 100),
                    a.getString(R.string.metadata_bitrate, 128)), shown(d, R.id.shoutcast_text));
            assertEquals("Live doves", shown(d, R.id.description_text));
            ok(d);

            // A word where a count belongs makes the page unusable: the title stays plain and the
            // status section is hidden, while the raw page is kept in lastHtml.
            String garbled = "<html><body>5,1,ten</body></html>";
            pages.put("/7.html", new String[] {"text/html", garbled});
            d = info(choose(a, 0));
            assertEquals("Radio", shown(d, R.id.title_text));
            assertNull(shown(d, R.id.shoutcast_text));
            assertEquals(garbled, a.lastHtml);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancellingStopsTheReadAndNoItemShowsTheError() throws Exception {
        // Nothing ever reads from this socket, so the status request hangs and the task is still
        // running when the dialog is cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Audio127069 a = start();
            use(a, "http://127.0.0.1:" + silent.getLocalPort() + "/;stream.mp3", "stream", "");
            Dialog progress = choose(a, 0);
            AsyncTask<?, ?, ?> task = a.trackInfoTask;
            // Cancelling the progress dialog cancels the task and clears the screen's reference
            // once the main looper runs.
            progress.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(task.isCancelled());
            assertNull(a.trackInfoTask);
            // Closing the socket lets the blocked read end so the task can finish.
            silent.close();
            Host.waitFor("the read to end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
            // A cancelled task shows no dialog when it finishes, so the latest dialog is still the
            // hidden progress one.
            assertSame(progress, ShadowDialog.getLatestDialog());
            assertFalse(progress.isShowing());

            // Showing dialog 3 directly, with no info fetched for it, gives an error toast and no
            // visible dialog.
            a.showDialog(3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
