// Stand-in for the device's media store: a content provider on authority "media" backed by SQLite.
package com.gl.music.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int ARTIST_ALBUMS = 7;
    private static final int PLAYLISTS = 8;
    private static final int PLAYLIST_ID = 9;
    private static final int MEMBERS = 10;
    private static final int MEMBER_ID = 11;
    private static final int ALBUMART = 12;
    private static final int ALBUMART_ID = 13;

    private static final String ID = BaseColumns._ID;
    private static final String DATA = MediaStore.MediaColumns.DATA;
    private static final String TITLE = MediaStore.MediaColumns.TITLE;
    private static final String TITLE_KEY = MediaStore.Audio.AudioColumns.TITLE_KEY;
    private static final String ARTIST = MediaStore.Audio.AudioColumns.ARTIST;
    private static final String ARTIST_ID_COL = MediaStore.Audio.AudioColumns.ARTIST_ID;
    private static final String ARTIST_KEY = MediaStore.Audio.AudioColumns.ARTIST_KEY;
    private static final String ALBUM = MediaStore.Audio.AudioColumns.ALBUM;
    private static final String ALBUM_ID_COL = MediaStore.Audio.AudioColumns.ALBUM_ID;
    private static final String ALBUM_KEY = MediaStore.Audio.AudioColumns.ALBUM_KEY;
    private static final String DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED;
    private static final String DATE_MODIFIED = MediaStore.MediaColumns.DATE_MODIFIED;
    private static final String IS_MUSIC = MediaStore.Audio.AudioColumns.IS_MUSIC;
    private static final String NAME = MediaStore.Audio.PlaylistsColumns.NAME;
    private static final String AUDIO_ID_COL = MediaStore.Audio.Playlists.Members.AUDIO_ID;
    private static final String PLAYLIST_ID_COL = MediaStore.Audio.Playlists.Members.PLAYLIST_ID;
    private static final String PLAY_ORDER = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

    private static final String T_AUDIO = "audio";
    private static final String T_ARTISTS = "artists";
    private static final String T_ALBUMS = "albums";
    private static final String T_PLAYLISTS = "playlists";
    private static final String T_MEMBERS = "members";
    private static final String T_ALBUMART = "albumart";
    private static final String V_ALBUMS = "album_view";
    private static final String V_ARTISTS = "artist_view";
    private static final String V_MEMBERS = "member_view";

    /**
     * Only the external volume's audio media, album, artist, playlist, member and album art paths
     * are matched. Any other media store URI, such as the internal volume, images, video or
     * genres, falls to NO_MATCH. For those, query, insert, update and delete throw
     * IllegalArgumentException and openFile throws FileNotFoundException, whereas the real media
     * store serves them.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/artists/#/albums", ARTIST_ALBUMS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI(AUTHORITY, "external/audio/playlists/#/members/#", MEMBER_ID);
        MATCHER.addURI(AUTHORITY, "external/audio/albumart", ALBUMART);
        MATCHER.addURI(AUTHORITY, "external/audio/albumart/#", ALBUMART_ID);
    }

    private DbHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports no MIME type here, whereas the real media store returns directory and
        // item types for its audio URIs.
        return null;
    }

    /**
     * No check of the caller's storage access is made here, unlike the real media store, which
     * enforces it on its audio tables.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        String idColumn = null;
        String idValue = null;
        switch (match(uri)) {
            case AUDIO:
                table = T_AUDIO;
                break;
            case AUDIO_ID:
                table = T_AUDIO;
                idColumn = ID;
                idValue = uri.getLastPathSegment();
                break;
            case ALBUMS:
                table = V_ALBUMS;
                break;
            case ALBUM_ID:
                table = V_ALBUMS;
                idColumn = ID;
                idValue = uri.getLastPathSegment();
                break;
            case ARTISTS:
                table = V_ARTISTS;
                break;
            case ARTIST_ID:
                table = V_ARTISTS;
                idColumn = ID;
                idValue = uri.getLastPathSegment();
                break;
            case ARTIST_ALBUMS:
                table = V_ALBUMS;
                idColumn = ARTIST_ID_COL;
                idValue = uri.getPathSegments().get(3);
                break;
            case PLAYLISTS:
                table = T_PLAYLISTS;
                break;
            case PLAYLIST_ID:
                table = T_PLAYLISTS;
                idColumn = ID;
                idValue = uri.getLastPathSegment();
                break;
            case MEMBERS:
                table = V_MEMBERS;
                idColumn = PLAYLIST_ID_COL;
                idValue = uri.getPathSegments().get(3);
                break;
            case MEMBER_ID:
                table = V_MEMBERS;
                idColumn = PLAYLIST_ID_COL;
                idValue = uri.getPathSegments().get(3);
                selection = and(ID + " = " + Long.parseLong(uri.getLastPathSegment()), selection);
                break;
            case ALBUMART:
                table = T_ALBUMART;
                break;
            case ALBUMART_ID:
                table = T_ALBUMART;
                idColumn = ALBUM_ID_COL;
                idValue = uri.getLastPathSegment();
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (idColumn != null) {
            selection = and(idColumn + " = ?", selection);
            selectionArgs = prepend(idValue, selectionArgs);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long now = System.currentTimeMillis() / 1000;
        Uri result;
        switch (match(uri)) {
            case AUDIO: {
                if (!v.containsKey(DATE_ADDED)) {
                    v.put(DATE_ADDED, now);
                }
                if (!v.containsKey(DATE_MODIFIED)) {
                    v.put(DATE_MODIFIED, now);
                }
                if (!v.containsKey(IS_MUSIC)) {
                    v.put(IS_MUSIC, 1);
                }
                fillKeysAndIds(db, v, v.getAsString(ARTIST), v.getAsString(ALBUM), true, true);
                long id = db.insert(T_AUDIO, null, v);
                if (id < 0) {
                    return null;
                }
                result = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                break;
            }
            case PLAYLISTS: {
                if (!v.containsKey(DATE_ADDED)) {
                    v.put(DATE_ADDED, now);
                }
                if (!v.containsKey(DATE_MODIFIED)) {
                    v.put(DATE_MODIFIED, now);
                }
                long id = db.insert(T_PLAYLISTS, null, v);
                if (id < 0) {
                    return null;
                }
                result = ContentUris.withAppendedId(playlistsUri(), id);
                break;
            }
            case MEMBERS: {
                String playlistId = uri.getPathSegments().get(3);
                v.put(PLAYLIST_ID_COL, Long.parseLong(playlistId));
                if (!v.containsKey(PLAY_ORDER) || v.get(PLAY_ORDER) == null) {
                    v.put(PLAY_ORDER, longQuery(db, "SELECT COALESCE(MAX(" + PLAY_ORDER + "), -1) + 1 FROM "
                            + T_MEMBERS + " WHERE " + PLAYLIST_ID_COL + " = ?", playlistId));
                }
                long id = db.insert(T_MEMBERS, null, v);
                if (id < 0) {
                    return null;
                }
                result = ContentUris.withAppendedId(uri, id);
                break;
            }
            case ALBUMART: {
                if (v.getAsLong(ALBUM_ID_COL) == null) {
                    return null;
                }
                long id = db.insertWithOnConflict(T_ALBUMART, null, v, SQLiteDatabase.CONFLICT_REPLACE);
                if (id < 0) {
                    return null;
                }
                result = ContentUris.withAppendedId(albumArtUri(), v.getAsLong(ALBUM_ID_COL));
                break;
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChanged(uri);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        if (v.size() == 0) {
            return 0;
        }
        int count;
        switch (match(uri)) {
            case AUDIO_ID:
                selection = and(ID + " = ?", selection);
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                // fall through
            case AUDIO:
                count = updateAudio(db, v, selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                selection = and(ID + " = ?", selection);
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                // fall through
            case PLAYLISTS:
                if (!v.containsKey(DATE_MODIFIED)) {
                    v.put(DATE_MODIFIED, System.currentTimeMillis() / 1000);
                }
                count = db.update(T_PLAYLISTS, v, selection, selectionArgs);
                break;
            case MEMBER_ID:
                selection = and(ID + " = " + Long.parseLong(uri.getLastPathSegment()), selection);
                // fall through
            case MEMBERS:
                v.remove(PLAYLIST_ID_COL);
                selection = and(PLAYLIST_ID_COL + " = ?", selection);
                selectionArgs = prepend(uri.getPathSegments().get(3), selectionArgs);
                count = db.update(T_MEMBERS, v, selection, selectionArgs);
                break;
            case ALBUMART_ID:
                selection = and(ALBUM_ID_COL + " = ?", selection);
                selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                // fall through
            case ALBUMART:
                count = db.update(T_ALBUMART, v, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (count > 0) {
            notifyChanged(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            switch (match(uri)) {
                case AUDIO_ID:
                    selection = and(ID + " = ?", selection);
                    selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                    // fall through
                case AUDIO:
                    db.delete(T_MEMBERS, AUDIO_ID_COL + " IN (SELECT " + ID + " FROM " + T_AUDIO
                            + (selection != null ? " WHERE " + selection : "") + ")", selectionArgs);
                    count = db.delete(T_AUDIO, selection, selectionArgs);
                    break;
                case PLAYLIST_ID:
                    selection = and(ID + " = ?", selection);
                    selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                    // fall through
                case PLAYLISTS:
                    db.delete(T_MEMBERS, PLAYLIST_ID_COL + " IN (SELECT " + ID + " FROM " + T_PLAYLISTS
                            + (selection != null ? " WHERE " + selection : "") + ")", selectionArgs);
                    count = db.delete(T_PLAYLISTS, selection, selectionArgs);
                    break;
                case MEMBER_ID:
                    selection = and(ID + " = " + Long.parseLong(uri.getLastPathSegment()), selection);
                    // fall through
                case MEMBERS:
                    selection = and(PLAYLIST_ID_COL + " = ?", selection);
                    selectionArgs = prepend(uri.getPathSegments().get(3), selectionArgs);
                    count = db.delete(T_MEMBERS, selection, selectionArgs);
                    break;
                case ALBUMART_ID:
                    selection = and(ALBUM_ID_COL + " = ?", selection);
                    selectionArgs = prepend(uri.getLastPathSegment(), selectionArgs);
                    // fall through
                case ALBUMART:
                    count = db.delete(T_ALBUMART, selection, selectionArgs);
                    break;
                default:
                    throw new IllegalArgumentException("Cannot delete from " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChanged(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        switch (match(uri)) {
            case ALBUMART_ID:
                path = stringQuery(helper.getReadableDatabase(), "SELECT " + DATA + " FROM " + T_ALBUMART
                        + " WHERE " + ALBUM_ID_COL + " = ?", uri.getLastPathSegment());
                break;
            case AUDIO_ID:
                path = stringQuery(helper.getReadableDatabase(), "SELECT " + DATA + " FROM " + T_AUDIO
                        + " WHERE " + ID + " = ?", uri.getLastPathSegment());
                break;
            default:
                throw new FileNotFoundException("No file for " + uri);
        }
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Missing file " + path + " for " + uri);
        }
        // The mode argument is ignored and the file is always opened read-only, whereas the real
        // media store can also open files for writing when asked and permitted.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Updates audio rows; a changed title, artist or album also refreshes its key and ids. */
    private int updateAudio(SQLiteDatabase db, ContentValues v, String selection, String[] selectionArgs) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(T_AUDIO, new String[]{ID}, selection, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        db.beginTransaction();
        try {
            for (Long id : ids) {
                String[] idArg = new String[]{String.valueOf(id)};
                ContentValues row = new ContentValues(v);
                if (v.containsKey(ARTIST) || v.containsKey(ALBUM)) {
                    Cursor old = db.query(T_AUDIO, new String[]{ARTIST, ALBUM}, ID + " = ?", idArg,
                            null, null, null);
                    try {
                        if (old.moveToFirst()) {
                            String artist = v.containsKey(ARTIST) ? v.getAsString(ARTIST) : old.getString(0);
                            String album = v.containsKey(ALBUM) ? v.getAsString(ALBUM) : old.getString(1);
                            fillKeysAndIds(db, row, artist, album, v.containsKey(ARTIST), true);
                        }
                    } finally {
                        old.close();
                    }
                } else {
                    fillKeysAndIds(db, row, null, null, false, false);
                }
                db.update(T_AUDIO, row, ID + " = ?", idArg);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return ids.size();
    }

    /**
     * Fills title_key/artist_key/album_key (lower case) for the names present in v, and, when
     * absent and wanted, artist_id (one per artist name) and album_id (one per album and artist).
     */
    private void fillKeysAndIds(SQLiteDatabase db, ContentValues v, String artist, String album,
                                boolean wantArtistId, boolean wantAlbumId) {
        if (v.containsKey(TITLE) && !v.containsKey(TITLE_KEY)) {
            // Keys here are only the lower-cased names. The real store's keys come from
            // MediaStore.Audio.keyFor, which also drops leading articles such as "the" and most
            // punctuation, so sorting by a key here orders plain lowercase text.
            v.put(TITLE_KEY, lower(v.getAsString(TITLE)));
        }
        if (v.containsKey(ARTIST) && !v.containsKey(ARTIST_KEY)) {
            v.put(ARTIST_KEY, lower(v.getAsString(ARTIST)));
        }
        if (v.containsKey(ALBUM) && !v.containsKey(ALBUM_KEY)) {
            v.put(ALBUM_KEY, lower(v.getAsString(ALBUM)));
        }
        if (wantArtistId && !v.containsKey(ARTIST_ID_COL)) {
            List<String> args = new ArrayList<String>();
            Long id = findId(db, "SELECT " + ID + " FROM " + T_ARTISTS + " WHERE " + is(ARTIST, artist, args),
                    args.toArray(new String[0]));
            if (id == null) {
                ContentValues a = new ContentValues();
                a.put(ARTIST, artist);
                id = db.insert(T_ARTISTS, null, a);
            }
            v.put(ARTIST_ID_COL, id);
        }
        if (wantAlbumId && !v.containsKey(ALBUM_ID_COL)) {
            List<String> args = new ArrayList<String>();
            String where = is(ALBUM, album, args) + " AND " + is(ARTIST, artist, args);
            Long id = findId(db, "SELECT " + ID + " FROM " + T_ALBUMS + " WHERE " + where,
                    args.toArray(new String[0]));
            if (id == null) {
                ContentValues a = new ContentValues();
                a.put(ALBUM, album);
                a.put(ARTIST, artist);
                id = db.insert(T_ALBUMS, null, a);
            }
            v.put(ALBUM_ID_COL, id);
        }
    }

    private void notifyChanged(Uri uri) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        context.getContentResolver().notifyChange(uri, null);
        int code = match(uri);
        if (code == AUDIO || code == AUDIO_ID || code == ALBUMART || code == ALBUMART_ID) {
            // The album and artist views are computed from these tables.
            context.getContentResolver().notifyChange(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null);
            context.getContentResolver().notifyChange(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null);
        }
    }

    private static int match(Uri uri) {
        return MATCHER.match(uri);
    }

    private static Uri playlistsUri() {
        return Uri.parse("content://" + AUTHORITY + "/external/audio/playlists");
    }

    private static Uri albumArtUri() {
        return Uri.parse("content://" + AUTHORITY + "/external/audio/albumart");
    }

    private static String and(String first, String selection) {
        if (selection == null || selection.trim().length() == 0) {
            return first;
        }
        return first + " AND (" + selection + ")";
    }

    private static String[] prepend(String first, String[] args) {
        int n = args == null ? 0 : args.length;
        String[] out = new String[n + 1];
        out[0] = first;
        for (int i = 0; i < n; i++) {
            out[i + 1] = args[i];
        }
        return out;
    }

    /** "column = ?" (adding value to args), or "column IS NULL" for a null value. */
    private static String is(String column, String value, List<String> args) {
        if (value == null) {
            return column + " IS NULL";
        }
        args.add(value);
        return column + " = ?";
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static Long findId(SQLiteDatabase db, String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : null;
        } finally {
            c.close();
        }
    }

    private static long longQuery(SQLiteDatabase db, String sql, String arg) {
        Cursor c = db.rawQuery(sql, new String[]{arg});
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static String stringQuery(SQLiteDatabase db, String sql, String arg) {
        Cursor c = db.rawQuery(sql, new String[]{arg});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "mediastore.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + T_AUDIO + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + DATA + " TEXT, "
                    + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                    + TITLE + " TEXT, "
                    + TITLE_KEY + " TEXT, "
                    + ARTIST + " TEXT, "
                    + ARTIST_ID_COL + " INTEGER, "
                    + ARTIST_KEY + " TEXT, "
                    + ALBUM + " TEXT, "
                    + ALBUM_ID_COL + " INTEGER, "
                    + ALBUM_KEY + " TEXT, "
                    + MediaStore.Audio.AudioColumns.TRACK + " INTEGER, "
                    + MediaStore.Audio.AudioColumns.YEAR + " INTEGER, "
                    + MediaStore.MediaColumns.DURATION + " INTEGER, "
                    + DATE_ADDED + " INTEGER, "
                    + DATE_MODIFIED + " INTEGER, "
                    + IS_MUSIC + " INTEGER, "
                    + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                    + MediaStore.MediaColumns.SIZE + " INTEGER)");
            db.execSQL("CREATE TABLE " + T_ARTISTS + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ARTIST + " TEXT)");
            db.execSQL("CREATE TABLE " + T_ALBUMS + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ALBUM + " TEXT, "
                    + ARTIST + " TEXT)");
            db.execSQL("CREATE TABLE " + T_PLAYLISTS + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NAME + " TEXT, "
                    + DATA + " TEXT, "
                    + DATE_ADDED + " INTEGER, "
                    + DATE_MODIFIED + " INTEGER)");
            db.execSQL("CREATE TABLE " + T_MEMBERS + " ("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PLAYLIST_ID_COL + " INTEGER, "
                    + AUDIO_ID_COL + " INTEGER, "
                    + PLAY_ORDER + " INTEGER)");
            db.execSQL("CREATE TABLE " + T_ALBUMART + " ("
                    + ALBUM_ID_COL + " INTEGER PRIMARY KEY, "
                    + DATA + " TEXT)");
            db.execSQL("CREATE VIEW " + V_ALBUMS + " AS SELECT "
                    + "a." + ALBUM_ID_COL + " AS " + ID + ", "
                    + "a." + ALBUM + " AS " + ALBUM + ", "
                    + "a." + ALBUM_KEY + " AS " + ALBUM_KEY + ", "
                    + "a." + ARTIST + " AS " + ARTIST + ", "
                    + "a." + ARTIST_ID_COL + " AS " + ARTIST_ID_COL + ", "
                    + "COUNT(*) AS " + MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS + ", "
                    + "COUNT(*) AS number_of_songs, "
                    + "MIN(a." + MediaStore.Audio.AudioColumns.YEAR + ") AS "
                    + MediaStore.Audio.AlbumColumns.FIRST_YEAR + ", "
                    + "MAX(a." + MediaStore.Audio.AudioColumns.YEAR + ") AS "
                    + MediaStore.Audio.AlbumColumns.LAST_YEAR + ", "
                    + "art." + DATA + " AS " + MediaStore.Audio.AlbumColumns.ALBUM_ART
                    + " FROM " + T_AUDIO + " a LEFT JOIN " + T_ALBUMART + " art ON art." + ALBUM_ID_COL
                    + " = a." + ALBUM_ID_COL + " GROUP BY a." + ALBUM_ID_COL);
            db.execSQL("CREATE VIEW " + V_ARTISTS + " AS SELECT "
                    + ARTIST_ID_COL + " AS " + ID + ", "
                    + "MAX(" + ARTIST + ") AS " + ARTIST + ", "
                    + "MAX(" + ARTIST_KEY + ") AS " + ARTIST_KEY + ", "
                    + "COUNT(DISTINCT " + ALBUM_ID_COL + ") AS "
                    + MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS + ", "
                    + "COUNT(*) AS " + MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS
                    + " FROM " + T_AUDIO + " GROUP BY " + ARTIST_ID_COL);
            db.execSQL("CREATE VIEW " + V_MEMBERS + " AS SELECT "
                    + "m." + ID + " AS " + ID + ", "
                    + "m." + AUDIO_ID_COL + " AS " + AUDIO_ID_COL + ", "
                    + "m." + PLAYLIST_ID_COL + " AS " + PLAYLIST_ID_COL + ", "
                    + "m." + PLAY_ORDER + " AS " + PLAY_ORDER + ", "
                    + "a." + TITLE + " AS " + TITLE + ", "
                    + "a." + TITLE_KEY + " AS " + TITLE_KEY + ", "
                    + "a." + ARTIST + " AS " + ARTIST + ", "
                    + "a." + ARTIST_ID_COL + " AS " + ARTIST_ID_COL + ", "
                    + "a." + ARTIST_KEY + " AS " + ARTIST_KEY + ", "
                    + "a." + ALBUM + " AS " + ALBUM + ", "
                    + "a." + ALBUM_ID_COL + " AS " + ALBUM_ID_COL + ", "
                    + "a." + ALBUM_KEY + " AS " + ALBUM_KEY + ", "
                    + "a." + MediaStore.Audio.AudioColumns.TRACK + " AS " + MediaStore.Audio.AudioColumns.TRACK + ", "
                    + "a." + DATA + " AS " + DATA + ", "
                    + "a." + MediaStore.MediaColumns.DISPLAY_NAME + " AS " + MediaStore.MediaColumns.DISPLAY_NAME + ", "
                    + "a." + MediaStore.MediaColumns.DURATION + " AS " + MediaStore.MediaColumns.DURATION + ", "
                    + "a." + MediaStore.Audio.AudioColumns.YEAR + " AS " + MediaStore.Audio.AudioColumns.YEAR + ", "
                    + "a." + IS_MUSIC + " AS " + IS_MUSIC + ", "
                    + "a." + MediaStore.MediaColumns.MIME_TYPE + " AS " + MediaStore.MediaColumns.MIME_TYPE + ", "
                    + "a." + DATE_ADDED + " AS " + DATE_ADDED + ", "
                    + "a." + DATE_MODIFIED + " AS " + DATE_MODIFIED
                    + " FROM " + T_MEMBERS + " m JOIN " + T_AUDIO + " a ON a." + ID + " = m." + AUDIO_ID_COL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
