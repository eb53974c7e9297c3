/*
 * Builds an intro page by inflating a layout, colouring its background and filling its title and
 * text views. Subclasses supply the three resources through the abstract getters. The layout can
 * be swapped by overriding getLayoutId.
 */
package com.gl.music.ui.fragments.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gl.musicplayer.mp3player.R;

/**
 * One plain intro page: a title and a text on the page's colour.
 */
public abstract class IntroSlide extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Whatever layout is returned here must contain TextViews with the ids intro_title and
        // intro_text, because both are cast and filled below.
        View view = inflater.inflate(getLayoutId(), container, false);
        // getColorId returns a colour resource id, which ContextCompat resolves to the actual
        // colour.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), getColorId()));
        ((TextView) view.findViewById(R.id.intro_title)).setText(getTitleId());
        ((TextView) view.findViewById(R.id.intro_text)).setText(getTextId());
        return view;
    }

    protected int getLayoutId() {
        return R.layout.intro_slide;
    }

    protected abstract int getTitleId();

    protected abstract int getTextId();

    protected abstract int getColorId();
}
