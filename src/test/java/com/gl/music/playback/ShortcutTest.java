/*
 * Checks the launcher shortcuts that starting MusicService publishes. Each shortcut intent is
 * launched into ShortcutActivity, which must finish at once. run then reads the action the
 * activity forwarded to the service. An extra value that maps to no shortcut forwards nothing and
 * shows a toast.
 */
package com.gl.music.playback;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.gl.music.host.Host;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.ShortcutActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void setUp() {
        // The dynamic shortcuts read in the first test exist only because the service was started
        // here.
        Host.startService();
    }

    private static String run(Intent intent) {
        ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        String action = null;
        // Every recorded service start is drained, keeping the last non-null action. This includes
        // the one from setUp, so a shortcut that sends nothing yields null.
        for (Intent sent; (sent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            action = sent.getAction() != null ? sent.getAction() : action;
        }
        return action;
    }

    @Test
    public void startPublishesPlayAndPauseShortcutsThatReachTheService() {
        List<ShortcutInfo> shortcuts = Host.app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals("Play", shortcuts.get(0).getShortLabel());
        assertEquals("Pause", shortcuts.get(1).getShortLabel());
        assertEquals(MusicService.ACTION_PLAY, run(shortcuts.get(0).getIntent()));
        assertEquals(MusicService.ACTION_PAUSE, run(shortcuts.get(1).getIntent()));
    }

    @Test
    public void unknownShortcutShowsToastAndFinishes() {
        // Type 3 is a value the activity maps to no action, so run returns null.
        assertNull(run(new Intent(Host.app(), ShortcutActivity.class)
                .putExtra("com.gl.musicplayer.mp3player.shortcuts_type", 3)));
        assertEquals(Host.app().getString(R.string.unknown_shortcut), ShadowToast.getTextOfLatestToast());
    }
}
