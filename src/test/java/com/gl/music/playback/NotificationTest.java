/*
 * Tests of what MusicService publishes while playing: the notification with id 1127, its buttons,
 * and the media session's metadata and playback state. setUp plays the tracks from
 * ServiceTest.setUpTracks starting at index 1. The assertions expect that song to be Beta by Ben
 * from the album Second, 6000 ms long. The notification's RemoteViews are applied to real views so
 * their texts, images and clicks can be checked.
 */
package com.gl.music.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.gl.music.data.FavoriteStore;
import com.gl.music.host.Host;
import com.gl.music.model.Song;
import com.gl.music.services.MusicService;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.musicplayer.mp3player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.gl.music.playback.ServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private MusicService service;

    @Before
    public void setUp() {
        List<Song> songs = ServiceTest.setUpTracks();
        service = Host.startService();
        // Index 1 starts playback on the second track, so the first next press has a track after
        // it to move to.
        service.playSongs(songs, 1);
        idle(0);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsReachTheService() {
        Notification notification = shadowOf(Host.app().getSystemService(NotificationManager.class))
                .getNotification(1127);
        // Both layouts are inflated because the title is checked in the big one and the artist and
        // toggle in the small one.
        View big = notification.bigContentView.apply(Host.app(), null);
        View small = notification.contentView.apply(Host.app(), null);
        assertEquals("Beta", text(big, R.id.title));
        assertEquals("Ben", text(small, R.id.small_artist));
        // While playing, the toggle shows the pause icon.
        assertEquals(R.drawable.aw_ic_pause, shadowOf(((ImageView) small.findViewById(R.id.small_toggle))
                .getDrawable()).getCreatedFromResId());
        assertNotNull(((ImageView) big.findViewById(R.id.artwork)).getDrawable());
        // next moves from Beta to Gamma, and favorite then marks Gamma, the current song.
        click(big, R.id.next);
        assertEquals("Gamma", service.getTitle());
        click(big, R.id.action_favorite);
        assertEquals(true, new FavoriteStore(Host.app()).isFavorite(service.getSongId()));
        click(small, R.id.small_toggle);
        assertEquals(false, service.isPlaying());
        click(small, R.id.small_item_view);
        assertEquals(PlayingActivity.class.getName(), started());
    }

    @Test
    public void stopKeyLeavesNoNotificationTillPlaybackResumes() {
        long now = SystemClock.uptimeMillis();
        // The stop key is sent as a full press, down then up.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(Host.app().getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, KeyEvent.KEYCODE_MEDIA_STOP, 0)));
        }
        Host.settle(100);
        assertFalse(service.isPlaying());
        // Stopping removes the notification rather than leaving a paused one, and resume posts it
        // again.
        assertNull(shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(1127));
        service.resume();
        idle(0);
        assertNotNull(shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(1127));
    }

    @Test
    public void sessionPublishesTheSongAndThePlayState() {
        // The host's session service keeps nothing: read what the session was given.
        MediaMetadataCompat metadata = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service.getSession(), "mImpl"), "mMetadata");
        assertEquals("Beta", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Ben", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("Second", metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
        // METADATA_KEY_DURATION is in milliseconds, so this is the six-second track.
        assertEquals(6000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertNotNull(metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART));
        assertEquals(PlaybackStateCompat.STATE_PLAYING,
                service.getSession().getController().getPlaybackState().getState());
        // The session state follows pause, going from PLAYING to PAUSED.
        service.pause();
        assertEquals(PlaybackStateCompat.STATE_PAUSED,
                service.getSession().getController().getPlaybackState().getState());
    }
}
