package com.gl.music.misc.utils;

import android.Manifest;

/**
 * The audio file endings that the folder list shows and the permissions that the app asks for.
 */
public final class MediaExtensions {

    public static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac"};

    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] EXTRA_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private MediaExtensions() {
    }
}
