/*
 * Exercises MusicService under Robolectric with three fake tracks installed through Host.
 * setUpTracks also clears the player singleton and the equalizer, so each test starts from a fresh
 * player. Each test writes a repeat mode and starts the service, then drives playback and checks
 * title, playing state, favourites and started activities. Song ends are simulated by advancing
 * the main looper clock with idle. The static helpers (send, click, text, started, main, idle) are
 * shared with the other playback and playing tests through static import.
 */
package com.gl.music.playback;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gl.music.data.FavoriteStore;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.equalizer.EqualizerHelper;
import com.gl.music.host.Host;
import com.gl.music.loader.SongLoader;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.PlayingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private MusicService service;
    private List<Song> songs;

    /** Three tracks (5, 6 and 4 s), a fresh player and no open equalizer; the tracks as the app loads them. */
    public static List<Song> setUpTracks() {
        // Host.install comes before any addTrack; the last argument is the track length in
        // seconds, and the tests time song ends from it.
        Host.install();
        Host.addTrack("Alpha", "Ann", "First", 2019, 5);
        Host.addTrack("Beta", "Ben", "Second", 2020, 6);
        Host.addTrack("Gamma", "Gus", "Third", 2021, 4);
        // Resetting the static field makes getInstance build a new player for this test instead of
        // reusing one left in the JVM by an earlier test.
        ReflectionHelpers.setStaticField(MediaPlayerHolder.class, "instance", null);
        EqualizerHelper.release();
        // The tests index this list as Alpha, Beta, Gamma, so for example index 1 is Beta and
        // index 2 is Gamma.
        return new SongLoader(Host.app(), null, null, "_id").loadSongs();
    }

    public static void send(String action) {
        // Under Robolectric startService only records the intent, so deliverServiceIntents is what
        // hands it to the service before the caller asserts.
        Host.app().startService(new Intent(Host.app(), MusicService.class).setAction(action));
        Host.deliverServiceIntents();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a button of a widget or notification and lets the service act. */
    public static void click(View view, int id) {
        view.findViewById(id).performClick();
        // The click fires the view's pending intent; the service then acts on it, and idle(0) runs
        // the redraws it posted to the main looper.
        Host.deliverServiceIntents();
        idle(0);
    }

    /** The class of the activity started last. */
    public static String started() {
        // getNextStartedActivity removes the head of the recorded queue, so each call checks the
        // next activity started after the previous check.
        return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
    }

    /** The launcher screen past the intro. */
    public static MainActivity main() {
        // commit writes synchronously, so the flag is already stored when the activity's creation
        // reads preferences.
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle(long millis) {
        // The main looper is paused in these tests; idleFor moves its clock forward and runs every
        // task that becomes due, while idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() {
        songs = setUpTracks();
    }

    private void start(int repeat) {
        // The repeat mode is committed before the service starts;
        // endOfSongMovesAsRepeatAndShuffleSay calls start again to switch modes between its
        // phases.
        SettingsStore.peekInstance().getPreferences().edit()
                .putInt("com.gl.musicplayer.mp3player.repeatMode", repeat).commit();
        service = Host.startService();
    }

    @Test
    public void mainActivityPlaysAndActionsDriveThePlayer() {
        start(MusicService.REPEAT_NONE);
        // Starting at index 1 plays Beta; the two previous steps below go Gamma to Beta to Alpha.
        main().playSongs(songs, 1);
        assertEquals("Beta", service.getTitle());
        assertTrue(MediaPlayerHolder.getInstance().getPlayer().isPlaying());
        send(MusicService.ACTION_NEXT);
        assertEquals("Gamma", service.getTitle());
        send(MusicService.ACTION_PREVIOUS);
        send(MusicService.ACTION_PREVIOUS);
        assertEquals("Alpha", service.getTitle());
        // The toggle pauses while playing and resumes while paused, as the assertions on both
        // sides of PLAY and PAUSE check.
        send(MusicService.ACTION_TOGGLE);
        assertFalse(service.isPlaying());
        send(MusicService.ACTION_PLAY);
        assertTrue(service.isPlaying());
        send(MusicService.ACTION_PAUSE);
        assertFalse(service.isPlaying());
        send(MusicService.ACTION_TOGGLE);
        assertTrue(service.isPlaying());
        // The favourite action applies to the current song, Alpha (songs.get(0)); sending it a
        // second time removes it again.
        send(MusicService.ACTION_FAVORITE);
        assertTrue(new FavoriteStore(Host.app()).isFavorite(songs.get(0).getId()));
        send(MusicService.ACTION_FAVORITE);
        assertFalse(new FavoriteStore(Host.app()).isFavorite(songs.get(0).getId()));
        send(MusicService.ACTION_PLAYING_VIEW);
        assertEquals(PlayingActivity.class.getName(), started());
        // Stop both halts playback and makes the service stop itself.
        send(MusicService.ACTION_STOP);
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void endOfSongMovesAsRepeatAndShuffleSay() {
        start(MusicService.REPEAT_NONE);
        service.playSongs(songs, 1);
        // Beta lasts 6 s, so 6100 ms passes its end and Gamma starts; Gamma lasts 4 s, so 4100 ms
        // more reaches the end of the last song.
        idle(6100);
        assertEquals("Gamma", service.getTitle());
        idle(4100);
        assertFalse("the last song ends the queue", service.isPlaying());
        // This is the boolean overload with a one-song queue of Gamma. After its 4 s end it is
        // still playing, whereas the same end stopped the queue above.
        service.playSongs(songs.subList(2, 3), true);
        idle(4100);
        assertTrue("shuffle keeps picking", service.isPlaying());

        start(MusicService.REPEAT_ALL);
        // Under REPEAT_ALL, ending Gamma at index 2 wraps to Alpha at index 0.
        service.playSongs(songs, 2);
        idle(4100);
        assertEquals("Alpha", service.getTitle());

        start(MusicService.REPEAT_ONE);
        // Under REPEAT_ONE, Beta replays after its 6 s end instead of moving on.
        service.playSongs(songs, 1);
        idle(6100);
        assertEquals("Beta", service.getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void newStartRestoresLastSongAndPosition() {
        start(MusicService.REPEAT_NONE);
        service.playSongs(songs, 1);
        // Two seconds in, pausing and destroying the service lets the next start restore Beta at
        // exactly 2000 ms, left paused.
        idle(2000);
        service.pause();
        service.onDestroy();
        service = Host.startService();
        assertEquals("Beta", service.getTitle());
        assertEquals(2000, service.getPosition());
        assertFalse(service.isPlaying());
    }

    @Test
    public void playingRecordsRecentAndOpensEqualizerWhenSwitchedOn() {
        // The equalizer switch is set before the service starts and plays; a positive band count
        // afterwards shows the equalizer was opened.
        SettingsStore.peekInstance().setEqSwitch(true);
        start(MusicService.REPEAT_NONE);
        service.playSongs(songs, 2);
        // The table "RecentlyPlayed" is read through the favourites database class. Its first row
        // is the only song played, Gamma.
        FavoritesDatabase recent = new FavoritesDatabase(Host.app(), "RecentlyPlayed", true);
        assertEquals("Gamma", recent.getSongs(10, null).get(0).getTitle());
        recent.close();
        assertTrue(EqualizerHelper.getBandCount() > 0);
    }

    @Test
    public void losingAudioFocusPauses() {
        start(MusicService.REPEAT_NONE);
        service.playSongs(songs, 0);
        AudioManager audio = (AudioManager) Host.app().getSystemService(AudioManager.class);
        // The listener is the one the service registered with its focus request on play. A
        // transient loss pauses, and after resume a permanent loss pauses as well.
        shadowOf(audio).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        service.resume();
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
    }
}
