/*
 * Builds Material dialogs that create, rename, delete and fill MediaStore.Audio.Playlists rows
 * through the content resolver. Create and rename take a name from an input field, and delete asks
 * for confirmation first. The add dialog lists playlists from PlaylistLoader in a RecyclerView. It
 * reuses showCreateDialog and reloads its list when a playlist is created. addToPlaylist numbers
 * new members after the existing ones. Callbacks run only after the change has been sent, and
 * create runs its callback only when an id comes back.
 */
package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.callbacks.SimpleCallback;
import com.gl.music.loader.PlaylistLoader;
import com.gl.music.model.Song;
import com.gl.music.ui.adapter.PlaylistAdapter;
import com.gl.musicplayer.mp3player.R;

import java.util.List;

/**
 * Dialogs that create, rename, delete and fill the media store's playlists. Each change is
 * followed by the callback, so the caller can reload.
 */
public class PlaylistDialogs {

    public static void showCreateDialog(final Activity activity, final SimpleCallback callback) {
        new MaterialDialog.Builder(activity)
                .title(R.string.create_playlist)
                .input(activity.getString(R.string.playlist_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // A result of -1 means the name was blank or the insert returned no uri.
                        // In that case there is neither a success toast nor a callback.
                        if (createPlaylist(activity, input.toString()) != -1) {
                            Toast.makeText(activity, R.string.playlist_created, Toast.LENGTH_SHORT).show();
                            callback.onComplete();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    public static void showRenameDialog(final Activity activity, final SimpleCallback callback, final long playlistId) {
        new MaterialDialog.Builder(activity)
                .title(R.string.rename)
                .input(activity.getString(R.string.playlist_name), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // The name is trimmed here, so a name of spaces gets a toast and no update
                        // is sent.
                        String name = input.toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(activity, R.string.empty_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, name);
                        // Updates the row whose _ID is the given id. The callback runs whether or
                        // not a row matched.
                        activity.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
                        callback.onComplete();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    public static void showDeleteDialog(final Activity activity, final String name, final SimpleCallback callback) {
        new MaterialDialog.Builder(activity)
                .title(R.string.delete)
                .content(activity.getString(R.string.delete_playlist_confirm, name))
                .positiveText(R.string.delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Deletes by name rather than by id, so every playlist with exactly this
                        // name is removed.
                        activity.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name});
                        callback.onComplete();
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(DialogCallbackHolder.getInstance())
                .show();
    }

    /**
     * Lists the playlists on the playlist_picker layout; tapping one adds the songs to it, and the
     * create button makes a new playlist that then shows in the list.
     */
    public static void showAddToPlaylistDialog(final Activity activity, final List<Song> songs) {
        // The view is inflated with a null parent because the dialog hosts it as its custom view.
        View view = LayoutInflater.from(activity).inflate(R.layout.playlist_picker, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        final PlaylistAdapter adapter = new PlaylistAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        final PlaylistLoader loader = new PlaylistLoader(activity);
        // The sort order is read from settings once per dialog. The create button's reload reuses
        // the same loader and order.
        loader.setSortOrder(SettingsStore.peekInstance().getPlaylistSort());
        adapter.setItems(loader.loadPlaylists());
        // false stops the dialog from wrapping the view in a ScrollView, since the RecyclerView
        // scrolls by itself.
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .title(R.string.add_to_playlist)
                .customView(view, false)
                .negativeText(R.string.cancel)
                .show();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only clicks on the row's item_view add songs; other clickable views in the row
                // are ignored.
                if (v.getId() == R.id.item_view) {
                    // The songs are appended after the playlist's current members, and then the
                    // picker closes.
                    addToPlaylist(activity, adapter.getPlaylist(position).getId(), songs);
                    Toast.makeText(activity, R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.create_playlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the new playlist is created, the list reloads in place, so it appears while
                // the picker stays open.
                showCreateDialog(activity, new SimpleCallback() {
                    @Override
                    public void onComplete() {
                        adapter.setItems(loader.loadPlaylists());
                    }
                });
            }
        });
    }

    /**
     * Returns the new playlist's id, or -1 when the name is empty.
     */
    public static long createPlaylist(Context context, String name) {
        // Null, empty and all-space names are refused with a toast. Valid names are stored
        // trimmed, so "  Mix " is saved as "Mix".
        if (name == null || name.trim().isEmpty()) {
            Toast.makeText(context, R.string.empty_name, Toast.LENGTH_SHORT).show();
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name.trim());
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The id is parsed from the last path segment of the returned uri. A null uri, meaning a
        // refused insert, also gives -1.
        return uri != null ? ContentUris.parseId(uri) : -1;
    }

    /**
     * Appends the songs to the playlist, after its current members.
     */
    public static void addToPlaylist(Context context, long playlistId, List<Song> songs) {
        // This is the members table of this one playlist on the external volume. Both the count
        // query and the inserts use it.
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().query(members, new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        // PLAY_ORDER for new songs starts at the current member count: with 3 members, two added
        // songs get orders 3 and 4. A null cursor leaves it at 0.
        int order = 0;
        if (cursor != null) {
            order = cursor.getCount();
            cursor.close();
        }
        for (Song song : songs) {
            ContentValues values = new ContentValues();
            // One insert per song, in list order. A song listed twice is added twice, with
            // consecutive orders.
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getId());
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            context.getContentResolver().insert(members, values);
        }
    }
}
