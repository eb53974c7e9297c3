package com.gl.music.model;

import java.io.File;
import java.util.List;

/**
 * One entry of a folder listing: a directory or an audio file, with the number of indexed tracks
 * at or below it as its position.
 */
public class SongFolder {
    private File folder;
    private int position;
    private List<Song> songs;

    public File getFolder() {
        return folder;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
