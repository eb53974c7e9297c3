/*
 * Robolectric tests of first start, with three MediaStore tracks and the service started. One test
 * expects the song tab to list all three tracks. The other expects MainActivity to hand over to
 * IntroActivity.
 */
package com.gl.music;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.gl.music.host.Host;
import com.gl.music.ui.activities.IntroActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.SelectableSongAdapter;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Tracks are added after Host.install and before Host.startService, so they already exist
        // when the service starts.
        Host.install();
        Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5);
        Host.addTrack("City Rain", "Nadia Vale", "Night Streets", 2021, 6);
        Host.addTrack("Long Road Home", "The Harbour Band", "Open Water", 2019, 4);
        Host.startService();
    }

    @Test
    public void songTabListsTheMediaStoreTracks() {
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        // The accepted flag set just above keeps MainActivity open. firstStartOpensTheIntro skips
        // that flag and sees the activity finish and start IntroActivity instead.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        List<String> titles = new ArrayList<>();
        // Polls until a SongListFragment with a view shows three titles. The list is cleared on
        // each pass, so repeated polls do not add duplicates.
        Host.waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SongListFragment && fragment.getView() != null) {
                    RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.commonrv);
                    SelectableSongAdapter adapter = (SelectableSongAdapter) list.getAdapter();
                    titles.clear();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        titles.add(adapter.getItem(i).getTitle());
                    }
                }
            }
            return titles.size() == 3;
        });
        // The titles come back in alphabetical order, not in the order the tracks were added.
        assertEquals(Arrays.asList("City Rain", "Long Road Home", "Morning Light"), titles);
    }

    @Test
    public void firstStartOpensTheIntro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the intent instead of launching the activity, and the test reads it
        // back from the activity's shadow.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
    }
}
