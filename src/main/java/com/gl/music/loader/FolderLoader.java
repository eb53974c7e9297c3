/*
 * Lists one directory for a file browser: readable, non-hidden subdirectories and audio files
 * whose names end in a known extension. Each entry is kept only if the media index holds tracks at
 * or under its path, and it records that track count. Files also get a Song built from their path.
 * Entries sort with directories first, and an entry for the parent directory is then put at the
 * front. The result is null if the directory cannot be listed, an empty list without read-storage
 * permission, and an empty list when no folder was given.
 */
package com.gl.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;

import com.gl.music.adapter.ResultCachingLoader;
import com.gl.music.misc.utils.AppLogger;
import com.gl.music.misc.utils.MediaExtensions;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.model.SongFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderLoader extends ResultCachingLoader {

    /**
     * Directory to list; when null, loadFolders returns an empty list.
     */
    private File folder;

    @Override
    public Object loadInBackground() {
        return loadFolders();
    }

    public FolderLoader(Context context, File folder) {
        super(context);
        this.folder = folder;
    }

    public List<SongFolder> loadFolders() {
        List<SongFolder> folders = new ArrayList<>();
        List<Song> songs = new ArrayList<>();
        if (PermissionChecker.checkCallingOrSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            FolderFileFilter filter = new FolderFileFilter(MediaExtensions.EXTENSIONS);
            if (folder != null) {
                File[] files = folder.listFiles(filter);
                // listFiles returns null when the path is not a readable directory, and the loader
                // then returns null.
                if (files == null) {
                    folders = null;
                } else {
                    for (File file : files) {
                        SongFolder entry = new SongFolder();
                        // The LIKE pattern matches any indexed path containing this entry's
                        // absolute path, for a directory followed by a separator, so a directory
                        // counts the tracks beneath it. For example, a directory with 12 indexed
                        // tracks below it gets 12.
                        Cursor cursor = getContext().getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.MediaColumns.DATA},
                                MediaStore.MediaColumns.DATA + " like ? ",
                                new String[]{"%" + file.getAbsolutePath() + (file.isDirectory() ? "/%" : "%")}, null);
                        if (cursor != null) {
                            int number = cursor.getCount();
                            // Entries with no matching indexed track are dropped, such as an empty
                            // directory or a file the index has not seen.
                            if (number != 0) {
                                if (!file.isDirectory()) {
                                    String path = file.getAbsolutePath();
                                    // Builds the Song from the file path using the user's song
                                    // sort setting.
                                    Song song = PaletteColors.loadSongFromPath(SettingsStore.peekInstance().getSongSortOrder(), getContext(), path);
                                    songs.add(song);
                                }
                                // Paths starting with "/d" are left out of the result, but a
                                // file's Song has already been added to the shared list above.
                                if (!file.getAbsolutePath().startsWith("/d")) {
                                    entry.setFolder(file);
                                    entry.setTrackCount(number);
                                    // Every entry gets this same list object, which collects the
                                    // Songs of all files seen so far.
                                    entry.setSongs(songs);
                                    folders.add(entry);
                                }
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Directories come before files, and each group is ordered by name ignoring
                    // case; for example the directory "b", the directory "Music" and the file
                    // "a.mp3" sort as b, Music, a.mp3.
                    Collections.sort(folders, new Comparator<SongFolder>() {
                        @Override
                        public int compare(SongFolder o1, SongFolder o2) {
                            return compareFolders(o1, o2);
                        }

                        public int compareFolders(SongFolder file1, SongFolder file2) {
                            if (file1.getFolder().isDirectory() && file2.getFolder().isDirectory()) {
                                return file1.getFolder().getName().compareToIgnoreCase(file2.getFolder().getName());
                            } else if (file1.getFolder().isDirectory() && !file2.getFolder().isDirectory()) {
                                return -1;
                            } else if (!file1.getFolder().isDirectory() && file2.getFolder().isDirectory()) {
                                return 1;
                            } else if (!file1.getFolder().isDirectory() && !file2.getFolder().isDirectory()) {
                                return file1.getFolder().getName().compareToIgnoreCase(file2.getFolder().getName());
                            }
                            return 0;
                        }
                    });
                    // Outside the root, a parent-directory entry is inserted at index 0 after
                    // sorting, so it stays first. Its track count and songs are not set.
                    if (!folder.getAbsolutePath().equals("/")) {
                        SongFolder parent = new SongFolder();
                        // getParentFile is null for a path with no parent part, and then no parent
                        // entry is added.
                        if (folder.getParentFile() != null) {
                            parent.setFolder(folder.getParentFile());
                            AppLogger.logWarning("FolderLoader", folder.getParentFile().getAbsolutePath());
                            folders.add(0, parent);
                        }
                    }
                }
            }
        } else {
            // Permission not granted
            AppLogger.logVerbose("Folder", "Permission not granted");
            // Without permission this loader returns an empty list, not the null returned when the
            // directory cannot be listed.
            folders = Collections.emptyList();
        }
        return folders;
    }

    /**
     * Accepts readable entries that are not hidden and whose names do not start with a dot.
     * Directories always pass; regular files pass only when the full path ends with one of the
     * extensions, a case-sensitive suffix test.
     */
    private class FolderFileFilter implements FilenameFilter {
        private String[] extensions;

        public FolderFileFilter(String[] extensions) {
            this.extensions = extensions;
        }

        @Override
        public boolean accept(File file, String name) {
            File newFile = new File(file, name);
            if (!newFile.isHidden() && newFile.canRead() && !newFile.getName().equals(".nomedia")
                    && !newFile.getName().startsWith(".")) {
                if (newFile.isDirectory()) {
                    return true;
                } else {
                    if (newFile.isFile() && newFile.exists()) {
                        for (String extension : extensions) {
                            if (newFile.getAbsolutePath().endsWith(extension)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
            return false;
        }
    }
}
