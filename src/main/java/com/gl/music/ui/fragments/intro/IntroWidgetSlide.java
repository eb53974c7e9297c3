/*
 * Widget page of the intro. It hands its IntroSlide parent the title string, body text string and
 * colour resource ids for that page.
 */
package com.gl.music.ui.fragments.intro;

import com.gl.musicplayer.mp3player.R;

public class IntroWidgetSlide extends IntroSlide {

    @Override
    protected int getTitleId() {
        return R.string.intro_widget_title;
    }

    @Override
    protected int getTextId() {
        return R.string.intro_widget_text;
    }

    @Override
    protected int getColorId() {
        return R.color.widget_intro;
    }
}
