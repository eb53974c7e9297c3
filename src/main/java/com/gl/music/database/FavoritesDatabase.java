/*
 * Each named list opens its own SQLite file through SQLiteOpenHelper and holds one table, songs.
 * Its rows copy a Song's fields plus an autoincrement _id that orders them by insertion. Callers
 * open a helper for each operation and close it afterwards, as FavoriteStore and ArtworkLoader do.
 * Lookups and removals go by song_id, not by _id.
 */
package com.gl.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gl.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of songs kept in its own SQLite database, one database per name ("Favorites",
 * "DownloadAlbum", "RecentlyPlayed"). With unique set, adding a song that is already listed moves
 * it to the newest place instead of listing it twice.
 */
public class FavoritesDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "songs";
    private final boolean unique;

    public FavoritesDatabase(Context context, String name, boolean unique) {
        // Version 1 with no cursor factory; the file name is the list's name, so each list is a
        // separate database.
        super(context, name, null, 1);
        this.unique = unique;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS keeps it harmless if
        // the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, song_id INTEGER,"
                + " title TEXT, artist TEXT, album TEXT, album_id INTEGER, track INTEGER, path TEXT,"
                + " year TEXT, duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSong(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        if (unique) {
            // Deleting before inserting gives the song a fresh, larger _id, which is what puts it
            // at the newest place; without unique, repeats are stored as separate rows.
            db.delete(TABLE, "song_id = ?", new String[]{String.valueOf(song.getId())});
        }
        ContentValues values = new ContentValues();
        values.put("song_id", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album", song.getAlbum());
        values.put("album_id", song.getAlbumId());
        values.put("track", song.getTrackNumber());
        values.put("path", song.getPath());
        values.put("year", song.getYear());
        values.put("duration", song.getDuration());
        db.insert(TABLE, null, values);
    }

    public void removeSong(long songId) {
        getWritableDatabase().delete(TABLE, "song_id = ?", new String[]{String.valueOf(songId)});
    }

    public boolean hasSong(long songId) {
        // Only _id is read, since the answer is just whether any row matches.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id"}, "song_id = ?",
                new String[]{String.valueOf(songId)}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * A limit of 0 or less returns every song; a null sort order keeps the order they were added.
     */
    public List<Song> getSongs(int limit, String sortOrder) {
        List<Song> songs = new ArrayList<>();
        // The limit goes into SQL's LIMIT clause: getSongs(5, null) returns the first five rows
        // that were added.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, sortOrder,
                limit > 0 ? String.valueOf(limit) : null);
        while (cursor.moveToNext()) {
            Song song = new Song();
            // Columns are looked up by name because the query selects all columns, so their
            // positions are not fixed here.
            song.setId(cursor.getLong(cursor.getColumnIndex("song_id")));
            song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            song.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
            song.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
            song.setAlbumId(cursor.getLong(cursor.getColumnIndex("album_id")));
            song.setTrack(cursor.getInt(cursor.getColumnIndex("track")));
            song.setPath(cursor.getString(cursor.getColumnIndex("path")));
            song.setYear(cursor.getString(cursor.getColumnIndex("year")));
            song.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
