/*
 * Shows the settings screen. setupViews finds the title view, and setupContent, which depends on
 * it, sets the title and loads a SettingsFragment through the framework fragment manager. Colour
 * picks from ColorChooserDialog are written to the App Theme Engine config, and the activity is
 * recreated so the new colours apply. Leaving by back or home goes to the playing screen or the
 * main screen, depending on the shared navSettings flag.
 */
package com.gl.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.gl.music.adapter.BaseActivity;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.fragments.SettingsFragment;
import com.gl.musicplayer.mp3player.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends BaseActivity implements ATEActivityThemeCustomizer, ColorChooserDialog.ColorCallback {

    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onNavigateHome() {
        // PlayingActivity sets this flag before opening settings. True returns there; false goes
        // to MainActivity.
        if(SettingsStore.peekInstance().getNavSettings()){
            Intent intent = new Intent(this, PlayingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNavigateEqualizer() {

    }

    @Override
    protected void onNavigateSettings() {

    }

    @Override
    protected void setupViews() {
        // titleView must be assigned here, since setupContent writes to it.
        titleView = (TextView) findViewById(R.id.settings_title);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void setupContent() {
        titleView.setText(getString(R.string.action_settings));

        SettingsFragment settingsFragment = new SettingsFragment();

        // Uses getFragmentManager rather than the support manager, so SettingsFragment is managed
        // by the framework FragmentManager.
        getFragmentManager().beginTransaction().replace(R.id.settings_container, settingsFragment).commit();
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int color) {
        Config config = ATE.config(this, getATEKey());
        // The dialog's title string resource tells which colour was being picked. Any other title
        // changes nothing but still commits and recreates.
        switch (dialog.getTitle()) {
            case R.string.primary_color:
                config.primaryColor(color);
                break;
            case R.string.accent_color:
                config.accentColor(color);
                break;
        }
        config.commit();
        // recreate() rebuilds the activity so the committed colours are applied to its views.
        recreate();
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    @StyleRes
    @Override
    public int getActivityTheme() {
        return getThemeResId();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
        onNavigateHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
