/*
 * Rebuilds the playback notification from the service's current song. An expanded and a collapsed
 * RemoteViews get text, favourite and toggle icons and click intents. An artwork load posted to
 * the main looper then tints both from the palette, sets the artwork and only then posts the
 * notification. Because the callbacks capture the builder and views, anything set on them before
 * the callbacks fire ends up in the posted notification.
 */
package com.gl.music.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.graphics.Palette;
import android.widget.RemoteViews;

import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.data.FavoriteStore;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.musicplayer.mp3player.R;

public class NotificationUpdater {
    /**
     * Main-looper handler, so the artwork load starts on the main thread whatever thread calls in.
     */
    private static android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Builds fresh RemoteViews on every call, so anything not set here shows the layout's default.
     */
    public static void updateNotification(final MusicService service, String action) {
        if (service == null) return;
        final RemoteViews widgetViews = new RemoteViews(service.getPackageName(), R.layout.widget);
        final RemoteViews smallViews = new RemoteViews(service.getPackageName(), R.layout.small_notification);

        Intent intent = new Intent(service, PlayingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the content tap on
        // every call.
        PendingIntent pending = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Built only inside the bitmap callbacks, so no notification is posted before the artwork
        // load reports back.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(service)
                        .setWhen(System.currentTimeMillis())
                        .setCategory(Intent.CATEGORY_APP_MUSIC)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setShowWhen(false)
                        .setAutoCancel(true)
                        .setCustomBigContentView(widgetViews)
                        .setContent(smallViews)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        widgetViews.setOnClickPendingIntent(R.id.item_view, pending);
        smallViews.setOnClickPendingIntent(R.id.small_item_view, pending);

        widgetViews.setTextViewText(android.support.v4.R.id.title, service.getTitle());
        widgetViews.setTextViewText(R.id.artist, service.getArtist());
        smallViews.setTextViewText(R.id.small_title, service.getTitle());
        smallViews.setTextViewText(R.id.small_artist, service.getArtist());

        // A new FavoriteStore is opened on each call to choose between the filled and outline
        // favourite icons for the current song id.
        if (new FavoriteStore(service).isFavorite(service.getSongId())) {
            widgetViews.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite);
        } else {
            widgetViews.setImageViewResource(R.id.action_favorite, R.drawable.ic_action_favorite_outline);
        }

        // Ongoing only while playing, so a paused notification can be swiped away.
        if (service.isPlaying()) {
            builder.setSmallIcon(R.drawable.aw_ic_play);
            builder.setOngoing(true);
        } else {
            builder.setSmallIcon(R.drawable.aw_ic_pause);
            builder.setOngoing(false);
        }


        // The toggle icon shows what a tap does, pause while playing. It is set on every action
        // because the views are rebuilt.
        if (MediaPlayerHolder.getInstance().getPlayer().isPlaying()) {
            widgetViews.setImageViewResource(R.id.toggle, R.drawable.aw_ic_pause);
            smallViews.setImageViewResource(R.id.small_toggle, R.drawable.aw_ic_pause);
        } else {
            widgetViews.setImageViewResource(R.id.toggle, R.drawable.aw_ic_play);
            smallViews.setImageViewResource(R.id.small_toggle, R.drawable.aw_ic_play);
        }


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requests 300 by 300 artwork for the current album.
                ArtworkLoader.loadArtwork(service, 300, 300, service.getAlbumName(), service.getAlbumId(), new PaletteCallback() {
                    @Override
                    public void onPaletteReady(Palette p) {
                        // colors[0] becomes the background of both layouts, and the title and
                        // artist text are forced to white.
                        int[] colors = PaletteColors.getColors(service, p);
                        // These edits reach the screen only if the palette arrives before a bitmap
                        // callback builds the notification.
                        widgetViews.setInt(R.id.item_view, "setBackgroundColor", colors[0]);
                        widgetViews.setInt(android.support.v4.R.id.title, "setTextColor", Color.WHITE);
                        widgetViews.setInt(R.id.artist, "setTextColor", Color.WHITE);

                        smallViews.setInt(R.id.small_item_view, "setBackgroundColor", colors[0]);
                        smallViews.setInt(R.id.small_title, "setTextColor", Color.WHITE);
                        smallViews.setInt(R.id.small_artist, "setTextColor", Color.WHITE);
                    }
                }, new BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        widgetViews.setImageViewBitmap(R.id.artwork, bitmap);
                        smallViews.setImageViewBitmap(R.id.small_artwork, bitmap);
                        // The fixed id 1127 replaces the previous notification instead of stacking
                        // a new one.
                        NotificationManagerCompat.from(service).notify(1127, builder.build());
                    }

                    @Override
                    public void onBitmapFallback(Bitmap bitmap) {
                        // The fallback bitmap is shown and posted exactly as a loaded one.
                        widgetViews.setImageViewBitmap(R.id.artwork, bitmap);
                        smallViews.setImageViewBitmap(R.id.small_artwork, bitmap);
                        NotificationManagerCompat.from(service).notify(1127, builder.build());
                    }
                });
            }
        });

        // When this is called on the main thread, the posted runnable runs only after this method
        // returns, so the button intents set here are already in place when the notification is
        // built.
        attachActionIntents(widgetViews, smallViews, service);


    }


    /**
     * All four PendingIntents share request code 0 but differ by action, so each stays distinct;
     * flags 0 reuses an existing match unchanged.
     */
    private static void attachActionIntents(RemoteViews widgetViews, RemoteViews smallViews, MusicService service) {
        PendingIntent toggle = PendingIntent.getService(service, 0,
                new Intent(service, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_TOGGLE"), 0);
        PendingIntent next = PendingIntent.getService(service, 0,
                new Intent(service, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_NEXT"), 0);
        PendingIntent prev = PendingIntent.getService(service, 0,
                new Intent(service, MusicService.class).setAction("com.gl.musicplayer.mp3player.ACTION_PREVIOUS"), 0);
        PendingIntent favorite = PendingIntent.getService(service, 0,
                new Intent(service, MusicService.class).setAction("com.gl.musicplayer.mp3player.widget_fav"), 0);

        widgetViews.setOnClickPendingIntent(R.id.toggle, toggle);
        widgetViews.setOnClickPendingIntent(R.id.next, next);
        widgetViews.setOnClickPendingIntent(R.id.prev, prev);
        // The favourite button is wired only on the expanded layout; the collapsed one has toggle,
        // next and previous.
        widgetViews.setOnClickPendingIntent(R.id.action_favorite, favorite);

        smallViews.setOnClickPendingIntent(R.id.small_toggle, toggle);
        smallViews.setOnClickPendingIntent(R.id.small_next, next);
        smallViews.setOnClickPendingIntent(R.id.small_prev, prev);
    }
}
