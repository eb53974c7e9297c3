/*
 * An intro page about the accent colour, using the dark theme's accent as background in
 * IntroSlide's layout.
 */
package com.gl.music.ui.fragments.intro;

import com.gl.musicplayer.mp3player.R;

public class IntroAccentSlide extends IntroSlide {

    @Override
    protected int getTitleId() {
        return R.string.intro_accent_title;
    }

    @Override
    protected int getTextId() {
        return R.string.intro_accent_text;
    }

    @Override
    protected int getColorId() {
        return R.color.colorAccentDarkTheme;
    }
}
