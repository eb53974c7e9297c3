/*
 * One no-argument hook for listeners told that album artwork was updated.
 */
package com.gl.music.callbacks;

public interface AlbumArtCallback {
    void onAlbumArtUpdated();
}
