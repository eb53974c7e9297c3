/*
 * Tests the now-playing screen while the service plays Beta, started in setUp at index 1. open
 * commits the playing_selection preference, builds PlayingActivity and runs the main looper so
 * views are filled. The preference value chooses the fragment layout. The tests cover how
 * controls, the seek bar and menu items reach the service or other screens, and how the screen
 * follows service-side changes.
 */
package com.gl.music.playing;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.utils.SleepTimer;
import com.gl.music.model.Song;
import com.gl.music.playback.ServiceTest;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.EqualizerActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.activities.SettingsActivity;
import com.gl.music.ui.fragments.playing.*;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.gl.music.playback.ServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {

    private MusicService service;
    private List<Song> songs;

    @Before
    public void setUp() {
        songs = ServiceTest.setUpTracks();
        // SleepTimer.isActive is static and outlives a test, so it is reset before each one.
        SleepTimer.isActive = false;
        service = Host.startService();
        service.playSongs(songs, 1);
    }

    static ActivityController<PlayingActivity> open(String layout, Intent intent) {
        // The layout choice is committed before the activity is built, because the value must be
        // stored when the activity is created.
        SettingsStore.peekInstance().getPreferences().edit().putString("playing_selection", layout).commit();
        ActivityController<PlayingActivity> controller =
                Robolectric.buildActivity(PlayingActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    static PlayingActivity open(String layout) {
        return open(layout, null).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // Returns the resource id the image's drawable came from, so play and pause icons or
        // hearts compare by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainActivityOpensTheLayoutTheSettingPicksShowingTheSong() {
        MainActivity main = ServiceTest.main();
        // The menu click only records the intent; that intent is reused as the launch intent for
        // every layout below.
        shadowOf(main).clickMenuItem(R.id.action_now_playing);
        Intent entry = shadowOf(main).getNextStartedActivity();
        // Values 0 to 3 select the four fragments in order; 7 matches none of them and lands on
        // the default fragment.
        String[] values = {"0", "1", "2", "3", "7"};
        Class<?>[] layouts = {DefaultPlayingFragment.class, ListPlayingFragment.class, CardPlayingFragment.class,
                LollipopPlayingFragment.class, DefaultPlayingFragment.class};
        for (int i = 0; i < values.length; i++) {
            PlayingActivity activity = open(values[i], entry).get();
            assertEquals(layouts[i], activity.getSupportFragmentManager()
                    .findFragmentById(R.id.playingcontainer).getClass());
            assertEquals("Beta", text(activity, R.id.title));
            assertEquals("Ben", text(activity, R.id.artist));
            assertNotNull(((ImageView) activity.findViewById(R.id.artwork)).getDrawable());
        }
    }

    @Test
    public void controlsDriveTheServiceAndTheScreenFollows() {
        PlayingActivity activity = open("0");
        activity.findViewById(R.id.next).performClick();
        idle(0);
        assertEquals("Gamma", text(activity, R.id.title));
        // Previous returns to Beta, the toggle pauses, and favourite marks Beta. A single idle
        // then shows all three on screen.
        activity.findViewById(R.id.prev).performClick();
        activity.findViewById(R.id.toggle).performClick();
        activity.findViewById(R.id.action_favorite).performClick();
        idle(0);
        assertEquals("Beta", text(activity, R.id.title));
        assertEquals(R.drawable.aw_ic_play, image(activity, R.id.toggle));
        assertEquals(R.drawable.ic_action_favorite, image(activity, R.id.action_favorite));
        // Here playback changes from the service side, and the screen follows to Alpha: playing,
        // with the outline heart since Alpha is not a favourite.
        service.playSongs(songs, 0);
        idle(0);
        assertEquals("Alpha", text(activity, R.id.title));
        assertEquals(R.drawable.aw_ic_pause, image(activity, R.id.toggle));
        assertEquals(R.drawable.ic_action_favorite_outline, image(activity, R.id.action_favorite));
    }

    @Test
    public void seekBarShowsTheTimesAndSeeksThePlayer() {
        PlayingActivity activity = open("3");
        // After 2 s of Beta the elapsed time reads 0:02, and the total is Beta's 6 s.
        idle(2000);
        assertEquals("0:02", text(activity, R.id.elapsed_time));
        assertEquals("0:06", text(activity, R.id.total_time));
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // While the user drags, the label shows the dragged 4500 ms as 0:04. The player reaches
        // only 3 s during this second, so the label holds the drag value, not the playback time.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(4500);
        listener.onProgressChanged(bar, 4500, true);
        idle(1000);
        assertEquals("dragging holds the time", "0:04", text(activity, R.id.elapsed_time));
        // Releasing the thumb seeks the player to 4500 ms within 50 ms. One more second gives 5.5
        // s, shown as 0:05.
        listener.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(4500, service.getPosition(), 50);
        idle(1000);
        assertEquals("0:05", text(activity, R.id.elapsed_time));
    }

    @Test
    public void menuReachesTheOtherScreensAndBackGoesHome() {
        PlayingActivity activity = open("0");
        // Each menu item is checked by what it starts: equalizer screen, sleep-timer dialog, image
        // picker for any image type, then settings, which also finishes this activity.
        shadowOf(activity).clickMenuItem(R.id.action_equalizer);
        assertEquals(EqualizerActivity.class.getName(), started());
        shadowOf(activity).clickMenuItem(R.id.action_sleep_timer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).clickMenuItem(R.id.action_change_art);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started());
        assertTrue(activity.isFinishing());

        activity = open("0");
        // Back, like the home item below, starts MainActivity rather than just closing the screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
        shadowOf(open("0")).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), started());
    }
}
