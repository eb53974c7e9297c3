/*
 * A lazily created singleton over several SharedPreferences stores. The default store holds theme,
 * sort, view, tab and now-playing keys; getSecondaryPreferences gives the equalizer store; the
 * song store holds the last song's details; getPrefInt/putPrefInt open any named file. Getters
 * read fresh on each call with a hard-coded or caller-supplied default, and nothing is cached
 * here. Setters write their keys through an editor, some with apply (asynchronous disk write) and
 * some with commit (synchronous). The only shared state is the static instance, and peekInstance
 * gives null until getInstance has run once.
 */
package com.gl.music.misc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Environment;

import com.afollestad.appthemeengine.ATE;
import com.gl.music.MusicApplication;
import com.gl.music.model.Song;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class SettingsStore {

    /**
     * Set on the first getInstance call and never cleared.
     */
    private static SettingsStore instance;

    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    // Returns the existing instance without creating one; null until getInstance() has been called.
    public static SettingsStore peekInstance() {
        return instance;
    }

    /**
     * Same store that most methods below reach directly through
     * MusicApplication.getDefaultPreferences.
     */
    public SharedPreferences getPreferences() {
        return MusicApplication.getDefaultPreferences();
    }

    /**
     * Uses apply: the value is visible to readers at once and written to disk in the background.
     * The sort-order setters go through here.
     */
    public void putStringPref(String name, String value) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString(name, value);
        prefEditor.apply();
    }

    /**
     * Independent of black_theme; both flags can be true at once.
     */
    public boolean isDarkTheme() {
        return getPreferences().getBoolean("dark_theme", false);
    }

    public boolean isBlackTheme() {
        return getPreferences().getBoolean("black_theme", false);
    }

    /**
     * Dark is checked first, so when both flags are set the dark configuration is applied. Light
     * is used only when neither flag is set.
     */
    public void applyTheme(Activity activity) {
        if (isDarkTheme()) {
            ATE.postApply(activity, "dark_theme");
        } else if (isBlackTheme()) {
            ATE.postApply(activity, "black_theme");
        } else {
            ATE.postApply(activity, "light_theme");
        }
    }

    /**
     * Defaults are raw sort-key strings; stored values are returned as written, without
     * validation.
     */
    public String getSongSortOrder() {
        return MusicApplication.getDefaultPreferences().getString("song_sort_order", "title_key");
    }

    public void setSongSortOrder(String order) {
        putStringPref("song_sort_order", order);
    }

    public String getArtistSortOrder() {
        return MusicApplication.getDefaultPreferences().getString("artist_sort_order", "artist_key");
    }

    public void setArtistSortOrder(String order) {
        putStringPref("artist_sort_order", order);
    }

    public String getAlbumSortOrder() {
        return MusicApplication.getDefaultPreferences().getString("album_sort_order", "album_key");
    }

    public void setAlbumSortOrder(String order) {
        putStringPref("album_sort_order", order);
    }

    /**
     * Kept under its own key, separate from album_sort_order, though both default to "album_key".
     */
    public void setArtistAlbumSort(String order) {
        putStringPref("artist_album_sort", order);
    }

    public String getArtistAlbumSort() {
        return MusicApplication.getDefaultPreferences().getString("artist_album_sort", "album_key");
    }

    public void setPlaylistSort(String order) {
        putStringPref("playlist_sort", order);
    }

    /**
     * Defaults to "name" when no playlist sort has been saved.
     */
    public String getPlaylistSort() {
        return MusicApplication.getDefaultPreferences().getString("playlist_sort", "name");
    }

    /**
     * Writes the same value to both axes and commits synchronously. For example, setPositionXY(40)
     * makes getPositionX() and getPositionY() both return 40.
     */
    public void setPositionXY(int position) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("position_x", position);
        editor.putInt("position_y", position);
        editor.commit();
    }

    /**
     * Returns 100 when never saved; getPositionY uses the same default.
     */
    public int getPositionX() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getInt("position_x", 100);
    }

    public int getPositionY() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getInt("position_y", 100);
    }

    /**
     * Stored as a string, so callers must parse it. The default is "0", and setTabSelection(3)
     * stores "3".
     */
    public String getTabSelection() {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getString("tab_selection", "0");
    }

    public void setTabSelection(int tabSelection) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tab_selection", String.valueOf(tabSelection));
        editor.apply();
    }

    /**
     * The save_* toggles (lyrics, headset, telephony, internet) default to true; the other boolean
     * toggles here default to false.
     */
    public boolean isSaveLyrics() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("save_lyrics", true);
    }

    public boolean isGridlistSongView() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("gridlist_songview", false);
    }

    public boolean isGridlistAlbumView() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("gridlist_albumview", false);
    }

    public boolean isGridlistArtistView() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("gridlist_artistview", false);
    }

    public boolean isFloatingView() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("floating_view", false);
    }

    /**
     * A string preference whose default is "11".
     */
    public String getChangeFonts() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("change_fonts", "11");
    }

    public boolean isSaveHeadset() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("save_headset", true);
    }

    public boolean isSaveTelephony() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("save_telephony", true);
    }

    /**
     * Returns the equalizer store rather than the default one; only the eqswitch key here uses it.
     */
    public SharedPreferences getSecondaryPreferences() {

        return MusicApplication.getEqualizerPreferences();
    }

    public boolean isSaveInternet() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("save_internet", true);
    }

    public boolean isHideNotification() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("hide_notification", false);
    }

    public boolean isHideLockscreenMedia() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("hide_lockscreenMedia", false);
    }

    public boolean isRestoreLasttab() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("restore_lasttab", false);
    }

    public boolean isHqArtistArtwork() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("hqartist_artwork", false);
    }

    public boolean isArtworkAdaptive() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("artwork_adaptive", false);
    }

    /**
     * A string setting with default "0". It is stored separately from the fade_inout boolean that
     * setFadeInOut writes.
     */
    public String getFadeinFadeoutSeekbar() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("fadein_fadeout_seekbar", "0");
    }

    public boolean isFadeInOut() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("fade_inout", false);
    }

    public boolean isWidgetColor() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("widget_color", false);
    }

    public boolean isHdArtwork() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("hd_artwork", false);
    }

    public boolean isDownloadedArtwork() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("downloaded_artwork", false);
    }

    public String getAudioFilter() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("audio_filter", "0");
    }

    /**
     * A string setting with default "2".
     */
    public String getBlurView() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("blur_view", "2");
    }


    /**
     * Commits synchronously, so isFadeInOut sees the new value on disk as well as in memory once
     * this returns.
     */
    public void setFadeInOut(boolean setFadeinFadeout) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("fade_inout", setFadeinFadeout);
        editor.commit();
    }

    public void setFolderPath(String folderPath) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("folderpath", folderPath);
        editor.apply();
    }

    /**
     * When unset, the public Music directory path is computed again on every call rather than
     * saved.
     */
    public String getFolderPath() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("folderpath", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath());


    }

    /**
     * The Boolean is unboxed for putBoolean, so null throws NullPointerException. The write is
     * committed to the equalizer store.
     */
    public void setEqSwitch(Boolean isEqInitialized) {
        SharedPreferences sharedPreferences = getSecondaryPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("eqswitch", isEqInitialized);
        editor.commit();
    }

    public boolean isEqSwitch() {
        SharedPreferences sharedPreferences = getSecondaryPreferences();
        return sharedPreferences.getBoolean("eqswitch", false);
    }

    /**
     * All nine values are applied together in one editor. The title, artist, id, album id and path
     * keys match those written by saveSongInfo. This method uses the default store, though, so the
     * two snapshots do not overwrite each other.
     */
    public void saveNowPlaying(boolean isPlaying, int songPosition, int repeat, boolean shuffle, String songName, String artist, String songPath, long songId, long albumId) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("com.gl.musicplayer.mp3player.position", songPosition);
        editor.putInt("com.gl.musicplayer.mp3player.repeatMode", repeat);
        editor.putBoolean("com.gl.musicplayer.mp3player.shuffle", shuffle);
        editor.putBoolean("com.gl.musicplayer.mp3player.playingState", isPlaying);
        editor.putString("com.gl.musicplayer.mp3player.song_title", songName);
        editor.putString("com.gl.musicplayer.mp3player.song_artist", artist);
        editor.putLong("com.gl.musicplayer.mp3player.song_id", songId);
        editor.putLong("com.gl.musicplayer.mp3player.song_album_id", albumId);
        editor.putString("com.gl.musicplayer.mp3player.song_path", songPath);
        editor.apply();
    }

    /**
     * Committed under player_pos, a key distinct from the position that saveNowPlaying writes.
     */
    public void setPlayerPos(int pos) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("com.gl.musicplayer.mp3player.player_pos", pos);
        editor.commit();
    }

    /**
     * Reads the position saved by saveNowPlaying, or 0 if none was saved.
     */
    public int getSavedPosition() {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getInt("com.gl.musicplayer.mp3player.position", 0);
    }

    /**
     * These now-playing getters return the caller's argument when the key is absent. For example,
     * getRepeatMode(2) returns 2 before any saveNowPlaying call.
     */
    public int getRepeatMode(int repeatMode) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getInt("com.gl.musicplayer.mp3player.repeatMode", repeatMode);
    }

    public boolean getShuffle(boolean shuffleMode) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getBoolean("com.gl.musicplayer.mp3player.shuffle", shuffleMode);
    }

    public boolean getPlayingState(boolean playingState) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getBoolean("com.gl.musicplayer.mp3player.playingState", playingState);
    }

    public String getSongTitle(String title) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getString("com.gl.musicplayer.mp3player.song_title", title);
    }

    public String getSongArtist(String artist) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getString("com.gl.musicplayer.mp3player.song_artist", artist);
    }

    public long getSongId(long songId) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getLong("com.gl.musicplayer.mp3player.song_id", songId);
    }

    public long getSongAlbumId(long songAlbumId) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getLong("com.gl.musicplayer.mp3player.song_album_id", songAlbumId);
    }

    public String getSongPath(String songPath) {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getString("com.gl.musicplayer.mp3player.song_path", songPath);
    }

    /**
     * Goes through the shared instance rather than this. It reads the same default store, with
     * false when unset.
     */
    public boolean isAutoPause(){
        return peekInstance().getPreferences().getBoolean("com.gl.musicplayer.mp3player.AUTO_PAUSE", false);
    }

    /**
     * Writes to the song store. The getSaved* methods below read it back with null or 0 defaults.
     */
    public void saveSongInfo(Song song) {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        SharedPreferences.Editor editor = songPref.edit();
        editor.putString("com.gl.musicplayer.mp3player.song_title", song.getTitle());
        editor.putString("com.gl.musicplayer.mp3player.song_artist", song.getArtist());
        editor.putString("com.gl.musicplayer.mp3player.song_album", song.getAlbum());
        editor.putString("com.gl.musicplayer.mp3player.song_year", song.getYear());
        editor.putInt("com.gl.musicplayer.mp3player.song_track_number", song.getTrackNumber());
        editor.putLong("com.gl.musicplayer.mp3player.song_album_id", song.getAlbumId());
        editor.putString("com.gl.musicplayer.mp3player.song_path", song.getPath());
        editor.putLong("com.gl.musicplayer.mp3player.song_id", song.getId());
        editor.apply();


    }

    /**
     * The getSaved* string getters return null until saveSongInfo has run; the numeric ones return
     * 0.
     */
    public String getSavedSongTitle() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getString("com.gl.musicplayer.mp3player.song_title", null);
    }

    public String getSavedSongArtist() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getString("com.gl.musicplayer.mp3player.song_artist", null);
    }

    public String getSavedSongAlbum() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getString("com.gl.musicplayer.mp3player.song_album", null);
    }

    public String getSavedSongPath() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getString("com.gl.musicplayer.mp3player.song_path", null);
    }

    public int getSavedSongTrack() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getInt("com.gl.musicplayer.mp3player.song_track_number", 0);
    }

    public long getSavedSongAlbumId() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getLong("com.gl.musicplayer.mp3player.song_album_id", 0);
    }

    public long getSavedSongId() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getLong("com.gl.musicplayer.mp3player.song_id", 0);
    }

    public String getSavedSongYear() {
        SharedPreferences songPref = MusicApplication.getSongPreferences();
        return songPref.getString("com.gl.musicplayer.mp3player.song_year", null);
    }

    /**
     * Grid column counts default to 2, and their setters commit synchronously.
     */
    public int getAlbumGrid() {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getInt("albumgrid", 2);
    }

    public void setAlbumGrid(int gridpos) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("albumgrid", gridpos);
        editor.commit();
    }

    public int getArtistGrid() {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getInt("artistgrid", 2);
    }

    public void setArtistGrid(int gridpos) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("artistgrid", gridpos);
        editor.commit();
    }

    public int getSongGrid() {
        SharedPreferences preferences = MusicApplication.getDefaultPreferences();
        return preferences.getInt("songgrid", 2);


    }

    public void setSongGrid(int gridpos) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("songgrid", gridpos);
        editor.commit();
    }

    public boolean isWidgetTrack() {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        return sp.getBoolean("widgettrack", false);
    }

    public void setWidgetTrack(boolean widgetTrack) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("widgettrack", widgetTrack);
        editor.commit();
    }

    public boolean isSettingsTrack() {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        return sp.getBoolean("settings_track", false);
    }

    public void setSettingsTrack(boolean settingsTrack) {
        SharedPreferences sp = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("settings_track", settingsTrack);
        editor.commit();
    }

    /**
     * Opens the named private preferences file and returns 0 for a missing key. putPrefInt takes
     * the value before the file name and key.
     */
    public int getPrefInt(Context context, String prefsName, String prefKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(prefKey, 0);

    }

    public void putPrefInt(Context context, int value, String prefsName, String prefKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(prefKey, value);
        edit.commit();

    }

    public void setPlaylistId(long playlistId) {

        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("playlistId", playlistId);
        editor.apply();
    }

    /**
     * Returns 0 when no playlist id has been saved.
     */
    public long getPlaylistId() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getLong("playlistId", 0);
    }

    /**
     * Each integer is followed by a comma: [1, 4] becomes "1,4," and an empty list becomes "". A
     * null element would be written as "null,".
     */
    public void saveRemovedTabs(List<Integer> removedIntegers) {
        String text = "";
        Iterator<Integer> iterator = removedIntegers.iterator();
        while (iterator.hasNext()) {
            text += iterator.next() + ",";
        }
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("removeTablist", text);
        editor.commit();
    }



    public ArrayList<Integer> getRemovedTabs() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        // StringTokenizer skips empty tokens, so the trailing comma adds nothing. "1,4," gives [1,
        // 4] and "" gives an empty list, while a non-numeric token makes parseInt throw
        // NumberFormatException.
        String savedString = sharedPreferences.getString("removeTablist", "");
        StringTokenizer st = new StringTokenizer(savedString, ",");
        ArrayList<Integer> removedInts = new ArrayList<Integer>();
        while (st.hasMoreTokens()) {
            removedInts.add(Integer.parseInt(st.nextToken()));
        }
        return removedInts;
    }


    public void setFontPath(String fontPath) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("font_path", fontPath);
        editor.commit();

    }

    /**
     * When unset, returns the string form of Typeface.DEFAULT. Callers therefore get a value that
     * was never passed to setFontPath.
     */
    public String getFontPath() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getString("font_path", Typeface.DEFAULT.toString());


    }

    public void setSpinnerPosition(int fontposition) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("spinner_position", fontposition);
        editor.commit();

    }

    /**
     * Defaults to the first position, 0.
     */
    public int getSpinnerPosition() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getInt("spinner_position", 0);


    }


    public void setIsPlayingView3(boolean isPlayingView3) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isplayingView3", isPlayingView3);
        editor.commit();

    }

    public boolean isPlayingView3() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("isplayingView3", false);


    }

    public void setNavSettings(boolean isSettings) {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("nav_settings", isSettings);
        editor.commit();

    }

    /**
     * Auto-boxes the primitive result, so it is never null; it is false when unset.
     */
    public Boolean getNavSettings() {
        SharedPreferences sharedPreferences = MusicApplication.getDefaultPreferences();
        return sharedPreferences.getBoolean("nav_settings", false);


    }

}
