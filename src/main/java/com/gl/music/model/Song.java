/*
 * Holds one media-store track, filled through setters and read by the song filter, the menus and
 * the playlist code. Its id is the key for deletion and playlist membership. Title, artist and
 * album are what the search filter matches. The year is kept as a String here, while Album keeps
 * it as an int.
 */
package com.gl.music.model;

/**
 * One track of the media store. The track number is kept in one field that setTrack writes and
 * getTrackNumber reads.
 */
public class Song {
    /**
     * The media-store row id. deleteSongs appends it to the audio content uri, and addToPlaylist
     * stores it as AUDIO_ID.
     */
    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String path;
    private String year;
    private int track;
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getTrackNumber() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
