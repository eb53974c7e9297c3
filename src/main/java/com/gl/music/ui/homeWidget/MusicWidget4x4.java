/*
 * Drives the home-screen widget built from R.layout.bigwidget, showing the current track's title,
 * artist, album artwork, favorite state and playback buttons. onUpdate pushes fixed text with
 * working buttons, starts MusicService and broadcasts the widget ids under its own action so a
 * runtime-registered receiver can request real content. refreshWidgets and updateWidget then build
 * a fresh RemoteViews from the service and post an artwork load to the main thread. Only the
 * artwork callbacks push the finished views. Since each push replaces the whole widget content,
 * each builder sets all views and click bindings itself.
 */
package com.gl.music.ui.homeWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.graphics.Palette;
import android.widget.RemoteViews;

import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.data.FavoriteStore;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.services.MediaPlayerHolder;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.musicplayer.mp3player.R;

public class MusicWidget4x4 extends AppWidgetProvider {

    /**
     * Main-thread handler; updateWidget starts its artwork load through it rather than inline.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private static MusicWidget4x4 instance = null;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized MusicWidget4x4 getInstance() {
        if (instance == null)
            instance = new MusicWidget4x4();
        return instance;
    }

    /**
     * Rebuilds every view from the service's current track. Nothing reaches the widget until an
     * artwork callback pushes.
     */
    public void updateWidget(final MusicService service, final int[] appWidgetIds, String action) {
        // Without a service there is no track data, so the widget keeps its last pushed content.
        if (service == null)
            return;
        final RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.bigwidget);


        // A background tap opens PlayingActivity; CLEAR_TOP brings an existing copy forward by
        // clearing activities above it.
        final Intent intent = new Intent(service, PlayingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        views.setOnClickPendingIntent(R.id.item_view, PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        views.setTextViewText(R.id.title, service.getTitle());
        views.setTextViewText(R.id.artist, service.getArtist());

        // The toggle shows what a tap does: pause while playing, play while paused. Each push
        // replaces the whole view, so it is set on every action.
        if (MediaPlayerHolder.getInstance().getPlayer().isPlaying()) {
            views.setImageViewResource(R.id.toggle, R.drawable.aw_ic_pause);
        } else {
            views.setImageViewResource(R.id.toggle, R.drawable.aw_ic_play);
        }

        // Posting defers the load. When updateWidget runs on the main thread, the favorite icon
        // and action bindings set below are already on views before any callback pushes.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Asks for 300 by 300 pixel artwork of the current album. The palette callback
                // only colors views; the bitmap callbacks do the pushing.
                ArtworkLoader.loadArtwork(service, 300, 300, service.getAlbumName(), service.getAlbumId(), new PaletteCallback() {
                    @Override
                    public void onPaletteReady(Palette palette) {
                        int[] colors = PaletteColors.getColors(service, palette);
                        // With isWidgetColor set the background is transparent, otherwise it uses
                        // colors[0]; title and artist text are white in both cases.
                        if(SettingsStore.peekInstance().isWidgetColor()){
                            views.setInt(R.id.item_view, "setBackgroundColor", Color.TRANSPARENT);
                        }else {
                            views.setInt(R.id.item_view, "setBackgroundColor", colors[0]);
                        }
                        views.setInt(R.id.title, "setTextColor", Color.WHITE);
                        views.setInt(R.id.artist, "setTextColor", Color.WHITE);
                    }
                }, new BitmapCallback() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        views.setImageViewBitmap(R.id.artwork, bitmap);
                        // Pushes all state accumulated on views, including any palette colors
                        // applied earlier.
                        pushViews(service, appWidgetIds, views);
                    }

                    @Override
                    public void onBitmapFallback(Bitmap bitmap) {
                        // When no album art is found, the fallback bitmap is shown and pushed
                        // identically, so the widget still refreshes.
                        views.setImageViewBitmap(R.id.artwork, bitmap);
                        pushViews(service, appWidgetIds, views);
                    }
                });

            }
        });

        // Filled heart when the current song id is stored as a favorite, outline otherwise.
        FavoriteStore favoriteStore = new FavoriteStore(service);
        if (favoriteStore.isFavorite(service.getSongId())) {
            views.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite);
        } else {
            views.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite_outline);
        }

        // Click bindings are part of each RemoteViews, so every rebuild attaches them again.
        bindActions(views, service);
    }

    /**
     * Used by onUpdate before the service reports a track: fixed title and artist text plus
     * working buttons, pushed immediately.
     */
    private void refreshWidget(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bigwidget);
        views.setTextViewText(R.id.title, "Vitamin D");
        views.setTextViewText(R.id.artist, "Monatik");

        bindActions(views, context);
        pushViews(context, appWidgetIds, views);
    }

    /**
     * Null ids update every placed instance of this provider class through a ComponentName built
     * from getClass().
     */
    private void pushViews(Context context, int[] appWidgetIds, RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetIds != null)
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        else
            appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
    }

    /**
     * Each button sends MusicService an intent whose action names the command. All five share
     * request code 0 and no flags; they stay distinct pending intents because their actions differ
     * and such intents do not match.
     */
    private void bindActions(RemoteViews views, Context context){
        PendingIntent openViewPE = PendingIntent.getService(context, 0,
                new Intent(context, MusicService.class).setAction("com.gl.musicplayer.mp3player.PLAYING_VIEW"),
                0);

        PendingIntent nextPE = PendingIntent.getService(context, 0,
                new Intent(context, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_NEXT"),
                0);
        PendingIntent prevPE = PendingIntent.getService(context, 0,
                new Intent(context, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_PREVIOUS"),
                0);
        PendingIntent togglePE = PendingIntent.getService(context, 0,
                new Intent(context, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_TOGGLE"),
                0);

        PendingIntent favoritePE = PendingIntent.getService(context, 0,
                new Intent(context, MusicService.class).setAction("com.gl.musicplayer.mp3player.widget_fav"),
                0);

        // The artwork tap reaches the service as PLAYING_VIEW, whereas the background tap from
        // updateWidget opens PlayingActivity directly.
        views.setOnClickPendingIntent(R.id.artwork, openViewPE);
        views.setOnClickPendingIntent(R.id.toggle, togglePE);
        views.setOnClickPendingIntent(R.id.next, nextPE);
        views.setOnClickPendingIntent(R.id.prev, prevPE);
        views.setOnClickPendingIntent(R.id.action_favorite, favoritePE);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {
        refreshWidget(context, appWidgetIds);

        context.startService(new Intent(context, MusicService.class));

        // The command1 action identifies this layout; the other providers use command and
        // command2. REGISTERED_ONLY keeps it from manifest-declared receivers, and the ids travel
        // in the appWidgetIds extra.
        final Intent intent = new Intent();
        intent.setAction("com.gl.musicplayer.mp3player.command1");
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    /**
     * True when at least one instance of this provider is on a home screen.
     */
    private boolean hasWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, getClass());

        int[] ids = appWidgetManager.getAppWidgetIds(widget);
        return ids.length > 0;
    }

    /**
     * Called with the service; does nothing when no instance is placed, otherwise rebuilds every
     * placed instance with its current ids.
     */
    public void refreshWidgets(MusicService context, String action) {
        if (hasWidgets(context)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, getClass());
            int appWidgetIds[] = appWidgetManager.getAppWidgetIds(componentName);
            if (appWidgetIds.length > 0) {
                updateWidget(context, appWidgetIds, action);
            }
        }
    }
}
