package com.gl.music.ui.fragments.playing;

import com.gl.musicplayer.mp3player.R;

/**
 * The diagonal layout: the artwork in a DiagonalLayout above the controls.
 */
public class LollipopPlayingFragment extends PlayingFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_playing_lollipop;
    }
}
