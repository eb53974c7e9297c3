/*
 * loadInBackground runs loadAlbums on the loader's worker thread, and ResultCachingLoader keeps
 * the list it returns. An artist id of 0 selects every album; any other value uses that artist's
 * album URI. A null cursor from the provider yields an empty list.
 */
package com.gl.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the media store's albums, or one artist's albums when an artist id is given. Returns null
 * when storage permission is missing.
 */
public class AlbumLoader extends ResultCachingLoader {

    private final long artistId;
    private final String sortOrder;

    public AlbumLoader(Context context, long artistId, String sortOrder) {
        super(context);
        this.artistId = artistId;
        this.sortOrder = sortOrder;
    }

    @Override
    public Object loadInBackground() {
        // Returns the List<Album> as Object because the class extends the raw ResultCachingLoader
        // type.
        return loadAlbums();
    }

    public List<Album> loadAlbums() {
        // Checked on every load, so a permission granted later lets the next load succeed.
        if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // For example, artistId 12 lists only the albums of artist 12.
        Uri uri = artistId != 0 ? MediaStore.Audio.Artists.Albums.getContentUri("external", artistId)
                : MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        List<Album> albums = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{
                MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR}, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Album album = new Album();
                // Indices follow the projection order above: id, album, artist, song count, first
                // year.
                album.setId(cursor.getLong(0));
                album.setName(cursor.getString(1));
                album.setArtist(cursor.getString(2));
                album.setSongCount(cursor.getInt(3));
                album.setYear(cursor.getInt(4));
                albums.add(album);
            }
            cursor.close();
        }
        return albums;
    }
}
