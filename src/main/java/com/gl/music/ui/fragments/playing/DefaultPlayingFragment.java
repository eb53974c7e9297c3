/*
 * Turns each new song's album artwork into a blurred background. onSongChanged loads a 300×300
 * bitmap, and blur writes the result into blurView, whether the artwork was found or the fallback
 * image was used.
 */
package com.gl.music.ui.fragments.playing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.widgets.BlurBitmapTask;
import com.gl.music.services.MusicService;
import com.gl.musicplayer.mp3player.R;

/**
 * The default now playing layout, with a blurred copy of the artwork behind the controls.
 */
public class DefaultPlayingFragment extends PlayingFragment {

    private ImageView blurView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playing_default;
    }

    @Override
    protected void initViews(View view) {
        blurView = (ImageView) view.findViewById(R.id.blur_background);
    }

    @Override
    protected void onSongChanged(MusicService service) {
        // The palette callback is left empty, since only the bitmap is used here. This load is
        // separate from the base class's 600×600 artwork load.
        ArtworkLoader.loadArtwork(getContext(), 300, 300, service.getAlbumName(), service.getAlbumId(), new PaletteCallback() {
            @Override
            public void onPaletteReady(Palette palette) {
            }
        }, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                blur(bitmap);
            }

            @Override
            public void onBitmapFallback(Bitmap bitmap) {
                blur(bitmap);
            }
        });
    }

    private void blur(Bitmap bitmap) {
        // The bitmap can arrive after the fragment has detached, when getContext returns null; the
        // blur is skipped in that case.
        if (getContext() != null) {
            // The task runs asynchronously and sets its result on blurView.
            new BlurBitmapTask(getContext(), 20, bitmap, blurView, Color.BLACK).execute();
        }
    }
}
