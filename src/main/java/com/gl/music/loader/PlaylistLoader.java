/*
 * loadInBackground runs loadPlaylists off the main thread, and the cached result comes back on
 * restart. Each playlist carries only its media-store id and name.
 */
package com.gl.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the media store's playlists in the order given by setSortOrder. Returns null when storage
 * permission is missing.
 */
public class PlaylistLoader extends ResultCachingLoader {

    /**
     * Null until setSortOrder is called, which leaves the order to the media store's default.
     */
    private String sortOrder;

    public PlaylistLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadPlaylists();
    }

    public List<Playlist> loadPlaylists() {
        if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Playlist playlist = new Playlist();
                playlist.setId(cursor.getLong(0));
                playlist.setName(cursor.getString(1));
                playlists.add(playlist);
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Read when a load runs, so a new order applies to the next query, not to a result already
     * cached.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
