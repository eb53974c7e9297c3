/*
 * Covers the queue shown in the list layout ("1") and card layout ("2"), the DiagonalLayout
 * attributes, the blurred background, replacing album art and clearing Glide's memory on close.
 * setUp plays Beta from index 1 of Alpha, Beta, Gamma. queue() reads the service's queue titles,
 * so UI edits are checked against the service. Swipes and drags are sent straight to the
 * ItemTouchHelper callback, read by reflection from the list's first item decoration.
 */
package com.gl.music.playing;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gl.music.host.Host;
import com.gl.music.misc.utils.CenterSnapHelper;
import com.gl.music.misc.widgets.DiagonalLayout;
import com.gl.music.misc.widgets.DiagonalLayoutAttributes;
import com.gl.music.model.Song;
import com.gl.music.playback.ServiceTest;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.adapter.SongAdapter;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QueueAndArtworkTest {

    private MusicService service;

    @Before
    public void setUp() {
        List<Song> songs = ServiceTest.setUpTracks();
        service = Host.startService();
        service.playSongs(songs, 1);
    }

    private List<String> queue() {
        // Maps the service queue to titles so the list order can be compared as plain strings.
        return service.getQueue().stream().map(Song::getTitle).collect(Collectors.toList());
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listQueueReordersRemovesAndPlaysKeepingTheCurrentSong() {
        Activity activity = PlayingTest.open("1");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.queue_list);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Beta, the playing song at queue index 1, is the highlighted row.
        assertTrue("current song highlighted", row(list, 1).itemView.isSelected());
        // The field mCallback is read from the list's first decoration, which is taken to be its
        // ItemTouchHelper.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");

        // The first swipe removes Alpha, giving Beta, Gamma with position 0. The second swipe hits
        // Beta, now the current song at row 0, and leaves the queue unchanged.
        touch.onSwiped(row(list, 0), ItemTouchHelper.END);
        touch.onSwiped(row(list, 0), ItemTouchHelper.END);
        assertEquals("the current song stays", Arrays.asList("Beta", "Gamma"), queue());
        assertEquals(0, service.getQueuePosition());
        assertEquals(2, adapter.getItemCount());
        // A touch-down on the row's artwork is sent before the moves below.
        row(list, 0).itemView.findViewById(R.id.artwork).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Moving row 0 to row 1 gives Gamma, Beta, and the queue position follows Beta to 1.
        // Moving back restores position 0 without changing the playing song.
        touch.onMove(list, row(list, 0), row(list, 1));
        assertEquals(Arrays.asList("Gamma", "Beta"), queue());
        assertEquals(1, service.getQueuePosition());
        touch.onMove(list, row(list, 0), row(list, 1));
        assertEquals(0, service.getQueuePosition());
        assertEquals("Beta", service.getTitle());

        // Tapping a queue row plays that song, here Gamma at row 1.
        row(list, 1).itemView.performClick();
        assertEquals("Gamma", service.getTitle());
    }

    @Test
    public void dragOverARowShowsTheSwapThatTheQueueKeeps() {
        RecyclerView list = (RecyclerView) PlayingTest.open("1").findViewById(R.id.queue_list);
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving row 0 onto row 2 swaps the two ends, so Alpha, Beta, Gamma becomes Gamma, Beta,
        // Alpha; a shift would instead give Beta, Gamma, Alpha.
        touch.onMove(list, row(list, 0), row(list, 2));
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), queue());
        // Each visible row title must match the service queue at the same index after the move.
        for (int i = 0; i < 3; i++) {
            assertEquals(queue().get(i), ((TextView) row(list, i).itemView.findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void cardQueueShowsSnappedCardsThatPlay() {
        Activity activity = PlayingTest.open("2");
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.queue_list);
        // The card list snaps cards with CenterSnapHelper installed as its fling listener.
        assertTrue(cards.getOnFlingListener() instanceof CenterSnapHelper);
        assertEquals(3, cards.getAdapter().getItemCount());
        assertNotNull(((ImageView) row(cards, 1).itemView.findViewById(R.id.queue_artwork)).getDrawable());
        row(cards, 2).itemView.performClick();
        assertEquals("Gamma", service.getTitle());
    }

    @Test
    public void diagonalLayoutReadsItsAttributes() {
        DiagonalLayoutAttributes shown = ((DiagonalLayout) PlayingTest.open("3")
                .findViewById(R.id.diagonal)).getAttributes();
        // The layout "3" diagonal uses angle 12, is clipped, does not clip the top, and leans
        // forward.
        assertEquals(12, shown.getAngle(), 0);
        assertFalse(shown.isNotClipped() || shown.isClipTop() || !shown.isForward());
        // A DiagonalLayout built from an attribute set reads angle 20, top clipping and the
        // combined direction flags reversed|clipped.
        DiagonalLayoutAttributes other = new DiagonalLayout(Host.app(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.diagonal_angle, "20").addAttribute(R.attr.diagonal_clipTop, "true")
                .addAttribute(R.attr.diagonal_direction, "reversed|clipped").build()).getAttributes();
        assertEquals(20, other.getAngle(), 0);
        assertTrue(other.isClipTop() && !other.isForward() && !other.isNotClipped());
    }

    @Test
    public void defaultLayoutBlursTheArtworkBehind() {
        Activity activity = PlayingTest.open("0");
        ImageView blur = (ImageView) activity.findViewById(R.id.blur_background);
        // The blurred bitmap is waited for rather than read at once; a non-zero width shows a real
        // image was set.
        Host.waitFor(() -> blur.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) blur.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void changingAlbumArtReplacesTheStoreRowAndTheArtwork() throws Exception {
        // An existing album-art row for the playing song's album is inserted first, so the change
        // has a row to replace.
        Uri art = Uri.parse("content://media/external/audio/albumart");
        ContentValues old = new ContentValues();
        old.put("album_id", service.getAlbumId());
        old.put("_data", "/old.png");
        Host.app().getContentResolver().insert(art, old);
        File picked = new File(Host.app().getCacheDir(), "red.png");
        // A solid red 64x64 PNG in the cache directory serves as the picked image, which makes the
        // new artwork easy to recognise by pixel.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PlayingActivity activity = PlayingTest.open("3");
        shadowOf(activity).clickMenuItem(R.id.action_change_art);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker result is delivered as if the user chose that file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.album_art_changed), ShadowToast.getTextOfLatestToast());
        Cursor cursor = Host.app().getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, service.getAlbumId()), null, null, null, null);
        cursor.moveToFirst();
        // After the change, the album row's art path points to a file ending in .img.
        assertTrue(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)).endsWith(".img"));
        cursor.close();
        ImageView artwork = (ImageView) activity.findViewById(R.id.artwork);
        // The screen's artwork must turn red, meaning it reloaded the picked image.
        Host.waitFor(() -> artwork.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) artwork.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);
    }

    @Test
    public void closingTheScreenClearsGlidesMemory() {
        ActivityController<PlayingActivity> controller = PlayingTest.open("0", null);
        // A bitmap is put into Glide's pool before the screen closes. Getting null for the same
        // size and config afterwards shows destroy emptied the pool.
        Glide.get(Host.app()).getBitmapPool().put(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        controller.pause().stop().destroy();
        assertNull(Glide.get(Host.app()).getBitmapPool().get(8, 8, Bitmap.Config.ARGB_8888));
    }
}
