// Stand-in for the device's equalizer effect (Robolectric's own reports no level range, centre
// frequencies or presets): five bands from -15 to +15 dB and three presets. Tests name it in
// @Config(shadows = DeviceEqualizer.class).
package com.gl.music.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTRES = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    private static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500},
            {400, 200, -200, 200, 500}};
    private final short[] levels = new short[5];

    /**
     * The empty body ignores the priority and audio session and attaches no native effect, whereas
     * a real Equalizer binds to the session's audio effect when it is constructed.
     */
    @Implementation
    protected void __constructor__(int priority, int audioSession) {
    }

    @Implementation
    protected short getNumberOfBands() {
        return 5;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTRES[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        levels[band] = level;
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESETS.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESETS[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(LEVELS[preset], 0, levels, 0, levels.length);
    }
}
