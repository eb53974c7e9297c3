/*
 * Robolectric tests of browsing by album and by artist, over four tracks on three albums. Sort
 * orders from SettingsStore decide the order of the grids. An album opens with its songs in
 * track-number order. The shuffle button queues that album and turns shuffle on.
 */
package com.gl.music.library;

import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.AlbumFragment;
import com.gl.music.ui.fragments.AlbumsFragment;
import com.gl.music.ui.fragments.ArtistsFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtistTest {

    /**
     * Service started in setUp; the album test reads it to check the queue that shuffle builds.
     */
    private MusicService service;

    @Before
    public void setUp() {
        Host.install();
        // Morning Light gets track 2 and Long Road Home track 1, so Open Water's track order is
        // the reverse of insertion order.
        track(Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5), 2);
        track(Host.addTrack("Long Road Home", "The Harbour Band", "Open Water", 2019, 4), 1);
        track(Host.addTrack("Salt", "The Harbour Band", "Deep Sea", 2015, 4), 1);
        track(Host.addTrack("City Rain", "Nadia Vale", "Night Streets", 2021, 6), 1);
        service = Host.startService();
    }

    private static void track(Song song, int number) {
        Ui.set(song, MediaStore.Audio.Media.TRACK, number);
    }

    @Test
    public void albumTabOpensTheAlbumInTrackOrderAndItsShufflePlaysIt() {
        // A descending album key puts Open Water before Night Streets, and Night Streets before
        // Deep Sea.
        SettingsStore.peekInstance().setAlbumSortOrder("album_key DESC");
        MainActivity main = Ui.start(3);
        RecyclerView grid = Ui.list(Ui.find(main, AlbumsFragment.class), R.id.commonrv, 3);
        assertEquals(asList("Open Water", "Night Streets", "Deep Sea"), Ui.names(grid));
        Ui.tap(grid, 0, 0);
        AlbumFragment album = Ui.detail(main);
        RecyclerView songs = Ui.list(album, R.id.songrv, 2);
        // Track 1 comes first, although it was added second.
        assertEquals(asList("Long Road Home", "Morning Light"), Ui.names(songs));
        // Row 1 shows its track number as "2." beside the title.
        assertTrue(Ui.texts(Ui.row(songs, 1), null).containsAll(asList("2.", "Morning Light")));
        assertTrue(Ui.texts(album.getView().findViewById(R.id.toolbar), null).contains("Open Water"));
        album.getView().findViewById(R.id.shuffle_fab).performClick();
        assertEquals(2, service.getQueue().size());
        // The shuffle button replaces the queue with the album's two songs and also turns shuffle
        // on.
        assertTrue(SettingsStore.peekInstance().getShuffle(false));
    }

    @Test
    public void artistTabShowsTheArtistsAlbumsAndTheyOpen() {
        SettingsStore.peekInstance().setArtistSortOrder("artist_key DESC");
        // Artists sort in descending order, and so do each artist's albums.
        SettingsStore.peekInstance().setArtistAlbumSort("album_key DESC");
        MainActivity main = Ui.start(4);
        RecyclerView artists = Ui.list(Ui.find(main, ArtistsFragment.class), R.id.commonrv, 2);
        assertEquals(asList("The Harbour Band", "Nadia Vale"), Ui.names(artists));
        Ui.tap(artists, 0, 0);
        RecyclerView albums = Ui.list(Ui.detail(main), R.id.commonrv, 2);
        // Only The Harbour Band's albums are listed, with Open Water before Deep Sea.
        assertEquals(asList("Open Water", "Deep Sea"), Ui.names(albums));
        Ui.tap(albums, 1, 0);
        // Waits until the detail pane has changed from the artist screen to the album screen.
        Host.waitFor(() -> Ui.detail(main) instanceof AlbumFragment);
        // Deep Sea holds only Salt.
        assertEquals(asList("Salt"), Ui.names(Ui.list(Ui.detail(main), R.id.songrv, 1)));
    }
}
