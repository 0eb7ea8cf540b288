/*
 * Drives the screen's context and options menus and checks setting each default sound, the
 * refusals, sharing, the about dialog and the interstitial shown on back. Ad state lives in static
 * fields of LifecycleHooks and InterstitialHelperBase, so resetAds clears it before and after
 * every test. Results that arrive asynchronously, such as default sound URIs and service
 * broadcasts, are polled with Host.waitFor.
 */
package com.gardator.kicauperkututmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.google.android.gms.ads.InterstitialAd;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ServiceHost.class)
public class RingtoneShareAdsTest {
    /**
     * Default sound types in the order of context menu groups 1, 2 and 3, so group i + 1 sets
     * TYPES[i].
     */
    private static final int[] TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
        RingtoneManager.TYPE_ALARM};

    /**
     * Runs both before and after, so neither a filled ad nor a pending paused track carries over
     * between tests.
     */
    @Before
    @After
    public void resetAds() {
        InterstitialAd.setFillForTests(false);
        LifecycleHooks.interstitials.showing = false;
        LifecycleHooks.interstitials.release();
        InterstitialHelperBase.pausedForAd = false;
        InterstitialHelperBase.shouldResume = false;
        InterstitialHelperBase.pendingAudioItem = null;
        InterstitialHelperBase.pendingContext = null;
    }

    private static Audio127069 start() {
        Audio127069 activity = Host.start();
        // Five rows mean the start sequence has finished and the list is in the adapter.
        Host.waitFor("the list", () -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 5);
        return activity;
    }

    private static void menu(Audio127069 activity, int group, int row) {
        // The item id is the row and the group picks the action; the handler must report the item
        // as handled.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        assertTrue(activity.onContextItemSelected(item));
    }

    private static Playlist playlist(Audio127069 activity, String file, String type) {
        return new PlaylistExpander(activity).setPath("test").addTracks(new String[] {file},
            new String[] {"Test"}, new String[] {""}, new String[] {type}).build();
    }

    private static long sent(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Counts every broadcast with the action since the test began, so counts grow across
        // calls.
        return sent.stream().filter(intent -> action.equals(intent.getAction())).count();
    }

    @Test
    public void eachSoundTypeBecomesTheDefaultCopiedFromTheAsset() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio127069 activity = start();
        Application app = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        try (InputStream in = app.getAssets().open("Audio127069/playlist_585616_417767_127069/perkutut_lokal.ogg")) {
            // The asset is read in full so each copy written to the media store can be compared
            // byte for byte.
            for (int b = in.read(); b != -1; b = in.read()) {
                asset.write(b);
            }
        }
        for (int i = 0; i < 3; i++) {
            // Robolectric's media store numbers its inserts 1, 2, 3 and keeps what is written to them.
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + (i + 1));
            ByteArrayOutputStream copy = new ByteArrayOutputStream();
            shadowOf(app.getContentResolver()).registerOutputStream(uri, copy);
            int type = TYPES[i];
            menu(activity, i + 1, 0);
            // The default sound for this type must point at the new media store row.
            Host.waitFor("the default sound", () -> uri.equals(RingtoneManager.getActualDefaultRingtoneUri(app, type)));
            assertArrayEquals(asset.toByteArray(), copy.toByteArray());
            // RINGTONE_SET counts are cumulative, so the third type expects three.
            long set = i + 1;
            Host.waitFor("RINGTONE_SET", () -> sent(SetRingtoneService.RINGTONE_SET) == set);
        }
        // A track that cannot be read leaves the default as it was and reports ERROR.
        activity.playlist = playlist(activity, "missing.ogg", "asset");
        menu(activity, 3, 0);
        Host.waitFor("ERROR", () -> sent(SetRingtoneService.ERROR) == 1);
        // The alarm default still points at row 3 from the loop.
        assertEquals(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "3"),
            RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void noStorageLiveStreamAndRingtoneWithoutPhoneAreRefused() {
        Audio127069 activity = start();
        // Storage is unmounted only after the list loaded, so start itself is unaffected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        menu(activity, 2, 0);
        assertEquals("Cannot set the notification sound: external storage is not available.",
            ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is available again, and a phone type of none makes the ringtone group refuse for
        // a different reason.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
            .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        menu(activity, 1, 0);
        assertEquals("A ringtone can only be set on a device with a phone.", ShadowToast.getTextOfLatestToast());
        activity.playlist = playlist(activity, "http://127.0.0.1:9/live", "stream");
        menu(activity, 3, 0);
        assertEquals("A live stream cannot be set as the alarm sound.", ShadowToast.getTextOfLatestToast());
        // Settling lets any background work finish before checking that none of the three refusals
        // set a default.
        Host.settle();
        for (int type : TYPES) {
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, type));
        }
    }

    @Test
    public void shareSendsTheTrackTitle() {
        Audio127069 activity = start();
        // Group 4 shares; row 1 is the second title, Perkutut Bangkok.
        menu(activity, 4, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Perkutut Bangkok", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsVersionBuildAndCopyright() {
        Audio127069 activity = start();
        // The options handler takes the menu item in ActionBarSherlock's wrapper type.
        assertTrue(activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.about))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Build 4.6.2/336", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
        assertEquals("Copyright 2016", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());
    }

    @Test
    public void backShowsTheInterstitialWithPlaybackPausedUntilItCloses() {
        // A one-minute track keeps playback going while the ad opens and closes.
        Host.mediaLasts(60000);
        InterstitialAd.setFillForTests(true);
        Audio127069 activity = start();
        // The banner slot is declined: the content layout keeps only its list frame and controls.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.contentLayout)).getChildCount());
        shadowOf(activity.getListView()).performItemClick(0);
        AudioService audio = Host.service(AudioService.class);
        Host.waitFor("playing", () -> audio.isPlaying());
        // With fill enabled the interstitial is already loaded by the time playback starts.
        InterstitialAd ad = LifecycleHooks.interstitials.interstitialAd;
        assertTrue(ad.isLoaded());
        // Back shows the loaded ad, which pauses playback and uses the ad up, so it no longer
        // reports loaded.
        activity.onBackPressed();
        Host.waitFor("paused", () -> audio.isPaused());
        assertTrue(LifecycleHooks.interstitials.showing);
        assertFalse(ad.isLoaded());
        // Closing the ad resumes the paused track and clears the showing flag.
        ad.close();
        Host.waitFor("playing again", () -> audio.isPlaying());
        assertFalse(LifecycleHooks.interstitials.showing);
    }
}
