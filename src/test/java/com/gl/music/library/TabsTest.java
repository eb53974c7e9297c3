/*
 * Tests of the main screen's tabs and toolbar. They cover removing a tab by swiping it in the
 * remove-tabs dialog, restoring the last tab, how stored removed positions map to visible tabs,
 * and which menu items each tab and a detail screen show. Removed tabs and the last tab are kept
 * in SettingsStore, so each check starts a second MainActivity with Ui.start(-1) and reads what
 * the new one shows.
 */
package com.gl.music.library;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.PlaylistDialogs;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.PlaylistsFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void setUp() {
        Host.install();
        Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5);
        Host.startService();
    }

    @Test
    public void tabSwipedAwayInTheMenuDialogStaysAwayOnTheNextStart() {
        MainActivity main = Ui.start(0);
        assertEquals(asList("Recent lists", "Folder", "Song", "Album", "Artist", "Playlist"),
                Ui.texts(main.findViewById(R.id.tabs), null));
        Ui.menu(main, R.id.action_remove_tabs);
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv);
        // The vertical middle of row 1, the Folder row, so every event of the swipe hits that row.
        float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A drag from x 10 to the full width in 20 px steps, with event times growing with x,
        // swipes the row to the right.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x < list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + list.getWidth(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Advances the main looper by a second so the swipe completes before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, list.getAdapter().getItemCount());
        main = Ui.start(-1);
        assertEquals(asList("Recent lists", "Song", "Album", "Artist", "Playlist"), Ui.texts(main.findViewById(R.id.tabs), null));
    }

    @Test
    public void lastTabIsRestoredOnlyWithTheSetting() {
        Ui.start(3);
        // Without restore_lasttab, the next start opens tab 0 although tab 3 was shown last.
        assertEquals(0, ((ViewPager) Ui.start(-1).findViewById(R.id.viewpager)).getCurrentItem());
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("restore_lasttab", true).commit();
        Ui.start(4);
        assertEquals(4, ((ViewPager) Ui.start(-1).findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void removedPositionsCountInTheListLeftByTheEarlierRemovals() {
        SettingsStore.peekInstance().saveRemovedTabs(asList(1, 1, 9, 3));
        // Each position counts in the list left by the earlier removals. Starting from 0 to 5, the
        // first 1 removes 1, the next 1 removes 2, 9 is past the end and has no effect, and 3
        // removes 5, leaving 0, 3 and 4.
        assertEquals(asList(0, 3, 4), MainActivity.getVisibleTabs(SettingsStore.peekInstance().getRemovedTabs()));
    }

    @Test
    public void menuHoldsOnlyTheShownTabsItems() {
        MainActivity main = Ui.start(4);
        // Per the tab titles checked above, tabs 4 and 1 are Artist and Folder, and neither may
        // show song search or create playlist.
        for (int tab : new int[]{4, 1}) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
            Host.settle(100);
            Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                int id = menu.getItem(i).getItemId();
                assertFalse(menu.getItem(i).isVisible() && (id == R.id.song_search || id == R.id.action_create_playlist));
            }
        }
    }

    @Test
    public void barHoldsEachItemOnceAndADetailScreenOnlyItsOwnTillBack() {
        // A playlist must exist so that the playlist tab's list has a row to open.
        PlaylistDialogs.createPlaylist(Host.app(), "Mix");
        MainActivity main = Ui.start(0);
        View bar = main.findViewById(R.id.toolbar);
        List<Integer> items = Ui.shown(bar);
        assertEquals(items.size(), new HashSet<>(items).size());
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(5);
        Ui.tap(Ui.list(Ui.find(main, PlaylistsFragment.class), R.id.commonrv, 1), 0, 0);
        items = Ui.shown(Ui.detail(main).getView().findViewById(R.id.toolbar));
        assertEquals(items.size(), new HashSet<>(items).size());
        assertTrue(items.contains(R.id.menu_refresh));
        assertFalse(items.contains(R.id.action_create_playlist) || items.contains(R.id.menu_sort_by));
        // Back leaves the detail screen, and the playlist tab's create item returns to the main
        // bar.
        main.onBackPressed();
        assertTrue(Ui.shown(bar).contains(R.id.action_create_playlist));
    }
}
