/*
 * Tests the playlist, favourites and recently-played screens reached through MainActivity. setUp
 * installs three 3 s tracks, One, Two and Three, by one artist and starts the service. Tests
 * prepare state directly through PlaylistDialogs and FavoriteStore, open MainActivity with
 * Ui.start and act through Ui helpers. They compare shown row titles or the service queue with
 * expected lists. The song list shows titles alphabetically (One, Three, Two), and the row indexes
 * below follow that order.
 */
package com.gl.music.playlists;

import android.content.Intent;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.data.FavoriteStore;
import com.gl.music.host.Host;
import com.gl.music.library.Ui;
import com.gl.music.loader.PlaylistSongLoader;
import com.gl.music.misc.utils.PlaylistDialogs;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.SelectableSongAdapter;
import com.gl.music.ui.fragments.FavoritesFragment;
import com.gl.music.ui.fragments.PlaylistHeaderFragment;
import com.gl.music.ui.fragments.PlaylistsFragment;
import com.gl.music.ui.fragments.RecentlyPlayedFragment;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {

    /**
     * Filled in setUp in add order, so songs is One, Two, Three by index.
     */
    private final List<Song> songs = new ArrayList<>();
    private MusicService service;

    @Before
    public void setUp() {
        Host.install();
        for (String title : new String[]{"One", "Two", "Three"}) {
            songs.add(Host.addTrack(title, "Abe", "Crest", 2000, 3));
        }
        service = Host.startService();
    }

    @Test
    public void headerOpensItsListsAndPlaysThem() {
        // Two is made a favourite before the activity opens, so the header's favourites list
        // already holds it.
        new FavoriteStore(Host.app()).add(songs.get(1));
        MainActivity main = Ui.start(5);
        View header = Ui.find(main, PlaylistHeaderFragment.class).getView();
        header.findViewById(R.id.header_favorites).performClick();
        assertEquals(asList("Two"), Ui.names(Ui.list(Ui.detail(main), R.id.playlistrv, 1)));
        // Playing the favourites replaces the queue with just Two. That play is also why Two
        // appears on the recently played screen below.
        header.findViewById(R.id.play_favorites).performClick();
        assertEquals(asList("Two"), Ui.names(service.getQueue()));
        header.findViewById(R.id.header_recently_played).performClick();
        // The recent screen replaces the detail fragment only later, so the test waits for it.
        Host.waitFor(() -> Ui.detail(main) instanceof RecentlyPlayedFragment);
        assertEquals(asList("Two"), Ui.names(Ui.list(Ui.detail(main), R.id.recentplayedrv, 1)));
    }

    @Test
    public void playlistsSortAndAreCreatedRenamedAndDeleted() {
        // Beach is created before Alps, yet the default order is A to Z.
        PlaylistDialogs.createPlaylist(Host.app(), "Beach");
        PlaylistDialogs.createPlaylist(Host.app(), "Alps");
        MainActivity main = Ui.start(5);
        RecyclerView list = Ui.list(Ui.find(main, PlaylistsFragment.class), R.id.commonrv, 2);
        assertEquals(asList("Alps", "Beach"), Ui.names(list));
        Ui.menu(main, R.id.menu_sort_by_za);
        Host.waitFor(() -> Ui.names(list).equals(asList("Beach", "Alps")));
        Ui.menu(main, R.id.action_create_playlist);
        // A name of only spaces is refused with the empty-name toast and adds nothing.
        Ui.enter("  ");
        assertEquals(main.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        Ui.menu(main, R.id.action_create_playlist);
        // Surrounding spaces are dropped, so the new playlist is named Cave; it sorts first under
        // the Z to A order.
        Ui.enter(" Cave ");
        Host.waitFor(() -> Ui.names(list).equals(asList("Cave", "Beach", "Alps")));
        // The delete_playlist button of a row opens a menu offering rename and delete.
        Ui.tap(list, 0, R.id.delete_playlist);
        Ui.pick(R.string.rename);
        Ui.enter("Dune");
        Host.waitFor(() -> Ui.names(list).equals(asList("Dune", "Beach", "Alps")));
        Ui.tap(list, 1, R.id.delete_playlist);
        Ui.pick(R.string.delete);
        // Delete is confirmed with no text, and Beach disappears from Dune, Beach, Alps.
        Ui.enter(null);
        Host.waitFor(() -> Ui.names(list).equals(asList("Dune", "Alps")));
    }

    @Test
    public void playlistOpensItsSongsInPlayOrderAndPlaysThem() {
        long id = PlaylistDialogs.createPlaylist(Host.app(), "Mix");
        // Three and One are added first, then Two, and the playlist shows them in that added order
        // rather than by title.
        PlaylistDialogs.addToPlaylist(Host.app(), id, asList(songs.get(2), songs.get(0)));
        PlaylistDialogs.addToPlaylist(Host.app(), id, asList(songs.get(1)));
        MainActivity main = Ui.start(5);
        Ui.tap(Ui.list(Ui.find(main, PlaylistsFragment.class), R.id.commonrv, 1), 0, 0);
        RecyclerView list = Ui.list(Ui.detail(main), R.id.playlistrv, 3);
        assertEquals(asList("Three", "One", "Two"), Ui.names(list));
        // Tapping row 1 of the playlist plays One.
        Ui.tap(list, 1, 0);
        assertEquals("One", service.getCurrentSong().getTitle());
        Ui.menu(main, R.id.shuffle_all);
        // getShuffle(false) defaults to false, so true means shuffle-all stored the setting.
        assertTrue(SettingsStore.peekInstance().getShuffle(false));
    }

    @Test
    public void favouritesComeFromTheSongMenuAndTheWidgetNewestFirst() {
        MainActivity main = Ui.start(2);
        // Row 0 of the song list is One, which becomes a favourite through the song menu.
        Ui.tap(Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3), 0, R.id.menu_button);
        Ui.pick(R.string.add_to_favorites);
        service.playSongs(songs, 2);
        // Playing from index 2 makes Three current. The three favourite actions mark it, unmark it
        // and mark it again, so it is a favourite after every pass except i == 1.
        for (int i = 0; i < 3; i++) {
            Host.app().startService(new Intent(MusicService.ACTION_FAVORITE).setClass(Host.app(), MusicService.class));
            Host.settle(50);
            assertEquals(i != 1, new FavoriteStore(Host.app()).isFavorite(songs.get(2).getId()));
        }
        main.showFragment(new FavoritesFragment());
        RecyclerView list = Ui.list(Ui.detail(main), R.id.playlistrv, 2);
        // Three was added after One and is listed first, newest first.
        assertEquals(asList("Three", "One"), Ui.names(list));
    }

    @Test
    public void favouritesScreenClearsThemFromItsOwnBar() {
        new FavoriteStore(Host.app()).add(songs.get(0));
        MainActivity main = Ui.start(5);
        Ui.find(main, PlaylistHeaderFragment.class).getView().findViewById(R.id.header_favorites).performClick();
        Ui.list(Ui.detail(main), R.id.playlistrv, 1);
        // The clear button is on the favourites fragment's own toolbar, not on the activity's bar.
        Ui.press(Ui.detail(main).getView().findViewById(R.id.toolbar), R.id.action_clear_favorites);
        Ui.list(Ui.detail(main), R.id.playlistrv, 0);
        assertFalse(new FavoriteStore(Host.app()).isFavorite(songs.get(0).getId()));
    }

    @Test
    public void refreshOnAPlaylistsScreenShowsSongsAddedSinceItOpened() {
        long mix = PlaylistDialogs.createPlaylist(Host.app(), "Mix");
        PlaylistDialogs.addToPlaylist(Host.app(), mix, asList(songs.get(0)));
        MainActivity main = Ui.start(5);
        Ui.tap(Ui.list(Ui.find(main, PlaylistsFragment.class), R.id.commonrv, 1), 0, 0);
        Ui.list(Ui.detail(main), R.id.playlistrv, 1);
        // The song is added after the playlist screen loaded; only the refresh makes the second
        // row appear.
        PlaylistDialogs.addToPlaylist(Host.app(), mix, asList(songs.get(2)));
        Ui.press(Ui.detail(main).getView().findViewById(R.id.toolbar), R.id.menu_refresh);
        assertEquals(asList("One", "Three"), Ui.names(Ui.list(Ui.detail(main), R.id.playlistrv, 2)));
    }

    @Test
    public void songMenuPlaysNextAddsToAPlaylistAndDeletes() {
        long mix = PlaylistDialogs.createPlaylist(Host.app(), "Mix");
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        // Tapping One plays the list as shown, One, Three, Two. Play next on row 2 (Two) inserts
        // it after the current One, giving One, Two, Three, Two.
        Ui.tap(list, 0, 0);
        Ui.tap(list, 2, R.id.menu_button);
        Ui.pick(R.string.play_next);
        assertEquals(asList("One", "Two", "Three", "Two"), Ui.names(service.getQueue()));
        Ui.tap(list, 1, R.id.menu_button);
        Ui.pick(R.string.add_to_playlist);
        View picker = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // A playlist created from the picker appears after Mix; tapping Mix adds row 1, Three, to
        // it.
        picker.findViewById(R.id.create_playlist).performClick();
        Ui.enter("New");
        RecyclerView playlists = (RecyclerView) picker.findViewById(R.id.rv);
        assertEquals(asList("Mix", "New"), Ui.names(playlists));
        Ui.tap(playlists, 0, 0);
        assertEquals(asList("Three"), Ui.names(new PlaylistSongLoader(Host.app(), mix).loadSongs()));
        Ui.tap(list, 0, R.id.menu_button);
        // Deleting row 0, One, leaves Three, Two in the song list.
        Ui.pick(R.string.delete);
        Host.waitFor(() -> Ui.names(list).equals(asList("Three", "Two")));
    }

    private static void actionMenu(MainActivity main, int title) {
        ((ActionBarContextView) main.findViewById(R.id.action_mode_bar)).showOverflowMenu();
        Host.settle(50);
        Ui.pick(title);
    }

    @Test
    public void selectedSongsArePlayedAddedOrDeletedAndFinishingClearsTheSelection() {
        long mix = PlaylistDialogs.createPlaylist(Host.app(), "Mix");
        MainActivity main = Ui.start(2);
        RecyclerView list = Ui.list(Ui.find(main, SongListFragment.class), R.id.commonrv, 3);
        SelectableSongAdapter adapter = (SelectableSongAdapter) list.getAdapter();
        // A long click starts selection with One, and tapping row 2 adds Two. Play then queues
        // just those two and ends selection mode.
        Ui.row(list, 0).performLongClick();
        Ui.tap(list, 2, 0);
        Ui.texts(main.getWindow().getDecorView(), main.getString(R.string.play));
        assertEquals(asList("One", "Two"), Ui.names(service.getQueue()));
        assertFalse(adapter.isSelectionMode());
        // One and Three (rows 0 and 1) are selected and added to Mix, in list order.
        Ui.row(list, 0).performLongClick();
        Ui.tap(list, 1, 0);
        actionMenu(main, R.string.add_to_playlist);
        Ui.tap((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv), 0, 0);
        assertEquals(asList("One", "Three"), Ui.names(new PlaylistSongLoader(Host.app(), mix).loadSongs()));
        // Selecting Three alone and deleting it leaves One, Two, and the adapter keeps no selected
        // positions.
        Ui.row(list, 1).performLongClick();
        actionMenu(main, R.string.delete);
        Host.waitFor(() -> Ui.names(list).equals(asList("One", "Two")));
        assertTrue(adapter.getSelectedPositions().isEmpty());
    }
}
