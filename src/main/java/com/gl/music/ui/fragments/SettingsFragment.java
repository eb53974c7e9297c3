/*
 * Loads the preference screen from the preferences resource and gives the two colour entries click
 * listeners. Each listener opens a ColorChooserDialog on the hosting SettingsActivity, preselected
 * with the colour stored for the current theme key. The casts require the fragment to be hosted by
 * SettingsActivity.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.ui.activities.SettingsActivity;
import com.gl.musicplayer.mp3player.R;

/**
 * The settings that the app reads, kept in the default preference store. The two colour entries
 * open ColorChooserDialog, whose choice SettingsActivity stores for the current theme.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be added before findPreference, which searches only the preferences
        // already loaded.
        addPreferencesFromResource(R.xml.preferences);
        findPreference("primary_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity activity = (SettingsActivity) getActivity();
                new ColorChooserDialog.Builder(activity, R.string.primary_color)
                        .preselect(Config.primaryColor(activity, PaletteColors.getThemeKey(activity)))
                        .show(activity);
                // Returning true marks the click as handled.
                return true;
            }
        });
        findPreference("accent_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsActivity activity = (SettingsActivity) getActivity();
                new ColorChooserDialog.Builder(activity, R.string.accent_color)
                        .accentMode(true)
                        .preselect(Config.accentColor(activity, PaletteColors.getThemeKey(activity)))
                        .show(activity);
                return true;
            }
        });
    }
}
