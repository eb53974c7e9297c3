package com.gl.music.ui.fragments;

import android.view.View;

/**
 * Forwards a click on a header view, with that view, to PlaylistHeaderFragment.openList.
 */
final class PlaylistHeaderClickListener implements View.OnClickListener {

    private final PlaylistHeaderFragment owner;

    private PlaylistHeaderClickListener(final PlaylistHeaderFragment owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(PlaylistHeaderFragment owner) {
        return new PlaylistHeaderClickListener(owner);
    }

    @Override
    public void onClick(final View view) {
        this.owner.openList(view);
    }
}
