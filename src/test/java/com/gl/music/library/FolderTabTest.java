/*
 * Robolectric tests of the folder tab and of FolderLoader over a music folder that setUp builds.
 * Some files get media store rows and others exist only on disk, so the tests can check what the
 * listing shows: a parent row, then indexed folders, then indexed audio files. The first test
 * walks the tab with taps and a menu item, and the second calls the loader directly.
 */
package com.gl.music.library;

import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.gl.music.host.Host;
import com.gl.music.loader.FolderLoader;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.fragments.FolderFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FolderTabTest {

    private final File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    private MusicService service;

    @Before
    public void setUp() throws IOException {
        Host.install();
        Host.addTrack("Bravo", "Abe", "Crest", 2000, 3);
        Host.addTrack("alpha", "Zed", "Beta", 2020, 4);
        // Zed/gig.wav and live/x.mp3 give two indexed subfolders. The hidden file and the text
        // file are indexed too, yet neither appears in the expected listing.
        for (String name : new String[]{"Zed/gig.wav", "live/x.mp3", ".hidden.wav", "notes.txt"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file(name).getPath());
            values.put(MediaStore.Audio.Media.TITLE, name);
            Host.app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Empty and loose.mp3 exist on disk with no media store row, and they stay out of the
        // listing.
        file("Empty/y.txt");
        file("loose.mp3");
        service = Host.startService();
    }

    private File file(String name) throws IOException {
        File file = new File(music, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void foldersOpenTheParentGoesUpAFilePlaysAndTheShownFolderCanBeSaved() {
        MainActivity main = Ui.start(1);
        // Five rows for music: its parent, live, Zed, alpha.wav and Bravo.wav.
        RecyclerView list = Ui.list(Ui.find(main, FolderFragment.class), R.id.commonrv, 5);
        // Row 2 is Zed. Inside it, the parent row is named after music and only gig.wav follows.
        Ui.tap(list, 2, 0);
        Host.waitFor(() -> Ui.names(list).equals(asList(music.getName(), "gig.wav")));
        Ui.menu(main, R.id.default_folder);
        assertEquals(new File(music, "Zed").getPath(), SettingsStore.peekInstance().getFolderPath());
        // Row 0 goes back up to music, where row 3 is alpha.wav.
        Ui.tap(list, 0, 0);
        Host.waitFor(() -> Ui.names(list).size() == 5);
        Ui.tap(list, 3, 0);
        assertEquals(new File(music, "alpha.wav").getPath(), service.getCurrentSong().getPath());
    }

    @Test
    public void listingHasTheParentThenIndexedFoldersThenIndexedAudioFiles() {
        // Ze holds no indexed audio, so it stays out of the listing although it sorts beside Zed.
        new File(music, "Ze").mkdirs();
        assertEquals(asList(music.getParentFile().getName(), "live", "Zed", "alpha.wav", "Bravo.wav"),
                Ui.names(new FolderLoader(Host.app(), music).loadFolders()));
    }
}
