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
    private int limit;
    private String sortOrder = "_id DESC";

    @Override
    public Object loadInBackground() {
        return loadFavorites();
    }

    public FavoritesLoader(Context context, int limit) {
        this(context, "Favorites", limit);
    }

    /**
     * Reads another list kept in the same form, such as the recently played songs; a positive limit
     * caps the number of songs.
     */
    public FavoritesLoader(Context context, String name, int limit) {
        super(context);
        database = new FavoritesDatabase(context, name, true);
        this.limit = limit;
    }

    /**
     * The database is closed after each single read or clear.
     */
    public List<Song> loadFavorites() {
        List<Song> songs = database.getSongs(limit, sortOrder);
        database.close();
        return songs;
    }

    public void clearFavorites() {
        database.clear();
        database.close();
    }
}
