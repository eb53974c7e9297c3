/*
 * Holds colour helpers and song-action helpers. The colour helpers take colours from artwork
 * palettes or from the app theme engine's colours, and apply them to toolbars, the status bar,
 * floating buttons and text. Every theme-engine lookup here passes the key that getThemeKey
 * returns. Song actions start from a popup menu (showSongMenu) or from a multi-select action mode
 * (createActionModeCallback). From there they go to MainActivity playback, to PlaylistDialogs, to
 * FavoriteStore, or to the private deleteSongs, which removes media-store rows. After a deletion
 * the caller's reloadSongs runs so the list matches the store. Only filterSongs and showSongMenu
 * need an instance.
 */
package com.gl.music.misc.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.graphics.Palette;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.appthemeengine.Config;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.callbacks.ActionModeListener;
import com.gl.music.callbacks.MenuCallback;
import com.gl.music.callbacks.SelectionProvider;
import com.gl.music.data.FavoriteStore;
import com.gl.music.loader.SongLoader;
import com.gl.music.model.Song;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.adapter.SelectableSongAdapter;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Colours from artwork palettes and the theme, the song menu, the multi-select action mode, the
 * song search filter and small intent helpers.
 */
public class PaletteColors {

    private final Context context;

    public PaletteColors(Context context) {
        this.context = context;
    }

    /**
     * The ATE key of the current theme; dark wins over black, as in SettingsStore.applyTheme.
     */
    public static String getThemeKey(Context context) {
        // The result of peekInstance is dereferenced directly for each test, so SettingsStore must
        // already hold an instance when any colour lookup here runs.
        if (SettingsStore.peekInstance().isDarkTheme()) {
            return "dark_theme";
        } else if (SettingsStore.peekInstance().isBlackTheme()) {
            return "black_theme";
        }
        return "light_theme";
    }

    /**
     * colors[0] is a background taken from the palette (vibrant, else muted, else dominant swatch;
     * the theme's primary colour without one) and colors[1] a text colour readable on it.
     */
    public static int[] getColors(Context context, Palette palette) {
        // A null palette, or one with none of the three swatches, leaves swatch null, and the
        // background falls back to the theme's primary colour.
        Palette.Swatch swatch = null;
        if (palette != null) {
            swatch = palette.getVibrantSwatch();
            if (swatch == null) {
                swatch = palette.getMutedSwatch();
            }
            if (swatch == null) {
                swatch = palette.getDominantSwatch();
            }
        }
        int background = swatch != null ? swatch.getRgb() : Config.primaryColor(context, getThemeKey(context));
        return new int[]{background, getReadableTextColor(background)};
    }

    public static int getReadableTextColor(int background) {
        // Luminance is on a 0 to 1 scale, and only values above 0.5 get black text. Pure white
        // (1.0) gives black; mid grey #808080 (about 0.22) gives white.
        return ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static int withAlpha(int color, float alpha) {
        // Scales a 0 to 1 fraction to the 0 to 255 alpha byte with rounding, so 0.5f gives 128
        // (127.5 rounded up). The colour's RGB is kept. An alpha outside 0 to 1 gives a byte
        // outside 0 to 255, which setAlphaComponent rejects.
        return ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    public static void applyToolbarColor(Activity activity, int color, Toolbar toolbar) {
        toolbar.setBackgroundColor(color);
        // The title colour comes from the same luminance test, so it stays readable on whatever
        // colour the toolbar gets.
        toolbar.setTitleTextColor(getReadableTextColor(color));
        // The status bar colour can only be set from Lollipop on. There it is the toolbar colour
        // blended 20% toward black, a darker shade of the same hue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ColorUtils.blendARGB(color, Color.BLACK, 0.2f));
        }
    }

    public static void styleFab(FloatingActionButton fab) {
        // The accent colour is looked up for the current theme key, so the button follows theme
        // switches each time this is called.
        int accent = Config.accentColor(fab.getContext(), getThemeKey(fab.getContext()));
        fab.setBackgroundTintList(ColorStateList.valueOf(accent));
    }

    public static void applyBackground(Context context, View view, int color) {
        view.setBackgroundColor(color);
    }

    /**
     * A fade-in and a rise for a card that comes into view.
     */
    public static Animator[] getItemAnimators(View view) {
        // The rise starts a quarter of the view's height below its place, e.g. 40 px for a 160 px
        // card. A view that is not yet laid out has height 0 and only fades. The animators are
        // returned unstarted, for the caller to run.
        return new Animator[]{
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight() / 4f, 0f)
        };
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // At least one activity must match the intent with the default category. openPage uses
        // this check to avoid starting an intent that nothing can handle.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static void openPrivacyPolicy(Activity activity) {
        openPage(activity, activity.getString(R.string.privacy_policy_url));
    }

    public static void openTerms(Activity activity) {
        openPage(activity, activity.getString(R.string.terms_url));
    }

    private static void openPage(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no app can view the URL, nothing happens and the user sees no message.
        if (isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        }
    }

