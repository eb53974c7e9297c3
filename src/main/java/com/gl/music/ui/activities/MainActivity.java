/*
 * Hosts the library as a tab pager and lets its fragments start playback through the bound
 * MusicService. setupContent picks the start: without the accepted-intro flag it hands over to
 * IntroActivity and finishes. Otherwise the tabs load once the first permission set is granted,
 * either at once or in onRequestPermissionsResult. loadTabs builds the pager from the tab numbers
 * that getVisibleTabs keeps, restores and records the selected page, then asks for the special
 * permissions. showFragment layers detail screens over the pager in main_container, and the
 * back-stack listener undoes that when the stack empties.
 */
package com.gl.music.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.gl.music.adapter.BaseActivity;
import com.gl.music.misc.utils.PermissionUtils;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.misc.utils.SleepTimer;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.fragments.AlbumsFragment;
import com.gl.music.ui.fragments.ArtistsFragment;
import com.gl.music.ui.fragments.FolderFragment;
import com.gl.music.ui.fragments.PlaylistHeaderFragment;
import com.gl.music.ui.fragments.PlaylistPickerDialog;
import com.gl.music.ui.fragments.RecentListsFragment;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher screen. Until the intro has been accepted it opens IntroActivity instead. Once the
 * storage permission is granted it shows the library tabs (less the removed ones) and asks for
 * the special permissions. It holds the play calls and shows detail screens over the tabs.
 */
public class MainActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    /**
     * Titles for tab numbers 0 to 5. The same numbers are the cases getItem switches on and the
     * values getVisibleTabs removes from.
     */
    private static final int[] TAB_TITLES = {R.string.recentlists, R.string.folder, R.string.song,
            R.string.sort_order_entry_album, R.string.sort_order_entry_artist, R.string.playlist};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty stack means the last detail screen is gone. The container is hidden,
                // and this toolbar becomes the action bar again without an up arrow.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    findViewById(R.id.main_container).setVisibility(View.GONE);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }
        });
    }

    @Override
    protected void setupContent() {
        // The flag lives in the preferences file named after the package and reads false until it
        // is set.
        boolean accepted = getSharedPreferences(getPackageName(), MODE_PRIVATE)
                .getBoolean("com.gl.musicplayer.mp3player..plc_accepted", false);
        if (!accepted) {
            startActivity(new Intent(this, IntroActivity.class));
            // finish removes this screen, so leaving the intro does not return to it.
            finish();
            return;
        }
        // True means the permissions are already held. Otherwise the tabs wait for
        // onRequestPermissionsResult.
        if (PermissionUtils.requestFirstPermissionSet(this)) {
            loadTabs();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled here; other results leave the tabs as they are.
        if (requestCode != 10) {
            return;
        }
        for (int result : grantResults) {
            // A single refused permission shows a toast and leaves the tabs unloaded.
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.toast_permissions_not_granted, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        loadTabs();
    }

    /**
     * The six tabs less the removed ones. Each saved position counts in the list as it was when
     * that tab was removed, so the removals are replayed in order.
     */
    public static List<Integer> getVisibleTabs(List<Integer> removed) {
        List<Integer> tabs = new ArrayList<>();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabs.add(i);
        }
        // Each entry is unboxed to int, so remove treats it as an index, not as a tab number to
        // look up. Example: removed [1, 1] turns [0,1,2,3,4,5] into [0,2,3,4,5] and then
        // [0,3,4,5]. Out-of-range entries are skipped.
        for (int position : removed) {
            if (position >= 0 && position < tabs.size()) {
                tabs.remove(position);
            }
        }
        return tabs;
    }

    private void loadTabs() {
        final List<Integer> tabs = getVisibleTabs(SettingsStore.peekInstance().getRemovedTabs());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page position is first mapped to its tab number. Example: with tabs
                // [0,3,4,5], page 1 is tab 3, the AlbumsFragment. Any number above 4 gives the
                // playlist fragment.
                switch (tabs.get(position)) {
                    case 0:
                        return new RecentListsFragment();
                    case 1:
                        return new FolderFragment();
                    case 2:
                        return new SongListFragment();
                    case 3:
                        return new AlbumsFragment();
                    case 4:
                        return new ArtistsFragment();
                    default:
                        return new PlaylistHeaderFragment();
                }
            }

            @Override
            public long getItemId(int position) {
                // Returning the tab number instead of the page position keys each cached fragment
                // by its tab. A page whose tab number changes therefore gets a new fragment.
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[tabs.get(position)]);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        if (SettingsStore.peekInstance().isRestoreLasttab()) {
            // The saved selection is stored as a string and is parsed as a page index of the
            // current pager.
            viewPager.setCurrentItem(Integer.parseInt(SettingsStore.peekInstance().getTabSelection()));
        }
        // Added after the restore, so restoring the page does not save it again; later page
        // changes store the new index.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                SettingsStore.peekInstance().setTabSelection(position);
            }
        });
        PermissionUtils.requestSpecialPermissions(this, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_now_playing:
                startActivity(new Intent(this, PlayingActivity.class));
                return true;
            case R.id.action_remove_tabs:
                new PlaylistPickerDialog().show(getFragmentManager(), "tabs");
                return true;
            case R.id.action_sleep_timer:
                // A running timer shows its info instead of opening a new dialog.
                if (SleepTimer.isActive) {
                    SleepTimer.showTimerInfo(this);
                } else {
                    SleepTimer.showSleepTimerDialog(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Plays the list from the given position.
     */
    public void playSongs(List<Song> songs, int position) {
        MusicService service = getService();
        if (service != null) {
            // Started as well as bound, so the service stays running after this screen unbinds.
            // Nothing plays while getService returns null.
            startService(new Intent(this, MusicService.class));
            service.playSongs(songs, position);
        }
    }

    /**
     * Plays the list, shuffled when shuffle is set.
     */
    public void playSongs(List<Song> songs, boolean shuffle) {
        MusicService service = getService();
        if (service != null) {
            startService(new Intent(this, MusicService.class));
            service.playSongs(songs, shuffle);
        }
    }

    public void playNext(Song song) {
        MusicService service = getService();
        if (service != null) {
            // Unlike the play calls, this one does not start the service.
            service.playNext(song);
        }
    }

    /**
     * Shows a detail screen over the tabs; back returns to the tabs. The tab pages under it are
     * hidden, so their menu items leave the bar until back shows them again.
     */
    public void showFragment(Fragment fragment) {
        findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            // Pages that the FragmentPagerAdapter added carry the pager's id, so only the tab
            // pages are hidden.
            if (page.getId() == R.id.viewpager && !page.isHidden()) {
                transaction.hide(page);
            }
        }
        // addToBackStack lets back or onNavigateHome pop the detail screen and show the hidden
        // pages again.
        transaction.replace(R.id.main_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onNavigateHome() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onNavigateEqualizer() {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    @Override
    protected void onNavigateSettings() {
        // The nav settings flag is cleared before the settings screen opens.
        SettingsStore.peekInstance().setNavSettings(false);
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @StyleRes
    @Override
    public int getActivityTheme() {
        // The theme engine takes this activity's theme from getThemeResId.
        return getThemeResId();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
