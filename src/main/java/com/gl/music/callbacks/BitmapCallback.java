package com.gl.music.callbacks;

import android.graphics.Bitmap;

/**
 * Receives loaded artwork, or the fallback image when there is none.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFallback(Bitmap bitmap);
}
