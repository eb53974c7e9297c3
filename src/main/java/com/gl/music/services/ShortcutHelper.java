/*
 * On Android 7.1 and later, replaces the launcher's dynamic shortcuts with Play and Pause entries
 * that open ShortcutActivity carrying a type extra, 1 for play and 2 for pause; on older versions
 * nothing happens.
 */
package com.gl.music.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.gl.music.ui.activities.ShortcutActivity;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;

public class ShortcutHelper {
    public static void updateShortcuts(Context context) {
        // ShortcutManager exists only from API 25, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            Icon pauseIcon = Icon.createWithResource(context, R.drawable.ic_shortcut_aw_ic_pause);
            ShortcutInfo pauseShortcut = (new ShortcutInfo.Builder(context, "com.gl.musicplayer.mp3player.pause_shortcuts")).setShortLabel("Pause").setIcon(pauseIcon).setIntent(buildShortcutIntent(context, 2)).build();
            Icon playIcon = Icon.createWithResource(context, R.drawable.ic_shortcut_aw_ic_play);
            ShortcutInfo playShortcut = (new ShortcutInfo.Builder(context, "com.gl.musicplayer.mp3player.play_shortcuts")).setShortLabel("Play").setIcon(playIcon).setIntent(buildShortcutIntent(context, 1)).build();
            // setDynamicShortcuts replaces the whole set, so repeated calls do not add duplicates;
            // Play is listed before Pause.
            ArrayList shortcutInfos = new ArrayList();
            shortcutInfos.add(playShortcut);
            shortcutInfos.add(pauseShortcut);
            shortcutManager.setDynamicShortcuts(shortcutInfos);
        }

    }

    public static Intent buildShortcutIntent(Context context, int type) {
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setAction("android.intent.action.VIEW");
        Bundle extras = new Bundle();
        // Carries the shortcut type as an int extra under this key.
        extras.putInt("com.gl.musicplayer.mp3player.shortcuts_type", type);
        intent.putExtras(extras);
        return intent;
    }
}
