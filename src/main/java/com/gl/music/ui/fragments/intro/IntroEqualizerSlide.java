/*
 * An intro page about the equaliser, with its title, text and background colour resources drawn by
 * IntroSlide's layout.
 */
package com.gl.music.ui.fragments.intro;

import com.gl.musicplayer.mp3player.R;

public class IntroEqualizerSlide extends IntroSlide {

    @Override
    protected int getTitleId() {
        return R.string.intro_equalizer_title;
    }

    @Override
    protected int getTextId() {
        return R.string.intro_equalizer_text;
    }

    @Override
    protected int getColorId() {
        return R.color.pover_equaliser;
    }
}
