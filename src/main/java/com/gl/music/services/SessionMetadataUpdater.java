/*
 * Pushes the current playback state and song metadata to a media session, only for the
 * play-state-changed and meta-changed actions. The playback state is set at once. The metadata is
 * set only after the artwork load, posted to the main looper, hands back a bitmap, so title,
 * artist, album and duration arrive together with the cover.
 */
package com.gl.music.services;

import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.graphics.Palette;

import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.misc.utils.ArtworkLoader;

public class SessionMetadataUpdater {
    private static android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    public static void updateSession(final MediaSessionCompat session, final MusicService service, String action) {
        // A null service is ignored; action is dereferenced, so it must not be null.
        if (service == null) return;
        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        if (action.equals("com.gl.musicplayer.mp3player.PLAYSTATE_CHANGED") || action.equals("com.gl.musicplayer.mp3player.META_CHANGED")) {
            // Read from the shared player, so the state is always either playing or paused,
            // reported with the service position at normal speed 1.0.
            int state = MediaPlayerHolder.getInstance().getPlayer().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            // Advertises toggle, play, pause, next and previous as the transport actions the
            // session accepts.
            session.setPlaybackState(new PlaybackStateCompat.Builder().setState(
                    state,
                    service.getPosition(),
                    1.0f)
                    .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                            | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                    .build());

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, service.getTitle());
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, service.getDuration());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, service.getArtist());
            builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, service.getAlbumName());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArtworkLoader.loadArtwork(service, 300, 300, service.getAlbumName(), service.getAlbumId(), new PaletteCallback() {
                        // The palette is not used here.
                        @Override
                        public void onPaletteReady(Palette p) {
                        }
                    }, new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                            session.setMetadata(builder.build());
                        }

                        @Override
                        public void onBitmapFallback(Bitmap bitmap) {
                            // The fallback bitmap is stored as album art just like a loaded one.
                            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                            session.setMetadata(builder.build());
                        }
                    });
                }
            });

        }

    }
}
