package com.gardator.kicauperkututmaster;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ServiceHost.class)
public class PlaylistTest {

    @Test
    public void startScreenListsTheExpandedTracks() {
        Audio127069 activity = Host.start();
        Host.waitFor("the expanded list", () -> activity.getListAdapter() != null && activity.getListAdapter().getCount() == 5);
        ListAdapter adapter = activity.getListAdapter();
        assertEquals("Perkutut Lokal", ((AudioItem) adapter.getItem(0)).getTitle());
        assertEquals("Perkutut Manggung", ((AudioItem) adapter.getItem(4)).getTitle());
    }
}
