/*
 * Hosts the now-playing screen. It picks one of four playing fragments from the
 * "playing_selection" preference and places it in playingcontainer, setting the shared
 * SettingsStore flag isPlayingView3 as it goes. Before opening settings it sets the navSettings
 * flag, which SettingsActivity reads to return here. Navigation leads to the main, equalizer or
 * settings screens, and back ends at the main screen. The layout is locked to portrait, and
 * Glide's memory cache is cleared when the activity is destroyed.
 */
package com.gl.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.bumptech.glide.Glide;
import com.gl.music.adapter.BaseActivity;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.fragments.playing.CardPlayingFragment;
import com.gl.music.ui.fragments.playing.DefaultPlayingFragment;
import com.gl.music.ui.fragments.playing.ListPlayingFragment;
import com.gl.music.ui.fragments.playing.LollipopPlayingFragment;
import com.gl.musicplayer.mp3player.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlayingActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playing;
    }

    @Override
    protected void onNavigateHome() {
        // NEW_TASK with CLEAR_TOP reuses a MainActivity already in the stack and drops the
        // activities above it. This screen then finishes, so back will not return to it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onNavigateEqualizer() {
        // Unlike home and settings navigation, this screen is not finished and stays underneath
        // the equalizer.
        Intent intent = new Intent(this, EqualizerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onNavigateSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Tells SettingsActivity to return to PlayingActivity rather than MainActivity when the
        // user leaves settings.
        SettingsStore.peekInstance().setNavSettings(true);
        finish();
    }

    @Override
    protected void setupViews() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void setupContent() {
        // A missing preference selects the first layout
        String playingSelection = SettingsStore.peekInstance().getPreferences().getString("playing_selection","0");

        // Values map as "0" default, "1" list, "2" card and "3" Lollipop layout. For example, "2"
        // is the only choice that sets isPlayingView3 to true.
        if(playingSelection.equals("0")){
            DefaultPlayingFragment defaultPlayingFragment = new DefaultPlayingFragment();
            replaceFragment(defaultPlayingFragment);
            SettingsStore.peekInstance().setIsPlayingView3(false);
        }else if(playingSelection.equals("1")){
            SettingsStore.peekInstance().setIsPlayingView3(false);
            ListPlayingFragment listPlayingFragment = new ListPlayingFragment();
            replaceFragment(listPlayingFragment);
        }else if(playingSelection.equals("2")){
            SettingsStore.peekInstance().setIsPlayingView3(true);
            CardPlayingFragment cardPlayingFragment = new CardPlayingFragment();
            replaceFragment(cardPlayingFragment);
        }else if(playingSelection.equals("3")){
            SettingsStore.peekInstance().setIsPlayingView3(false);
            // The Lollipop fragment is used only on API 21 and later. Older devices given "3" get
            // the default layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LollipopPlayingFragment lollipopPlayingFragment = new LollipopPlayingFragment();
                replaceFragment(lollipopPlayingFragment);
            }else{
                DefaultPlayingFragment defaultPlayingFragment = new DefaultPlayingFragment();
                replaceFragment(defaultPlayingFragment);
            }
        }else{
            // Any unrecognised value falls back to the default layout.
            DefaultPlayingFragment defaultPlayingFragment = new DefaultPlayingFragment();
            replaceFragment(defaultPlayingFragment);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
        onNavigateHome();
    }

    @StyleRes
    @Override
    public int getActivityTheme() {
        // The theme resource is whatever BaseActivity's getThemeResId returns.
        return getThemeResId();
    }

    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        // Replaces the fragment in playingcontainer without adding to the back stack.
        transaction.replace(R.id.playingcontainer, fragment);
        transaction.commit();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees Glide's in-memory bitmap cache once this screen's artwork views are gone.
        Glide.get(this).clearMemory();
    }
}
