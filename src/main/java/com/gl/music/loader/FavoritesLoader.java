package com.gl.music.loader;

import android.content.Context;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.model.Song;

import java.util.List;

/**
 * Reads the "Favorites" database, newest _id first by default.
 */
public class FavoritesLoader extends ResultCachingLoader {

    private FavoritesDatabase database;
    private int playlistId;
    private String sortOrder = "_id DESC";

    @Override
    public Object loadInBackground() {
        return loadFavorites();
    }

    public FavoritesLoader(Context context, int id) {
        this(context, "Favorites", id);
    }

    /**
     * Reads another list kept in the same form, such as the recently played songs; a positive id
     * caps the number of songs.
     */
    public FavoritesLoader(Context context, String name, int id) {
        super(context);
        database = new FavoritesDatabase(context, name, true);
        playlistId = id;
    }

    /**
     * The database is closed after each single read or clear.
     */
    public List<Song> loadFavorites() {
        List<Song> songs = database.getSongs(playlistId, sortOrder);
        database.close();
        return songs;
    }

    public void clearFavorites() {
        database.clear();
        database.close();
    }
}
