/*
 * Tests of the two strips on the first tab. The recently added strip is ordered by DATE_MODIFIED,
 * newest first. The recently played strip holds each song once, with the latest play first. setUp
 * builds the play history before any activity starts, and the second test extends it and reads it
 * through FavoritesLoader with the "RecentlyPlayed" key.
 */
package com.gl.music.library;

import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.gl.music.host.Host;
import com.gl.music.loader.FavoritesLoader;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.RecentlyAddedFragment;
import com.gl.music.ui.fragments.RecentlyPlayedFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentListsTest {

    private final List<Song> songs = new ArrayList<>();
    private MusicService service;

    @Before
    public void setUp() {
        Host.install();
        for (String title : new String[]{"One", "Two", "Three"}) {
            songs.add(Host.addTrack(title, "Abe", "Crest", 2000, 3));
            // songs.size() after each add gives One, Two and Three the DATE_MODIFIED values 1, 2
            // and 3, so Three is newest.
            Ui.set(songs.get(songs.size() - 1), MediaStore.Audio.Media.DATE_MODIFIED, songs.size());
        }
        service = Host.startService();
        // Plays One, then Three, then One again, so the played strip shows One and Three with One
        // only once.
        service.playSongs(songs, 0);
        service.play(2);
        service.play(0);
    }

    @Test
    public void stripsShowTheNewestAddedAndTheLatestPlayedAndPlay() {
        MainActivity main = Ui.start(0);
        RecyclerView added = Ui.list(Ui.find(main, RecentlyAddedFragment.class), R.id.recentrv, 3);
        RecyclerView played = Ui.list(Ui.find(main, RecentlyPlayedFragment.class), R.id.recentplayedrv, 2);
        assertEquals(asList("Three", "Two", "One"), Ui.names(added));
        assertEquals(asList("One", "Three"), Ui.names(played));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) played.getLayoutManager()).getOrientation());
        // Row 1 of the added strip is Two, and tapping its artwork plays it.
        Ui.tap(added, 1, R.id.album_artwork);
        assertEquals("Two", service.getCurrentSong().getTitle());
    }

    @Test
    public void playedListKeepsEachSongOnceNewestFirstUpToTheLimit() {
        // The history becomes Two, One, Three. A limit of 2 keeps Two and One, and a limit of 0
        // returns all three.
        service.play(1);
        assertEquals(asList("Two", "One"), Ui.names(new FavoritesLoader(Host.app(), "RecentlyPlayed", 2).loadFavorites()));
        assertEquals(3, new FavoritesLoader(Host.app(), "RecentlyPlayed", 0).loadFavorites().size());
    }
}
