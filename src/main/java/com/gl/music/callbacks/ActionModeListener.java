package com.gl.music.callbacks;

import android.support.v4.app.Fragment;

/**
 * The multi-select action mode's way back to the list that started it.
 */
public interface ActionModeListener {
    void onActionModeFinished();

    Fragment getFragment();

    void reloadSongs();
}
