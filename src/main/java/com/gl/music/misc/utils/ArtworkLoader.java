/*
 * Resolves an album to an artwork source in findArtwork, then either loads it into an ImageView or
 * hands the bitmap to callbacks. findArtwork reads the album's media-store row first, then the
 * file ArtworkCache saves under the album's name. If neither exists, it records the album in the
 * DownloadAlbum list once and returns null. Both loaders decode through Glide with memory and disk
 * caching turned off, so each call decodes afresh, and they take the palette from the decoded or
 * fallback bitmap.
 */
package com.gl.music.misc.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.data.artwork.ArtworkCache;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.model.Song;
import com.gl.musicplayer.mp3player.R;

/**
 * Loads an album's artwork: the media store's album art for its id, else the copy downloaded for
 * its name, else the fallback image. Albums and artists shown without art are put in the
 * "DownloadAlbum" list.
 * Every load hands the artwork's palette to the PaletteCallback.
 */
public class ArtworkLoader {

    /**
     * Each album's art is this URI with the album id appended, for example .../albumart/42.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public static void load(Context context, int width, int height, String album, long albumId,
                            final PaletteCallback paletteCallback, ImageView view) {
        Uri source = findArtwork(context, album, albumId);
        // With no source, the fallback drawable is shown at once and its palette is computed here
        // on the calling thread.
        if (source == null) {
            view.setImageResource(R.drawable.ic_album_fallback);
            final Palette palette = Palette.from(fallbackBitmap(context)).generate();
            // Handed over later, as the image path does, so the caller's own colours come first.
            view.post(new Runnable() {
                @Override
                public void run() {
                    paletteCallback.onPaletteReady(palette);
                }
            });
            return;
        }
        // override sizes the decode to width by height; on a failed load, error() shows the
        // fallback drawable.
        Glide.with(context).load(source).asBitmap().override(width, height).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.ic_album_fallback)
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        super.onResourceReady(bitmap, animation);
                        // The bitmap is shown first, then its palette is generated synchronously
                        // here.
                        paletteCallback.onPaletteReady(Palette.from(bitmap).generate());
                    }
                });
    }

    public static void loadAlbumArtwork(Context context, int width, int height, String album, long albumId,
                                        PaletteCallback paletteCallback, ImageView view) {
        load(context, width, height, album, albumId, paletteCallback, view);
    }

    /**
     * Hands the artwork to bitmapCallback, or the fallback bitmap when there is none; the palette
     * comes first.
     */
    public static void loadArtwork(final Context context, int width, int height, String album, long albumId,
                                   final PaletteCallback paletteCallback, final BitmapCallback bitmapCallback) {
        Uri source = findArtwork(context, album, albumId);
        if (source == null) {
            // The fallback path calls both callbacks before returning, with no Glide request.
            Bitmap fallback = fallbackBitmap(context);
            paletteCallback.onPaletteReady(Palette.from(fallback).generate());
            bitmapCallback.onBitmapFallback(fallback);
            return;
        }
        Glide.with(context).load(source).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        paletteCallback.onPaletteReady(Palette.from(bitmap).generate());
                        bitmapCallback.onBitmapLoaded(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                        // A failed decode is treated like missing artwork, so bitmapCallback still
                        // receives the fallback.
                        Bitmap fallback = fallbackBitmap(context);
                        paletteCallback.onPaletteReady(Palette.from(fallback).generate());
                        bitmapCallback.onBitmapFallback(fallback);
                    }
                });
    }

    /**
     * A mutable ARGB_8888 copy scaled to the given width, keeping the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // A null or zero-width bitmap returns null, which also avoids dividing by zero below.
        if (bitmap == null || bitmap.getWidth() == 0) {
            return null;
        }
        // Example: 400x300 to width 200 gives 300*200/400 = 150; 1000x1 to width 100 gives 0,
        // which is raised to 1.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static Bitmap fallbackBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_fallback);
    }

    private static Uri findArtwork(Context context, String album, long albumId) {
        String artist = null;
        // The album row gives ALBUM_ART, where a non-null value means the media store has art, and
        // ARTIST for the download list.
        Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId),
                new String[]{MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ARTIST}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getString(0) != null) {
                    cursor.close();
                    // The cursor is closed here because this return skips the close below.
                    return ContentUris.withAppendedId(ALBUM_ART, albumId);
                }
                artist = cursor.getString(1);
            }
            cursor.close();
        }
        // Without an album name there is no cached file to look for and nothing to list.
        if (TextUtils.isEmpty(album)) {
            return null;
        }
        if (ArtworkCache.getArtworkFile(context, album).exists()) {
            return Uri.fromFile(ArtworkCache.getArtworkFile(context, album));
        }
        // Artists have no album id: each is listed under a negative id made from its name.
        long listed = albumId != 0 ? albumId : -1 - (album.hashCode() & 0x7fffffffL);
        Song missing = new Song();
        missing.setId(listed);
        missing.setAlbumId(albumId);
        missing.setAlbum(album);
        missing.setArtist(artist);
        FavoritesDatabase downloads = new FavoritesDatabase(context, "DownloadAlbum", true);
        // Checked first because a unique addSong of an id already listed would move it to the
        // newest place on every view.
        if (!downloads.hasSong(listed)) {
            downloads.addSong(missing);
        }
        downloads.close();
        return null;
    }
}
