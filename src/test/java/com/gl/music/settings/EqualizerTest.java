/*
 * Robolectric tests of the equalizer. One test goes from the main menu to the equalizer screen and
 * checks band labels, preset choice, the on switch and a manual band change. The other checks
 * which levels EqualizerHelper.open applies from saved settings. Saved values are read from the
 * secondary preferences of the SettingsStore singleton.
 */
package com.gl.music.settings;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gl.music.equalizer.EqualizerHelper;
import com.gl.music.host.DeviceEqualizer;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.EqualizerActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EqualizerTest {

    @Before
    public void setUp() {
        Host.install();
        Host.startService();
    }

    private static SharedPreferences store() {
        return SettingsStore.peekInstance().getSecondaryPreferences();
    }

    @Test
    public void screenFromTheMenuSwitchesPresetsAndBandsAndBackOpensThePlayingScreen() {
        // Marks the policy as accepted, the same flag the intro's Done button writes, so the main
        // screen stays open and its menu can be clicked.
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        // Robolectric only records the intent that the menu click started, so the equalizer screen
        // is built from it here.
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner presets = (Spinner) activity.findViewById(R.id.eq_presets);
        LinearLayout bands = (LinearLayout) activity.findViewById(R.id.eq_bands);
        List<String> labels = new ArrayList<>();
        // The band container alternates a label and a seek bar, so even children are labels and
        // odd children are bars.
        for (int i = 0; i < bands.getChildCount(); i += 2) {
            labels.add(((TextView) bands.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("60 Hz", "230 Hz", "910 Hz", "3 kHz", "14 kHz"), labels);
        SeekBar bass = (SeekBar) bands.getChildAt(1);
        SeekBar low = (SeekBar) bands.getChildAt(3);
        // Bars run from 0 to 3000 and show 1500 plus the band level, so preset 1 with level 300 on
        // the second band puts that bar at 1800.
        assertEquals(3000, low.getMax());
        assertEquals("Custom", presets.getItemAtPosition(3));

        presets.setSelection(1);
        // Idling the main looper lets the spinner's selection callback run before the saved preset
        // index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store().getInt("preset", -1));
        assertEquals(1500 + 300, low.getProgress());

        ((SwitchCompat) activity.findViewById(R.id.eq_switch)).performClick();
        assertTrue(SettingsStore.peekInstance().isEqSwitch());
        // The helper keeps its effect in a private static field, which is read by reflection to
        // see that the switch enabled it.
        assertTrue(((AudioEffect) ReflectionHelpers.getStaticField(EqualizerHelper.class, "equalizer")).getEnabled());

        // Moving a bar by hand is expected to switch the spinner to Custom, the entry at position
        // 3.
        low.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Custom", presets.getSelectedItem());
        assertEquals(1500 + 500, bass.getProgress());
        EqualizerHelper.open(0);
        assertEquals(450, EqualizerHelper.getBandLevel((short) 1));
        assertEquals(500, EqualizerHelper.getBandLevel((short) 0));

        activity.onBackPressed();
        assertEquals(PlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A saved preset index wins over saved levels. Preset 2 puts band 2 at -200 although level2
     * holds 700, while index 3 (Custom) makes open apply the stored 700.
     */
    @Test
    public void openAppliesTheSavedPresetElseTheSavedLevels() {
        store().edit().putInt("preset", 2).putInt("level2", 700).commit();
        EqualizerHelper.open(0);
        assertEquals(-200, EqualizerHelper.getBandLevel((short) 2));
        store().edit().putInt("preset", 3).commit();
        EqualizerHelper.open(0);
        assertEquals(700, EqualizerHelper.getBandLevel((short) 2));
    }
}
