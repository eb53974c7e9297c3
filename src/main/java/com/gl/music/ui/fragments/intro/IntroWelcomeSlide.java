/*
 * Welcome page of the intro. It hands IntroSlide its title, text and colour resource ids and,
 * unlike the theme and widget pages, its own intro_welcome layout as well.
 */
package com.gl.music.ui.fragments.intro;

import com.gl.musicplayer.mp3player.R;

public class IntroWelcomeSlide extends IntroSlide {

    @Override
    protected int getLayoutId() {
        return R.layout.intro_welcome;
    }

    @Override
    protected int getTitleId() {
        return R.string.intro_welcome_title;
    }

    @Override
    protected int getTextId() {
        return R.string.intro_welcome_text;
    }

    @Override
    protected int getColorId() {
        return R.color.colorPrimaryDarkDarkTheme;
    }
}
