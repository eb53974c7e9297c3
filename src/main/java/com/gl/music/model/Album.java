/*
 * Holds one album's media-store fields, filled through setters by whatever code loads albums.
 * Numeric fields stay 0 and strings stay null until they are set. Nothing here checks that
 * songCount or year lie in any range, so callers see whatever the loader stored.
 */
package com.gl.music.model;

public class Album {
    private long id;
    private String name;
    private String artist;
    private int songCount;
    private int year;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
