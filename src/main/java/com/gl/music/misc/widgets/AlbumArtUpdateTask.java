/*
 * Replaces a media-store album's cover in two stages: the background step deletes the album's
 * existing art row and prepares the new row's values, then the UI-thread step inserts that row. On
 * success it shows a toast, notifies observers of the art URI, requests a media scan of filePath
 * and calls the callback. albumArtUri and values are fields written in the background step and
 * read afterwards, so updateAlbumArt must run before showUpdateResult.
 */
package com.gl.music.misc.widgets;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gl.music.callbacks.AlbumArtCallback;
import com.gl.music.misc.utils.AppLogger;
import com.gl.musicplayer.mp3player.R;

import java.io.File;

public class AlbumArtUpdateTask extends AsyncTask {

    private long albumId;
    private Uri albumArtUri;
    private String dataPath, filePath;
    private ContentValues values;
    private Context context;
    private AlbumArtCallback callback;

    public AlbumArtUpdateTask(String dataPath, String filePath, Context context, long albumId, AlbumArtCallback callback){
        this.dataPath = dataPath;
        this.filePath = filePath;
        this.context = context;
        this.albumId = albumId;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return updateAlbumArt();
    }

    protected Void updateAlbumArt(Void ... params){
        // Kept in a field because showUpdateResult reuses it for the insert and the change
        // notification.
        albumArtUri = Uri.parse("content://media/external/audio/albumart");
        try {
            context.getContentResolver().delete(ContentUris.withAppendedId(albumArtUri, albumId), null, null);
            values = new ContentValues();
            values.put("album_id", albumId);
            // The new row points at dataPath; filePath is used only after the insert, for the scan
            // request.
            values.put("_data", dataPath);
        } catch (Throwable th) {
            // Errors are only logged; values then stays null and showUpdateResult reports failure
            // without inserting.
            AppLogger.logVerboseWithThrowable("playing", "error", th);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        showUpdateResult((Void)o);
    }

    protected void showUpdateResult(Void v){
        super.onPostExecute(v);
        // The insert runs even when filePath is null, but not after a failed delete; success needs a
        // non-null insert result and a filePath.
        if (values == null || context.getContentResolver().insert(albumArtUri, values) == null || filePath == null) {
            AppLogger.logVerbose("updateAlbumCover", "failed lol !!!");
        } else {
            File f = new File(filePath);
            Toast.makeText(context, context.getString(R.string.album_art_changed), Toast.LENGTH_SHORT).show();
            AppLogger.logVerbose("updateAlbumCover", "success hurray !!!");
            context.getContentResolver().notifyChange(albumArtUri, null);
            // The callback runs last, after the toast, change notification and scan request have
            // been issued.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
            callback.onAlbumArtUpdated();
        }
    }
}
