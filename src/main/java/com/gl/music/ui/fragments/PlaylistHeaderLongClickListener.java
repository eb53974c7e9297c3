package com.gl.music.ui.fragments;

import android.view.View;

/**
 * Hands the clicked view to PlaylistHeaderFragment.playList. The constructor is private, so
 * create is the only way in.
 */
final class PlaylistHeaderLongClickListener implements View.OnClickListener {
    private final PlaylistHeaderFragment owner;

    private PlaylistHeaderLongClickListener(final PlaylistHeaderFragment owner) {
        this.owner = owner;
    }

   public static View.OnClickListener create(final PlaylistHeaderFragment owner) {
        return new PlaylistHeaderLongClickListener(owner);
    }

    @Override
    public void onClick(final View view) {
        this.owner.playList(view);
    }
}
