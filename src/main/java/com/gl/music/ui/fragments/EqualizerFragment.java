/*
 * Opens EqualizerHelper on the player's audio session, then builds the on/off switch, the preset
 * spinner and one slider per band. Spinner positions 0 to count-1 are the helper's presets, and
 * position count is Custom. Custom's levels are kept in the secondary preferences under "level"
 * plus the band number, and the chosen position is kept under "preset". Sliders map levels to
 * progress by subtracting the lowest level. showLevels pulls the equalizer's current levels back
 * into the sliders after a preset change.
 */
package com.gl.music.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gl.music.equalizer.EqualizerHelper;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The equalizer on the player's audio session: an on/off switch, the presets that EqualizerHelper
 * reports plus "Custom", and one slider per band. Moving a slider saves the levels of all bands
 * and selects Custom, so that EqualizerHelper.open restores the levels.
 */
public class EqualizerFragment extends Fragment {

    private Spinner presets;
    private LinearLayout bands;
    /**
     * There is one slider per band, added in band order, so a slider's index equals its band
     * number, which showLevels relies on.
     */
    private final List<SeekBar> sliders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        SwitchCompat eqSwitch = (SwitchCompat) view.findViewById(R.id.eq_switch);
        presets = (Spinner) view.findViewById(R.id.eq_presets);
        bands = (LinearLayout) view.findViewById(R.id.eq_bands);

        // This has to come first, because every later helper call in this fragment works on the
        // equalizer opened here.
        EqualizerHelper.open(MediaPlayerHolder.getInstance().getPlayer().getAudioSessionId());
        EqualizerHelper.setEnabled(SettingsStore.peekInstance().isEqSwitch());
        // The listener is attached only after setChecked, so restoring the saved state does not
        // write it back or toggle the equalizer again.
        eqSwitch.setChecked(SettingsStore.peekInstance().isEqSwitch());
        eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.peekInstance().setEqSwitch(isChecked);
                EqualizerHelper.setEnabled(isChecked);
            }
        });
        setupPresets();
        setupBands();
        return view;
    }

    private void setupPresets() {
        // Custom is placed after the presets, at index count. For example, with 5 presets,
        // positions 0 to 4 are presets and 5 is Custom.
        final short count = EqualizerHelper.getPresetCount();
        List<String> names = new ArrayList<>();
        for (short i = 0; i < count; i++) {
            names.add(EqualizerHelper.getPresetName(i));
        }
        names.add(getString(R.string.custom));
        presets.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, names));
        // When nothing has been saved yet, the default of 0 selects the first preset.
        int saved = SettingsStore.peekInstance().getSecondaryPreferences().getInt("preset", 0);
        // Math.min clamps a saved index that is too high to Custom. For example, 7 saved on a
        // device with 5 presets gives position 5.
        presets.setSelection(Math.min(saved, count), false);
        presets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved for every selection, presets and Custom alike.
                SettingsStore.peekInstance().getSecondaryPreferences().edit().putInt("preset", position).apply();
                if (position < count) {
                    EqualizerHelper.usePreset((short) position);
                } else {
                    // For Custom, each band is set back to its saved level, and a band that was
                    // never saved gets 0.
                    for (short band = 0; band < EqualizerHelper.getBandCount(); band++) {
                        EqualizerHelper.setBandLevel(band, (short) SettingsStore.peekInstance()
                                .getSecondaryPreferences().getInt("level" + band, 0));
                    }
                }
                // The sliders then show whatever levels the equalizer now holds.
                showLevels();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupBands() {
        short[] range = EqualizerHelper.getBandLevelRange();
        final short min = range[0];
        // With a one-element range, max equals min and each slider gets a range of zero.
        short max = range.length > 1 ? range[1] : range[0];
        for (short i = 0; i < EqualizerHelper.getBandCount(); i++) {
            final short band = i;
            TextView label = new TextView(getContext());
            int hertz = EqualizerHelper.getCenterFrequency(band) / 1000;
            // Integer division drops fractions. For example, a centre frequency of 3600000 becomes
            // 3600 and then "3 kHz", while 230000 becomes "230 Hz".
            label.setText(hertz >= 1000 ? (hertz / 1000) + " kHz" : hertz + " Hz");
            SeekBar slider = new SeekBar(getContext());
            // Seek bars start at 0, so the range is shifted by min. For example, levels -1500 to
            // 1500 give a max of 3000, and progress 1500 means level 0.
            slider.setMax(max - min);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress in showLevels also fires this callback, with fromUser false.
                    // Filtering those calls keeps a preset change from switching the spinner to
                    // Custom.
                    if (fromUser) {
                        short level = (short) (progress + min);
                        EqualizerHelper.setBandLevel(band, level);
                        // All bands are saved, not only the one moved, so Custom records the whole
                        // curve, including the levels taken over from the preset.
                        for (short b = 0; b < EqualizerHelper.getBandCount(); b++) {
                            EqualizerHelper.saveBandLevel(b, EqualizerHelper.getBandLevel(b));
                        }
                        // If the spinner then reports this selection, its Custom branch reloads
                        // the levels just saved, so the curve is unchanged.
                        presets.setSelection(EqualizerHelper.getPresetCount(), false);
                        SettingsStore.peekInstance().getSecondaryPreferences().edit()
                                .putInt("preset", EqualizerHelper.getPresetCount()).apply();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(slider);
            sliders.add(slider);
        }
        showLevels();
    }

    private void showLevels() {
        // This is the reverse of the slider mapping: level minus min gives the progress.
        short min = EqualizerHelper.getBandLevelRange()[0];
        // The loop runs over the sliders, not the bands, so before setupBands has filled the list
        // it does nothing.
        for (short band = 0; band < sliders.size(); band++) {
            sliders.get(band).setProgress(EqualizerHelper.getBandLevel(band) - min);
        }
    }
}
