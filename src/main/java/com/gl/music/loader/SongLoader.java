/*
 * Queries the external audio table with the caller's selection, arguments and order, and turns
 * each row into a Song. loadInBackground calls loadSongs on the worker thread; SongListFragment
 * builds its loader 1 this way. A null selection queries every track, and a null cursor yields an
 * empty list.
 */
package com.gl.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the media store's tracks that match a selection, in the given sort order. Returns null
 * when storage permission is missing.
 */
public class SongLoader extends ResultCachingLoader {

    /**
     * This order fixes the indices loadSongs reads: a column that is added or moved must be
     * matched there.
     */
    private static final String[] COLUMNS = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.YEAR,
            MediaStore.Audio.Media.DURATION
    };

    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public SongLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    public Object loadInBackground() {
        // Typed Object because the raw ResultCachingLoader type is extended.
        return loadSongs();
    }

    public List<Song> loadSongs() {
        // Rechecked on each load; SongListFragment ignores the null result and keeps its list.
        if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<Song> songs = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setId(cursor.getLong(0));
                song.setTitle(cursor.getString(1));
                song.setArtist(cursor.getString(2));
                song.setAlbum(cursor.getString(3));
                song.setAlbumId(cursor.getLong(4));
                song.setTrack(cursor.getInt(5));
                // DATA holds the file path; YEAR is kept as text.
                song.setPath(cursor.getString(6));
                song.setYear(cursor.getString(7));
                // Duration from the media store is in milliseconds.
                song.setDuration(cursor.getLong(8));
                songs.add(song);
            }
            cursor.close();
        }
        return songs;
    }
}
