package com.gl.music;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.services.ShortcutHelper;

/**
 * Holds the three preference stores that SettingsStore reads: the default store (the same one the
 * settings screen writes), the equalizer store and the song store.
 */
public class MusicApplication extends Application {

    private static MusicApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SettingsStore.getInstance();
        ShortcutHelper.updateShortcuts(this);
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    public static SharedPreferences getEqualizerPreferences() {
        return instance.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSongPreferences() {
        return instance.getSharedPreferences("song", Context.MODE_PRIVATE);
    }
}
