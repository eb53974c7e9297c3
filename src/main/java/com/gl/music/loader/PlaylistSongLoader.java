/*
 * Loads the tracks of one media-index playlist in play order and builds a Song for each from its
 * id, title, artist, album, album id, track number and file path. It returns null for playlist id
 * 0 or without read-storage permission, and otherwise a list that is empty when the playlist has
 * no members.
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
import java.util.Collections;
import java.util.List;

public class PlaylistSongLoader extends ResultCachingLoader {

    /**
     * Playlist whose members are read; 0 is treated as no playlist, so loadSongs returns null.
     */
    private long playlistId;

    @Override
    public Object loadInBackground() {
        return loadSongs();
    }

    public PlaylistSongLoader(Context context, long id) {
        super(context);
        playlistId = id;
    }

    public List<Song> loadSongs() {
        List<Song> songs = new ArrayList<>();
        if (playlistId == 0) {
            songs = null;
        } else if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Queries the members table of this playlist on external storage, sorted by PLAY_ORDER
            // so the list follows the playlist's own order.
            Cursor cursor = getContext().getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    COLUMNS,
                    "",
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER);
            // A null or empty cursor skips the loop, so songs stays the empty list made above.
            if (cursor != null && cursor.moveToFirst()) {
                int idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                // If the audio id column is missing, the member row's own _ID is used instead.
                if (idColumn == -1) {
                    idColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID);
                }
                int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
                int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
                int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
                int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
                int trackColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TRACK);
                int pathColumn = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
                do {
                    long id = cursor.getLong(idColumn);
                    String title = cursor.getString(titleColumn);
                    String artist = cursor.getString(artistColumn);
                    String album = cursor.getString(albumColumn);
                    long albumId = cursor.getLong(albumIdColumn);
                    int trackNumber = cursor.getInt(trackColumn);
                    String path = cursor.getString(pathColumn);
                    // The Song is filled field by field; the artist id in the projection is not
                    // copied into it.
                    Song song = new Song();
                    song.setAlbum(album);
                    song.setPath(path);
                    song.setArtist(artist);
                    song.setId(id);
                    song.setAlbumId(albumId);
                    song.setTrack(trackNumber);
                    song.setTitle(title);
                    songs.add(song);
                } while (cursor.moveToNext());
            }
            if (cursor == null) {
                Collections.emptyList();
            } else {
                // The cursor is closed once the rows have been read.
                cursor.close();
            }
        } else {
            // Permission not granted
            songs = null;
        }
        return songs;
    }

    /**
     * Projection for the members query; the columns are looked up by name above, so their order
     * here does not matter.
     */
    private static final String[] COLUMNS = new String[]{
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.ALBUM,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.ARTIST_ID,
            MediaStore.Audio.Playlists.Members.TRACK,
            MediaStore.Audio.Playlists.Members.DATA
    };

}
