package com.gl.music.data.artwork;

import android.content.Context;

import com.gl.music.misc.utils.AppLogger;
import com.gl.music.misc.utils.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads album and artist artwork from the artwork service into the app's files, one image per
 * name, where ArtworkLoader finds it. The service's base address is the "artwork_server" setting.
 */
public class ArtworkCache {

    public static final String DEFAULT_SERVER = "http://localhost:8765";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The file that holds the artwork saved under this name, whether or not it exists yet.
     */
    public static File getArtworkFile(Context context, String name) {
        return new File(new File(context.getFilesDir(), "artwork"), name.replaceAll("[^A-Za-z0-9]", "_") + ".img");
    }

    public static void fetchArtwork(Context context, String album, String artist) {
        download(context, album, album);
    }

    public static void loadArtistArtwork(Context context, String artist, String name) {
        download(context, artist, name);
    }

    /**
     * Writes the stream into the file, which appears only once it is complete.
     */
    public static void save(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        File part = new File(file.getPath() + ".part");
        OutputStream out = new FileOutputStream(part);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();
        part.renameTo(file);
    }

    /**
     * Asks the service for the artwork of query in the background and saves it under name; an
     * answer other than 200 saves nothing. Names already saved are not fetched again.
     */
    private static void download(Context context, final String query, String name) {
        if (query == null || name == null) {
            return;
        }
        final File file = getArtworkFile(context, name);
        final String server = SettingsStore.peekInstance().getPreferences().getString("artwork_server", DEFAULT_SERVER);
        if (file.exists()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/artwork?name="
                            + URLEncoder.encode(query, "UTF-8")).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        save(connection.getInputStream(), file);
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    AppLogger.logVerboseWithThrowable("ArtworkCache", "download failed", e);
                }
            }
        });
    }
}
