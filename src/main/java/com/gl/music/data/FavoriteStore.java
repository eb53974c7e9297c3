package com.gl.music.data;

import android.content.Context;

import com.gl.music.database.FavoritesDatabase;
import com.gl.music.model.Song;

/**
 * The favourite songs, kept in the "Favorites" database that FavoritesLoader lists.
 */
public class FavoriteStore {

    private final Context context;

    public FavoriteStore(Context context) {
        this.context = context;
    }

    public boolean isFavorite(long songId) {
        FavoritesDatabase database = new FavoritesDatabase(context, "Favorites", true);
        boolean favorite = database.hasSong(songId);
        database.close();
        return favorite;
    }

    public void add(Song song) {
        FavoritesDatabase database = new FavoritesDatabase(context, "Favorites", true);
        database.addSong(song);
        database.close();
    }

    /**
     * Adds the song when it is not a favourite and removes it when it is; returns the new state.
     */
    public boolean toggle(Song song) {
        FavoritesDatabase database = new FavoritesDatabase(context, "Favorites", true);
        boolean favorite = !database.hasSong(song.getId());
        if (favorite) {
            database.addSong(song);
        } else {
            database.removeSong(song.getId());
        }
        database.close();
        return favorite;
    }
}
