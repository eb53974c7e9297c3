package com.gl.music.model;

import java.io.File;
import java.util.List;

/**
 * One entry of a folder listing: a directory or an audio file, with the number of indexed tracks
 * at or below it.
 */
public class SongFolder {
    private File folder;
    private int trackCount;
    private List<Song> songs;

    public File getFolder() {
        return folder;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }
}
