/*
 * Tests that media key broadcasts reach MediaButtonReceiver and become service starts whose action
 * names the command. The receiver's static clickCount and lastClickTime keep their values between
 * tests, so setUp zeroes them. press sends one key event to the app's own package. sent() drains
 * the started-service intents in order, so each call sees only those started since the previous
 * call.
 */
package com.gl.music.playback;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.gl.music.host.Host;
import com.gl.music.services.MediaButtonReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.gl.music.playback.ServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonTest {

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MediaButtonReceiver.class, "clickCount", 0);
        ReflectionHelpers.setStaticField(MediaButtonReceiver.class, "lastClickTime", 0L);
    }

    private static void press(int code, int action, int repeat) {
        long now = SystemClock.uptimeMillis();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setPackage(Host.app().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, repeat)));
        idle(0);
    }

    private static void click(int code) {
        press(code, KeyEvent.ACTION_DOWN, 0);
        press(code, KeyEvent.ACTION_UP, 0);
    }

    private static List<String> sent() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(Host.app()).getNextStartedService()) != null) {
            // Stripping the shared prefix leaves short names such as TOGGLE and NEXT.
            actions.add(intent.getAction().replace("com.gl.musicplayer.mp3player.ACTION_", ""));
        }
        return actions;
    }

    @Test
    public void mediaKeysReachTheService() {
        for (int code : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY,
                KeyEvent.KEYCODE_MEDIA_PAUSE}) {
            click(code);
        }
        // A down event with repeat count 1 adds nothing, so the six clicks give exactly six
        // actions.
        press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN, 1);
        assertEquals(Arrays.asList("TOGGLE", "NEXT", "PREVIOUS", "STOP", "PLAY", "PAUSE"), sent());
    }

    @Test
    public void headsetClicksAreCounted() {
        // Headset clicks are held back: a lone click gives TOGGLE only after 400 ms pass without
        // another click.
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue("waits for a second press", sent().isEmpty());
        idle(400);
        assertEquals(Arrays.asList("TOGGLE"), sent());

        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(300);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        // The second click comes 300 ms after the first, and NEXT comes 400 ms after the second
        // click, not at 399 ms.
        idle(399);
        assertTrue(sent().isEmpty());
        idle(1);
        assertEquals(Arrays.asList("NEXT"), sent());

        for (int i = 0; i < 3; i++) {
            click(KeyEvent.KEYCODE_HEADSETHOOK);
            idle(100);
        }
        // The third click, at 100 ms steps, sends PREVIOUS without waiting.
        assertEquals("three presses go back at once", Arrays.asList("PREVIOUS"), sent());
        idle(200);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(400);
        assertEquals("a fourth press starts over", Arrays.asList("TOGGLE"), sent());

        click(KeyEvent.KEYCODE_HEADSETHOOK);
        // 450 ms exceeds the 400 ms wait, so the first click resolves as TOGGLE before the second
        // arrives.
        idle(450);
        click(KeyEvent.KEYCODE_HEADSETHOOK);
        idle(400);
        assertEquals("presses 400 ms apart are single", Arrays.asList("TOGGLE", "TOGGLE"), sent());
    }
}
