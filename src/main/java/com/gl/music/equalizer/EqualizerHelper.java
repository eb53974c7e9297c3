/*
 * Wraps one shared Android Equalizer attached to an audio session and restores the user's saved
 * settings into it. Call open first: it rebuilds the effect and applies either the saved preset
 * index or the saved per-band levels from the secondary preferences. Until open succeeds, and
 * after release, the getters return 0, an empty name or a one-element range, and the setters do
 * nothing.
 */
package com.gl.music.equalizer;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import com.gl.music.misc.utils.SettingsStore;

public class EqualizerHelper {
    private static Equalizer equalizer = null;
    private static short currentPreset;

    public static void open(int session) {
        // Releases any equalizer from an earlier session before creating the new one, so only one
        // effect is held at a time.
        release();
        // Every failure here is swallowed; if the constructor throws, the field stays null, so the
        // helper behaves as closed.
        try {
            equalizer = new Equalizer(0, session);
            currentPreset = (short) SettingsStore.peekInstance().getSecondaryPreferences().getInt("preset", 0);
            // A saved index at or past the device's preset count, for example 5 when presets are 0
            // to 4, falls back to the saved manual levels, each defaulting to 0.
            if (currentPreset < equalizer.getNumberOfPresets()) {
                usePreset(currentPreset);
            } else {
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    setBandLevel(i, (short) SettingsStore.peekInstance().getSecondaryPreferences().getInt("level" + i, 0));
                }
            }
        } catch (Throwable t) {
        }

    }

    public static void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    public static short[] getBandLevelRange() {
        return equalizer != null ? equalizer.getBandLevelRange() : new short[]{
                0
        };
    }

    public static short getPresetCount() {
        return equalizer != null ? equalizer.getNumberOfPresets() : 0;
    }

    public static String getPresetName(short i) {
        return equalizer != null ? equalizer.getPresetName(i) : "";
    }

    public static short getBandLevel(short band) {
        return equalizer == null ? 0 : equalizer.getBandLevel(band);
    }

    public static void setEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }

    public static void setBandLevel(short band, short level) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    public static void usePreset(short preset) {
        if (equalizer == null || preset < 0) {
            return;
        }
        try {
            // The index is recorded before the call, so it keeps the requested value even when
            // usePreset throws.
            currentPreset = preset;
            equalizer.usePreset(preset);
        } catch (Throwable t) {
        }
    }

    public static short getBandCount() {
        return equalizer != null ? equalizer.getNumberOfBands() : 0;
    }

    public static int getCenterFrequency(short band) {
        return equalizer != null ? equalizer.getCenterFreq(band) : 0;
    }

    /**
     * Only stores the level under "level" plus the band number, the key open reads back; it does
     * not change the live band, and nothing is stored while no equalizer is open.
     */
    public static void saveBandLevel(int band, int level) {
        if (equalizer != null) {
            SharedPreferences prefs = SettingsStore.peekInstance().getSecondaryPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("level" + band, level);
            editor.commit();
        }
    }
}
