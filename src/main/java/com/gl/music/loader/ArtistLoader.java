/*
 * Loads every artist from the device's media index in the background, with its album and track
 * counts. The list is ordered by the sort clause set before loading. It returns null without
 * read-storage permission, an empty list when the query yields no cursor, and otherwise one Artist
 * per row.
 */
package com.gl.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.model.Artist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistLoader extends ResultCachingLoader {


    /**
     * Passed straight to the query; while unset it is null, which leaves the provider's default
     * order.
     */
    private String sortOrder;

    @Override
    public Object loadInBackground() {
        return loadArtists();
    }

    public ArtistLoader(Context context) {
        super(context);
    }

    public List<Artist> loadArtists() {
        List<Artist> artists = new ArrayList<>();
        if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getContext().getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    null,
                    null,
                    null,
                    sortOrder);
            // An empty cursor fails moveToFirst, so the loop is skipped and an empty list remains.
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                int nameColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                int albumNumberColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                int trackNumberColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                do {
                    long id = cursor.getLong(idColumn);
                    String name = cursor.getString(nameColumn);
                    int albumCount = cursor.getInt(albumNumberColumn);
                    int trackCount = cursor.getInt(trackNumberColumn);

                    artists.add(new Artist(id, name, albumCount, trackCount));
                } while (cursor.moveToNext());
            }
            // A null cursor gives an immutable empty list; a real cursor is closed whether or not
            // it held rows.
            if (cursor == null) {
                artists = Collections.emptyList();
            } else {
                cursor.close();
            }
        } else {
            // Permission not granted
            artists = null;
        }
        return artists;
    }

    /**
     * Must be called before the load runs, since loadInBackground reads this field.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
