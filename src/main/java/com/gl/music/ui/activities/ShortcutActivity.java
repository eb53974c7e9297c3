/*
 * Handles launcher shortcuts without keeping a screen open. It reads the shortcut type from the
 * launching intent's extras, sends the matching play or pause action to MusicService, and finishes
 * at once.
 */
package com.gl.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.widget.Toast;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.gl.music.adapter.BaseActivity;
import com.gl.music.services.MusicService;
import com.gl.musicplayer.mp3player.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShortcutActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    @Override
    protected int getLayoutId() {
        return R.layout.shortcuts;
    }

    @Override
    protected void onNavigateHome() {
    }

    @Override
    protected void onNavigateEqualizer() {
    }

    @Override
    protected void onNavigateSettings() {
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupContent() {
        // Missing extras leave the type at 0, which falls to the default branch and shows the
        // unknown-shortcut toast. Type 1 sends ACTION_PLAY and type 2 sends ACTION_PAUSE.
        int shortcutType = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shortcutType = bundle.getInt("com.gl.musicplayer.mp3player.shortcuts_type", 0);
        }
        switch (shortcutType) {
            case 1:
                startMusicAction("com.gl.musicplayer.mp3player.ACTION_PLAY");
                break;
            case 2:
                startMusicAction("com.gl.musicplayer.mp3player.ACTION_PAUSE");
                break;
            default:
                Toast.makeText(this, getString(R.string.unknown_shortcut), Toast.LENGTH_SHORT).show();
                break;
        }
        // Finishing in every case keeps this activity from staying in the task after the action is
        // dispatched.
        finish();
    }

    private void startMusicAction(String action) {
        // The intent names MusicService explicitly, and its action string tells the service what
        // to do. startService starts the service if it is not already running.
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(action);
        startService(intent);
    }

    @StyleRes
    @Override
    public int getActivityTheme() {
        return getThemeResId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
