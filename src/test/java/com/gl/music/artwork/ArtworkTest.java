/*
 * Robolectric tests, run with native graphics, of album and artist artwork. One album has a solid
 * red cover, the other has none, and a local ArtworkServer serves images from a cache folder for
 * downloads. showTab builds a fresh MainActivity on a pager page and waits for its list to appear.
 * image, fallback and saved read back the shown bitmaps, the fallback drawable and the cached
 * files. The tests cover the card colours, the loader callbacks, PaletteColors and when missing
 * art is queued, downloaded and saved.
 */
package com.gl.music.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.music.callbacks.BitmapCallback;
import com.gl.music.data.artwork.ArtworkCache;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.host.ArtworkServer;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.PaletteColors;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.ui.activities.MainActivity;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.fragments.AlbumsFragment;
import com.gl.music.ui.fragments.ArtistsFragment;
import com.gl.music.ui.fragments.SongListFragment;
import com.gl.musicplayer.mp3player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkTest {

    /**
     * Solid test colours: RED paints the local cover, and BLUE paints the images the server hands
     * out.
     */
    private static final int RED = 0xFFC02820;
    private static final int BLUE = 0xFF2040A0;
    /**
     * Folder the server serves from; writeImage calls place images here under an album or artist
     * name.
     */
    private final File folder = new File(Host.app().getCacheDir(), "server");
    private final ArtworkServer server = new ArtworkServer(folder, 0);
    /**
     * Album ids returned by addAlbumArt, which are later passed to ArtworkLoader.loadArtwork.
     */
    private long openWater;
    private long nightStreets;

    @Before
    public void setUp() throws Exception {
        Host.install();
        Host.startService();
        Song morning = Host.addTrack("Morning Light", "The Harbour Band", "Open Water", 2019, 5);
        Song city = Host.addTrack("City Rain", "Nadia Vale", "Night Streets", 2021, 6);
        // Open Water gets a red cover image, while Night Streets is registered with null and so
        // has no art.
        openWater = Host.addAlbumArt(morning, Host.writeImage(Host.app().getCacheDir(), "cover", RED));
        nightStreets = Host.addAlbumArt(city, null);
        // The accepted flag lets MainActivity open instead of handing over to the intro.
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        // The server starts first, so its port is known when the artwork_server URL is set next.
        server.start();
        SettingsStore.peekInstance().getPreferences().edit()
                .putString("artwork_server", "http://localhost:" + server.getPort()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call builds a new MainActivity, so calling it twice acts as a second start. On the
     * albums page it waits until both cards exist and the second has a bitmap; other pages only
     * need the fragment's view.
     */
    private static RecyclerView showTab(int position, Class<? extends Fragment> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position);
        // A one-element array lets the polling lambda hand the list back out.
        RecyclerView[] list = new RecyclerView[1];
        Host.waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    list[0] = (RecyclerView) f.getView().findViewById(R.id.commonrv);
                    // && binds tighter than ||, so the card checks apply only to AlbumsFragment.
                    return type != AlbumsFragment.class || list[0].getChildCount() == 2 && image(list[0].getChildAt(1)) != null;
                }
            }
            return false;
        });
        return list[0];
    }

    private static Bitmap image(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.album_artwork);
        // Returns null when the view shows no bitmap yet, which lets the waits poll on it.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    private static Bitmap fallback() {
        // Decoded afresh each time for comparison with sameAs, which compares pixels rather than
        // identity.
        return BitmapFactory.decodeResource(Host.app().getResources(), R.drawable.ic_album_fallback);
    }

    private static File saved(String name) {
        // Where ArtworkCache keeps a downloaded image for an album or artist name; the file need
        // not exist yet.
        return ArtworkCache.getArtworkFile(Host.app(), name);
    }

    @Test
    public void albumCardsShowTheArtInItsColoursOrTheFallbackWhichAsksForADownload() {
        RecyclerView grid = showTab(3, AlbumsFragment.class);
        // Night Streets is child 0 and Open Water child 1, the card showTab waited on for a
        // bitmap.
        View night = grid.getChildAt(0);
        View open = grid.getChildAt(1);
        assertEquals(RED, image(open).getPixel(10, 10));
        assertEquals(RED, ((ColorDrawable) open.findViewById(R.id.backgroundColor).getBackground()).getColor());
        // The card shows white text on red, which keeps the album name readable.
        assertEquals(Color.WHITE, ((TextView) open.findViewById(R.id.album_name)).getCurrentTextColor());
        assertTrue(image(night).sameAs(fallback()));
        // The album without art is queued in the DownloadAlbum list for a later download.
        List<Song> downloads = new FavoritesDatabase(Host.app(), "DownloadAlbum", true).getSongs(0, null);
        assertEquals("Night Streets", downloads.get(0).getAlbum());
    }

    @Test
    public void bitmapCallbackGetsTheArtOrTheFallbackAfterThePalette() {
        // Slots hold the loaded bitmap, the fallback bitmap and the palette, in that order.
        Object[] got = new Object[3];
        BitmapCallback callback = new BitmapCallback() {
            public void onBitmapLoaded(Bitmap bitmap) {
                got[0] = bitmap;
            }

            public void onBitmapFallback(Bitmap bitmap) {
                got[1] = bitmap;
            }
        };
        ArtworkLoader.loadArtwork(Host.app(), 300, 300, "Open Water", openWater, p -> got[2] = p, callback);
        // Only the bitmap is awaited, and the palette is checked right after it, so the palette
        // must have arrived first.
        Host.waitFor(() -> got[0] != null);
        assertEquals(RED, ((Bitmap) got[0]).getPixel(10, 10));
        assertEquals(RED, PaletteColors.getColors(Host.app(), (Palette) got[2])[0]);
        // No wait here: the fallback for an artless album is expected before loadArtwork returns.
        ArtworkLoader.loadArtwork(Host.app(), 300, 300, "Night Streets", nightStreets, p -> { }, callback);
        assertTrue(((Bitmap) got[1]).sameAs(fallback()));
    }

    @Test
    public void coloursPreferTheVibrantSwatchKeepTextReadableAndFallBackToThePrimary() {
        // An 8×8 bitmap of a single colour, except for four pixels of 0xFFE02010 in its top row.
        // Those four are expected to set the main colour, with white text.
        Bitmap mixed = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        mixed.eraseColor(0xFF887868);
        mixed.setPixels(new int[]{0xFFE02010, 0xFFE02010, 0xFFE02010, 0xFFE02010}, 0, 4, 0, 0, 4, 1);
        Bitmap light = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A bitmap of one light colour is expected to come back as that colour, with black text.
        light.eraseColor(0xFFF8E850);
        assertArrayEquals(new int[]{0xFFE02010, Color.WHITE}, PaletteColors.getColors(Host.app(), Palette.from(mixed).generate()));
        assertArrayEquals(new int[]{0xFFF8E850, Color.BLACK}, PaletteColors.getColors(Host.app(), Palette.from(light).generate()));
        // A null palette falls back to the primary colour 0xFF3F51B5, with white text.
        assertArrayEquals(new int[]{0xFF3F51B5, Color.WHITE}, PaletteColors.getColors(Host.app(), null));
    }

    @Test
    public void artlessAlbumIsDownloadedOnTheNextStartAndShownInItsHeader() throws Exception {
        // The server has art both for the album and for its artist.
        Host.writeImage(folder, "Night Streets", BLUE);
        Host.writeImage(folder, "Nadia Vale", BLUE);
        // Setting save_internet to false allows downloads; the last test shows that nothing is
        // saved before this.
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("save_internet", false).commit();
        // The first start queues the artless album, and the second start performs the download.
        showTab(3, AlbumsFragment.class);
        RecyclerView grid = showTab(3, AlbumsFragment.class);
        Host.waitFor(() -> saved("Night Streets").exists());
        // Opening the album shows the downloaded blue image in its header, and the artist's image
        // is saved as well.
        grid.getChildAt(0).performClick();
        View next = ((MainActivity) grid.getContext()).findViewById(R.id.main_container);
        Host.waitFor(() -> image(next) != null && image(next).getPixel(10, 10) == BLUE);
        Host.waitFor(() -> saved("Nadia Vale").exists());
    }

    @Test
    public void everyArtistWithoutAPictureIsFetchedAndABlankNameIsNotListed() throws Exception {
        Host.writeImage(folder, "Nadia Vale", BLUE);
        Host.writeImage(folder, "The Harbour Band", BLUE);
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("save_internet", false).commit();
        Robolectric.buildActivity(PlayingActivity.class).setup();
        RecyclerView artists = showTab(4, ArtistsFragment.class);
        Host.waitFor(() -> artists.getChildCount() == 2);
        showTab(2, SongListFragment.class);
        // Starting the song tab is expected to fetch pictures for both artists.
        Host.waitFor(() -> saved("Nadia Vale").exists() && saved("The Harbour Band").exists());
        // No entry in the DownloadAlbum list may have an empty album name.
        for (Song listed : new FavoritesDatabase(Host.app(), "DownloadAlbum", true).getSongs(0, null)) {
            assertFalse(listed.getAlbum().isEmpty());
        }
    }

    @Test
    public void albumScreenWithoutArtTakesItsCardsColour() {
        // Child 0 is Night Streets, which has no art.
        View card = showTab(3, AlbumsFragment.class).getChildAt(0);
        card.performClick();
        View screen = ((MainActivity) card.getContext()).findViewById(R.id.main_container);
        // A fixed settle is used instead of a wait, since there is no image to poll for.
        Host.settle(100);
        assertEquals(((ColorDrawable) card.findViewById(R.id.backgroundColor).getBackground()).getColor(),
                ((ColorDrawable) screen.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void nothingIsSavedWithSaveInternetOnNorForANameTheServiceLacks() throws Exception {
        Host.writeImage(folder, "Open Water", BLUE);
        FavoritesDatabase list = new FavoritesDatabase(Host.app(), "DownloadAlbum", true);
        // The server has an image for Open Water but none for Lost Tapes.
        for (String album : Arrays.asList("Lost Tapes", "Open Water")) {
            Song song = new Song();
            song.setId(album.length());
            song.setAlbum(album);
            list.addSong(song);
        }
        list.close();
        showTab(2, SongListFragment.class);
        Host.settle(300);
        // Before save_internet is set to false nothing is fetched, and the cache folder is not
        // even created.
        assertFalse(saved("Open Water").getParentFile().exists());
        SettingsStore.peekInstance().getPreferences().edit().putBoolean("save_internet", false).commit();
        showTab(2, SongListFragment.class);
        Host.waitFor(() -> saved("Open Water").exists());
        // Once downloads are allowed only Open Water is saved. The folder holds exactly that one
        // file, so the name the server lacks leaves nothing behind.
        assertEquals(Arrays.asList(saved("Open Water").getName()), new ArrayList<>(Arrays.asList(saved("x").getParentFile().list())));
    }
}
