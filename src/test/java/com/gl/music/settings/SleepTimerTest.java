/*
 * Robolectric tests of the sleep timer. They cover setting it from the main menu, the time-left
 * dialog and cancelling, the volume fade near the end, and pausing playback through audio focus
 * when the timer ends. Setup resets SleepTimer.isActive, a static flag that would otherwise carry
 * over between tests, then starts the service, accepts the policy and builds the main screen.
 */
package com.gl.music.settings;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.SleepTimer;
import com.gl.music.misc.widgets.CircularSeekBar;
import com.gl.music.model.Song;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private MusicService service;
    private MainActivity main;

    @Before
    public void setUp() {
        Host.install();
        SleepTimer.isActive = false;
        service = Host.startService();
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the timer from the menu and returns the newest dialog. That dialog is the picker or
     * the time-left info, depending on whether a timer is running.
     */
    private MaterialDialog openTimer() {
        shadowOf(main).clickMenuItem(R.id.action_sleep_timer);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static float volume() {
        return shadowOf(MediaPlayerHolder.getInstance().getPlayer()).getLeftVolume();
    }

    @Test
    public void timerFromTheMenuStartsShowsTimeLeftAndCancels() {
        // With no minutes picked, confirming only shows a toast and leaves the timer off.
        openTimer().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Pick at least one minute", ShadowToast.getTextOfLatestToast());
        assertFalse(SleepTimer.isActive);

        MaterialDialog picker = openTimer();
        CircularSeekBar circle = (CircularSeekBar) picker.findViewById(R.id.timer_circle);
        TextView label = (TextView) picker.findViewById(R.id.timer_progress);
        circle.setProgress(1);
        assertEquals("1 minute", label.getText().toString());
        circle.setProgress(5);
        assertEquals("5 minutes", label.getText().toString());
        circle.setProgress(90);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Music stops in 90 minutes", ShadowToast.getTextOfLatestToast());
        assertTrue(SleepTimer.isActive);

        MaterialDialog info = openTimer();
        // A running timer opens the info dialog instead. A 90-minute timer that has just started
        // shows 89 minutes and 50 to 59 seconds left.
        assertTrue(((TextView) info.findViewById(R.id.time_left)).getText().toString().matches("89 min 5\\d s left"));
        // Volume is lowered first, so the check after cancelling shows that stopping the timer
        // restores full volume.
        MediaPlayerHolder.getInstance().getPlayer().setVolume(0.3f, 0.3f);
        info.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("Sleep timer stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(SleepTimer.isActive);
        assertEquals(1f, volume(), 0f);
    }

    @Test
    public void volumeStepsDownOnlyOverTheLastMinuteOrTenMinutes() {
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
        long minute = 60000;
        // Each row holds the timer length, the time left in ms and the expected volume percent.
        // For example, a one-minute timer with 20000 ms left expects 0.40, and a 75-minute timer
        // with 65 minutes left expects 0.30.
        long[][] timerLeftVolume = {{minute, 20000, 40}, {15 * minute, 150000, 30}, {75 * minute, 65 * minute, 30},
                {65 * minute, 270000, 50}};
        for (long[] c : timerLeftVolume) {
            // A do-nothing task on a real executor is stored as the private timerTask, so its
            // remaining delay sets the time left for each row.
            ReflectionHelpers.setStaticField(SleepTimer.class, "timerTask",
                    clock.schedule(() -> { }, c[1], TimeUnit.MILLISECONDS));
            SleepTimer.startFadeOut((int) c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2] / 100f, volume(), 0.001f);
        }
        // Shuts the executor down so its thread and pending tasks do not outlive the test.
        clock.shutdownNow();
    }

    @Test
    public void endOfTimerTakesAudioFocusSoThePlayingServicePauses() {
        Song song = Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5);
        service.playSongs(Collections.singletonList(song), 0);
        assertTrue(service.isPlaying());
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // Keeps the listener the service registered when playback took audio focus, before the
        // timer's own request becomes the latest one.
        AudioManager.OnAudioFocusChangeListener holder = shadowOf(audio).getLastAudioFocusRequest().listener;

        MaterialDialog picker = openTimer();
        ((CircularSeekBar) picker.findViewById(R.id.timer_circle)).setProgress(1);
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        ((Runnable) ReflectionHelpers.getStaticField(SleepTimer.class, "timerTask")).run();
        ShadowAudioManager.AudioFocusRequest request = shadowOf(audio).getLastAudioFocusRequest();
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
        assertNull(request.listener);
        assertFalse(SleepTimer.isActive);
        // The focus loss is delivered to the service's listener by hand, and the service is
        // expected to pause.
        holder.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
    }
}
