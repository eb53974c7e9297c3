/*
 * Tests of the song tab at pager position 2 over three tracks. The tracks differ in title, artist,
 * album, year, last addTrack number and add date, so every sort item yields its own order. Lists
 * are compared through order(), which reduces each row to the upper-cased first letter of its
 * title. The tests also cover refresh, search filtering, the fast-scroll bubble, the grid layout,
 * tapping, shuffle and multi-select.
 */
package com.gl.music.library;

import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SongTabTest {

    private MusicService service;

    @Before
    public void setUp() {
        Host.install();
        Song[] songs = {Host.addTrack("alpha", "Zed", "Beta", 2020, 5), Host.addTrack("Bravo", "Abe", "Crest", 2000, 7),
                Host.addTrack("Charlie", "Mia", "Alpha Album", 2010, 3)};
        for (int i = 0; i < 3; i++) {
            // DATE_ADDED is 0 for alpha, 100 for Bravo and 200 for Charlie.
            Ui.set(songs[i], MediaStore.Audio.Media.DATE_ADDED, 100 * i);
        }
        service = Host.startService();
    }

    /**
     * Upper-casing makes "alpha" read as A. Titles passed here must not be empty, since charAt(0)
     * would throw.
     */
    private static String order(RecyclerView list) {
        StringBuilder order = new StringBuilder();
        for (String name : Ui.names(list)) {
            order.append(Character.toUpperCase(name.charAt(0)));
        }
        return order.toString();
    }

    @Test
    public void eachSortItemReordersAndRefreshQueriesAgain() {
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        assertEquals("ABC", order(list));
        int[] items = {R.id.menu_sort_by_za, R.id.menu_sort_by_artist, R.id.menu_sort_by_album,
                R.id.menu_sort_by_year, R.id.menu_sort_by_duration, R.id.menu_sort_by_date, R.id.menu_sort_by_az};
        // Worked from setUp's values: artist Abe, Mia, Zed gives BCA; album Alpha Album, Beta,
        // Crest gives CAB; year 2020, 2010, 2000 gives ACB, newest first; the last number 7, 5, 3
        // gives BAC, largest first; add date 200, 100, 0 gives CBA.
        String[] orders = {"CBA", "BCA", "CAB", "ACB", "BAC", "CBA", "ABC"};
        for (int i = 0; i < items.length; i++) {
            Ui.menu(main, items[i]);
            // Copied into a local so the lambda can capture it.
            String expected = orders[i];
            Host.waitFor(() -> expected.equals(order(list)));
        }
        // Delta is added after the list has loaded, so it appears only after refresh, in the A-Z
        // order set by the last sort item.
        Host.addTrack("Delta", "Abe", "Crest", 2000, 7);
        Ui.menu(main, R.id.menu_refresh);
        Host.waitFor(() -> "ABCD".equals(order(list)));
    }

    @Test
    public void searchMatchesTitleArtistOrAlbumAndNoMatchKeepsTheList() {
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        SearchView search = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.song_search));
        // Matching ignores case: "crest" is Bravo's album, "CHAR" starts Charlie's title and "ZED"
        // is alpha's artist.
        search.setQuery("crest", false);
        assertEquals("B", order(list));
        search.setQuery("CHAR", false);
        assertEquals("C", order(list));
        search.setQuery("ZED", false);
        assertEquals("A", order(list));
        search.setQuery("", false);
        assertEquals("ABC", order(list));
        // A query with no match leaves all rows in place and shows the no_data_found toast.
        search.setQuery("nothing", false);
        assertEquals("ABC", order(list));
        assertEquals(main.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fastScrollOverAnUntitledSongShowsAnEmptyBubble() {
        // The untitled track sorts first under A-Z. Progress 0 therefore lands on it and shows an
        // empty bubble, while progress 1 lands on Charlie.
        Host.addTrack("", "Abe", "Crest", 2000, 2);
        FastScrollRecyclerView list = (FastScrollRecyclerView) Ui.list(
                Ui.find(Ui.start(2), SongListFragment.class), R.id.commonrv, 4);
        assertEquals("", list.scrollToPositionAtProgress(0));
        assertEquals("C", list.scrollToPositionAtProgress(1));
    }

    @Test
    public void gridShowsCardsInTheChosenColumns() {
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("gridlist_songview", true).commit();
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.grid_view).isVisible());
        Ui.menu(main, R.id.bythree);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // In the grid the tap target is the card's item_view, and row 1 is Bravo.
        Ui.tap(list, 1, R.id.item_view);
        assertEquals("Bravo", service.getCurrentSong().getTitle());
    }

    @Test
    public void tapPlaysFromTheRowShuffleAllShufflesAndLongPressSelects() {
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        // Tapping a row plays it with all three songs queued.
        Ui.tap(list, 1, 0);
        assertEquals("Bravo", service.getCurrentSong().getTitle());
        assertEquals(3, service.getQueue().size());
        Ui.menu(main, R.id.shuffle_all);
        assertTrue(SettingsStore.peekInstance().getShuffle(false));
        Ui.row(list, 0).performLongClick();
        assertTrue(Ui.texts(main.getWindow().getDecorView(), null).contains("1 selected"));
        // Once the long press has selected row 0, taps add rows to the selection instead of
        // playing, which gives 3 selected.
        Ui.tap(list, 2, 0);
        Ui.tap(list, 1, 0);
        assertTrue(Ui.texts(main.getWindow().getDecorView(), null).contains("3 selected"));
    }
}
