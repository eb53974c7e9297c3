package com.gl.music.callbacks;

import android.support.v7.graphics.Palette;

/**
 * Receives the palette of artwork once it has loaded.
 */
public interface PaletteCallback {
    void onPaletteReady(Palette palette);
}
