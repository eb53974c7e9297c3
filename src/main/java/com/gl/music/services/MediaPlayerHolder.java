/*
 * Lazily creates and hands out one shared MediaPlayer, constructed with the holder on the first
 * getInstance call; other classes read playback state from it.
 */
package com.gl.music.services;

import android.media.MediaPlayer;

public class MediaPlayerHolder {

  private static MediaPlayerHolder instance = null;

  private  MediaPlayer player;

  protected MediaPlayerHolder() {
    player = new MediaPlayer();
  }

  public static MediaPlayerHolder getInstance() {
    if (null == instance) {
      instance = new MediaPlayerHolder();
    }
    return instance;
  }

  public MediaPlayer getPlayer(){
    return player;
  }
}
