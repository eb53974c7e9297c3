/*
 * Gives each screen one lifecycle order: onCreate sets the theme, shows getLayoutId's layout,
 * makes a toolbar view the action bar, then calls setupViews and setupContent. Between onStart and
 * onStop the screen is bound to MusicService; getService returns null until the connection arrives
 * and again after stop. onResume reapplies the stored theme on every return to the front.
 */
package com.gl.music.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.StyleRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.services.MusicService;
import com.gl.musicplayer.mp3player.R;

/**
 * Base of the app's screens: applies the chosen theme, shows the layout with its toolbar as the
 * action bar, binds to MusicService while started and routes the home, equalizer and settings
 * menu items to the navigation hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private MusicService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MusicService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; only subclasses implementing ATEActivityThemeCustomizer take this path.
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar view skip this block, so getSupportActionBar is only
        // dereferenced after setSupportActionBar has set one.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // setupViews runs before setupContent, and both run after the layout is set, so both can
        // find their views.
        setupViews();
        setupContent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unbindService in onStop; BIND_AUTO_CREATE creates the service when it is not
        // yet running, and the field stays null until onServiceConnected runs.
        bindService(new Intent(this, MusicService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a theme changed in settings takes effect when this screen
        // returns to the front.
        SettingsStore.peekInstance().applyTheme(this);
    }

    @Override
    protected void onStop() {
        unbindService(connection);
        // Cleared by hand because unbinding does not call onServiceDisconnected.
        service = null;
        super.onStop();
    }

    /**
     * The playback service while this screen is bound to it, else null.
     */
    public MusicService getService() {
        return service;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onNavigateHome();
                return true;
            case R.id.action_equalizer:
                onNavigateEqualizer();
                return true;
            case R.id.action_settings:
                onNavigateSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The style of the theme chosen in the settings: dark wins over black, else light.
     */
    @StyleRes
    public int getThemeResId() {
        if (SettingsStore.peekInstance().isDarkTheme()) {
            return R.style.AppThemeNormalDark;
        } else if (SettingsStore.peekInstance().isBlackTheme()) {
            return R.style.AppThemeNormalBlack;
        }
        return R.style.AppThemeNormalLight;
    }

    public String getATEKey() {
        return PaletteColors.getThemeKey(this);
    }

    protected abstract int getLayoutId();

    protected abstract void onNavigateHome();

    protected abstract void onNavigateEqualizer();

    protected abstract void onNavigateSettings();

    protected abstract void setupViews();

    protected abstract void setupContent();
}
