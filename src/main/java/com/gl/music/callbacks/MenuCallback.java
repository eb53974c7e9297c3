package com.gl.music.callbacks;

import android.support.v4.app.Fragment;

/**
 * Lets the song menu reload the list it was opened from.
 */
public interface MenuCallback {
    void reloadSongs();

    Fragment getFragment();
}
