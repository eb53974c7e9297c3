/*
 * Hosts the equalizer screen. setupViews locks it to portrait, and setupContent puts an
 * EqualizerFragment into the eqContainer view. Back and any options-menu item both lead to the
 * playing screen. The theme is chosen from two boolean preferences, and the base context is
 * wrapped by Calligraphy so inflated text picks up its fonts.
 */
package com.gl.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.gl.music.adapter.BaseActivity;
import com.gl.music.ui.fragments.EqualizerFragment;
import com.gl.musicplayer.mp3player.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EqualizerActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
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
        // Keeps the screen in portrait whatever the device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void setupContent() {
        EqualizerFragment equalizerFragment = new EqualizerFragment();
        replaceFragment(equalizerFragment);
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
        // After the default back handling, the playing screen is launched explicitly.
        Intent intent = new Intent(this, PlayingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Swaps whatever fragment sits in eqContainer for the given one. The transaction is not added
     * to the back stack, so back does not undo the swap.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.eqContainer, fragment);
        transaction.commit();
    }

    @StyleRes
    @Override
    public int getActivityTheme() {
        // Black is used only when "black_theme" is on and "dark_theme" is off. For example,
        // dark=true with black=true gives AppThemeNormalDark, and both false also gives the dark
        // style. Missing keys read as false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean classicDark = sharedPreferences.getBoolean("dark_theme", false);
        Boolean trueBlack = sharedPreferences.getBoolean("black_theme", false);


        if(!classicDark && trueBlack){
            return R.style.AppThemeNormalBlack;
        }else {
            return R.style.AppThemeNormalDark;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's up arrow, is handled as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