    /**
     * The indexed track at this path, or null when the media store has none.
     */
    public static Song loadSongFromPath(String sortOrder, Context context, String path) {
        // Filters the media store on an exact match of the DATA column. The path goes in as a
        // selection argument, not into the SQL text. A null or empty result gives null; with
        // several matches, the first in sortOrder wins.
        List<Song> songs = new SongLoader(context, MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, sortOrder).loadSongs();
        return songs == null || songs.isEmpty() ? null : songs.get(0);
    }

    /**
     * The button callback that DialogCallbackHolder hands on: it closes the dialog.
     */
    static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Songs whose title, artist or album contains the query, ignoring case; an empty query matches
     * every song.
     */
    public List<Song> filterSongs(List<Song> songs, String query) {
        // Always returns a new list and leaves the input unchanged; a null list gives an empty
        // result.
        List<Song> result = new ArrayList<>();
        if (songs == null) {
            return result;
        }
        // The query is lower-cased in the default locale and trimmed, so " Rock " finds titles
        // containing "rock". A null query becomes the empty needle.
        String needle = query == null ? "" : query.toLowerCase(Locale.getDefault()).trim();
        for (Song song : songs) {
            // An empty needle matches any song with at least one non-null field among title,
            // artist and album. A song whose three fields are all null never matches.
            if (contains(song.getTitle(), needle) || contains(song.getArtist(), needle) || contains(song.getAlbum(), needle)) {
                result.add(song);
            }
        }
        return result;
    }

    private static boolean contains(String text, String needle) {
        // Each field is lower-cased in the same locale as the needle, which makes the comparison
        // case-insensitive.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * The song menu: play next, add to favourites, add to a playlist and delete, after which the
     * callback reloads the list.
     */
    public void showSongMenu(boolean fromQueue, final MenuCallback callback, final MainActivity activity,
                             View anchor, final Context context, final Song song) {
        // The popup is anchored to the tapped view and uses the activity as its context, so it
        // opens next to the row.
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenuInflater().inflate(R.menu.song_menu, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_play_next:
                        activity.playNext(song);
                        return true;
                    case R.id.action_add_favorite:
                        new FavoriteStore(context).add(song);
                        Toast.makeText(context, R.string.added_to_favorites, Toast.LENGTH_SHORT).show();
                        return true;
                    case R.id.action_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, Collections.singletonList(song));
                        return true;
                    case R.id.action_delete:
                        // The deletion runs before reloadSongs, so the reload reads a media store
                        // that no longer has the song.
                        deleteSongs(context, Collections.singletonList(song));
                        callback.reloadSongs();
                        return true;
                    default:
                        // Unknown items return false, so the popup treats them as not handled.
                        return false;
                }
            }
        });
        menu.show();
    }

    /**
     * Acts on the songs selected in the provider's adapter: play them, add them to a playlist or
     * delete them (then reloadSongs). Ending the mode tells the listener, which clears the
     * selection.
     */
    public static ActionMode.Callback createActionModeCallback(final MainActivity activity, final Context context,
                                                               final ActionModeListener listener, boolean songs,
                                                               final SelectionProvider provider) {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the action mode start with this menu.
                mode.getMenuInflater().inflate(R.menu.action_mode, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed, since its
                // items never depend on the selection.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The selection is read when the action is tapped, from the provider's current
                // adapter. Positions with no item are skipped, so no null song reaches the
                // actions.
                SelectableSongAdapter adapter = provider.getAdapter();
                List<Song> selected = new ArrayList<>();
                for (int position : adapter.getSelectedPositions()) {
                    if (adapter.getItem(position) != null) {
                        selected.add(adapter.getItem(position));
                    }
                }
                switch (item.getItemId()) {
                    case R.id.action_play:
                        // Playback starts at index 0, the first selected song in the adapter's
                        // position order.
                        activity.playSongs(selected, 0);
                        break;
                    case R.id.action_add_playlist:
                        PlaylistDialogs.showAddToPlaylistDialog(activity, selected);
                        break;
                    case R.id.action_delete:
                        deleteSongs(context, selected);
                        listener.reloadSongs();
                        break;
                    default:
                        // Unknown items return before mode.finish, so the mode stays open.
                        return false;
                }
                // Each handled action closes the mode, which leads to onDestroyActionMode and the
                // listener's cleanup.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whenever the mode ends, after an action or when the user closes it, so the
                // listener always hears of the end.
                listener.onActionModeFinished();
            }
        };
    }

    /**
     * Tints the icons of the action mode's menu.
     */
    public static void tintActionMode(ActionMode actionMode, int color) {
        // A null mode is ignored, so callers may call this before any mode has started.
        if (actionMode == null) {
            return;
        }
        Menu menu = actionMode.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // mutate gives this icon its own drawable state, so the tint does not spread to
                // other places that use the same icon resource. SRC_IN keeps the icon's shape and
                // replaces its colours.
                icon.mutate().setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }
    }

    private static void deleteSongs(Context context, List<Song> songs) {
        for (Song song : songs) {
            // Sends one delete per song, by media-store id. The toast after the loop shows once
            // for the whole batch.
            context.getContentResolver().delete(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()), null, null);
        }
        Toast.makeText(context, R.string.song_deleted, Toast.LENGTH_SHORT).show();
    }
}
