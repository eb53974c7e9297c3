/*
 * Robolectric tests of theme and navigation settings. The first test picks the dark theme and a
 * primary colour in the settings list and checks both on the next main screen. The second checks
 * how the dark and black flags map to the themes of the settings and equalizer screens. The third
 * checks that home returns to the playing screen when the nav-settings flag is set.
 */
package com.gl.music.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.ui.activities.EqualizerActivity;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.activities.SettingsActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Host.install();
        Host.startService();
    }

    @Test
    public void darkThemeAndPrimaryColourShowOnTheNextScreen() {
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The preference list sits in the fragment held by settings_container and is found by
        // Android's own list id.
        ListView list = (ListView) ((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container)).getView().findViewById(android.R.id.list);
        // Rows 0 and 2 are tapped in turn. The checks below expect the dark theme and the primary
        // colour chooser to result.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is found by its primary tag in the support fragment manager, and its dialog
        // is driven directly.
        MaterialDialog chooser = (MaterialDialog) ColorChooserDialog.findVisible(
                settings.getSupportFragmentManager(), ColorChooserDialog.TAG_PRIMARY).getDialog();
        GridView grid = (GridView) chooser.getCustomView().findViewById(R.id.md_grid);
        // The first swatch in the grid is clicked through the adapter's view, then confirmed with
        // the positive button.
        grid.getAdapter().getView(0, null, grid).performClick();
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back from settings is expected to start a new main screen, which is built here so it
        // shows the saved theme and colour.
        settings.onBackPressed();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TypedValue primary = new TypedValue();
        shown.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF263238, primary.data);
        assertEquals(0xFFF44336, ((ColorDrawable) shown.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void themeFollowsTheFlagsWithDarkOverBlack() {
        // Each row gives the dark and black flags. Both true still gives the dark theme, black
        // alone gives black, and neither gives light. The equalizer screen uses dark where
        // settings uses light.
        boolean[][] flags = {{true, true}, {false, true}, {false, false}};
        int[] themes = {R.style.AppThemeNormalDark, R.style.AppThemeNormalBlack, R.style.AppThemeNormalLight};
        int[] equalizer = {R.style.AppThemeNormalDark, R.style.AppThemeNormalBlack, R.style.AppThemeNormalDark};
        String[] keys = {"dark_theme", "black_theme", "light_theme"};
        for (int i = 0; i < 3; i++) {
            SettingsStore.peekInstance().getPreferences().edit().putBoolean("dark_theme", flags[i][0])
                    .putBoolean("black_theme", flags[i][1]).commit();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
            assertEquals(themes[i], settings.getActivityTheme());
            assertEquals(keys[i], PaletteColors.getThemeKey(settings));
            assertEquals(equalizer[i], Robolectric.buildActivity(EqualizerActivity.class).create().get()
                    .getActivityTheme());
        }
    }

    @Test
    public void homeReturnsToThePlayingScreenWhenItOpenedTheSettings() {
        // With the nav-settings flag set, home is expected to finish settings and start the
        // playing screen.
        SettingsStore.peekInstance().setNavSettings(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
        assertEquals(PlayingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
