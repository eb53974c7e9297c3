package com.gl.music;

import com.gl.musicplayer.mp3player.R;

/**
 * Styleable attribute sets read by the custom views.
 */
public final class ResourceIds {

    public static final class StyleableAttrs {
        /** Index 0 is the angle, 1 clip-top and 2 the direction flags. */
        public static final int[] DiagonalLayout = R.styleable.DiagonalLayout;
    }
}
