/*
 * Places each home-screen widget provider through ShadowAppWidgetManager and inspects the rendered
 * views. A placed widget first shows its layout's own text and starts MusicService. After the main
 * looper runs, it shows the current song. Button clicks go through ServiceTest.click so the
 * service acts and the widget redraws. Icons are compared by the resource id their drawable was
 * created from.
 */
package com.gl.music.playback;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.gl.music.host.Host;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.homeWidget.MusicWidget4x2;
import com.gl.music.ui.homeWidget.MusicWidget4x4;
import com.gl.music.ui.homeWidget.MusicWidget5x5;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

import static com.gl.music.playback.ServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private MusicService service;
    private List<Song> songs;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        songs = ServiceTest.setUpTracks();
        service = Host.startService();
        // The shadow keeps every widget placed in this test and the view each one renders.
        widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
    }

    private int heart(View view) {
        // getCreatedFromResId identifies which drawable resource the icon was loaded from, so the
        // filled and outline hearts can be told apart.
        return shadowOf(((ImageView) view.findViewById(R.id.action_favorite)).getDrawable()).getCreatedFromResId();
    }

    private int toggle(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.toggle)).getDrawable()).getCreatedFromResId();
    }

    private int background(View view) {
        return ((ColorDrawable) view.findViewById(R.id.item_view).getBackground()).getColor();
    }

    @Test
    public void placedWidgetsShowTheSongAndTheirButtonsWork() {
        service.playSongs(songs, 1);
        View view = null;
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(MusicWidget4x2.class,
                MusicWidget4x4.class, MusicWidget5x5.class);
        int[] layouts = {R.layout.widget, R.layout.bigwidget, R.layout.bigger_widget};
        for (int i = 0; i < 3; i++) {
            // createWidget places a widget of provider i with layout i, and getViewFor returns the
            // view it currently renders.
            view = widgets.getViewFor(widgets.createWidget(providers.get(i), layouts[i]));
            // Before the main looper runs, the title still holds the text written in the layout.
            assertEquals("Vitamin D", text(view, R.id.title));
            // Placing each widget starts MusicService; consuming that start here keeps the next
            // iteration's check about its own widget.
            assertEquals(MusicService.class.getName(),
                    shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
            idle(0);
            // The layout id is the failure message, so a failure names which of the three layouts
            // broke.
            assertEquals(layouts[i] + "", "Beta", text(view, R.id.title));
            assertEquals("Ben", text(view, R.id.artist));
            assertEquals(R.drawable.aw_ic_pause, toggle(view));
        }
        // The loop leaves view pointing at the 5x5 widget, and the buttons below are clicked on
        // it.
        click(view, R.id.next);
        assertEquals("Gamma", text(view, R.id.title));
        click(view, R.id.prev);
        assertEquals("Beta", service.getTitle());
        click(view, R.id.toggle);
        assertEquals(false, service.isPlaying());
        // The pause takes effect at once, but the toggle icon changes only after the redraw posted
        // to the main looper runs.
        idle(0);
        assertEquals(R.drawable.aw_ic_play, toggle(view));
        click(view, R.id.artwork);
        assertEquals(PlayingActivity.class.getName(), started());
    }

    @Test
    public void heartFollowsTheFavouritesAndBackgroundTheSetting() {
        service.playSongs(songs, 0);
        View view = widgets.getViewFor(widgets.createWidget(MusicWidget5x5.class, R.layout.bigger_widget));
        idle(0);
        assertEquals(R.drawable.ic_action_favorite_outline, heart(view));
        assertNotEquals(Color.TRANSPARENT, background(view));
        click(view, R.id.action_favorite);
        assertEquals(R.drawable.ic_action_favorite, heart(view));
        // Setting widget_color makes the background transparent. Toggling the favourite triggers a
        // redraw, so one update shows both the outline heart and the new background.
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("widget_color", true).commit();
        service.toggleFavorite();
        idle(0);
        assertEquals(R.drawable.ic_action_favorite_outline, heart(view));
        assertEquals(Color.TRANSPARENT, background(view));
    }

    @Test
    public void widgetPlacedWhileTheServiceIsDownShowsTheRestoredSongOnceItStarts() {
        service.playSongs(songs, 2);
        // The widget is placed after the service is destroyed. Only once a new service starts and
        // restores Gamma does the title change.
        service.onDestroy();
        View view = widgets.getViewFor(widgets.createWidget(MusicWidget4x4.class, R.layout.bigwidget));
        Host.startService();
        idle(0);
        assertEquals("Gamma", text(view, R.id.title));
    }
}
