/*
 * Keeps a queue of songs and plays it through the media player from MediaPlayerHolder, as a
 * started service that screens also bind to through LocalBinder. Control comes in three ways:
 * intent actions in onStartCommand, direct calls from bound screens, and player callbacks for song
 * completion and audio focus. play prepares a song, records it as recently played and then resumes
 * it. Every later change flows through notifyChange, which saves the state and refreshes the
 * outside views. queue, queuePosition and prepared are shared by all methods, and prepared must be
 * true before the player is started, paused or queried.
 */
package com.gl.music.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;

import com.gl.music.data.FavoriteStore;
import com.gl.music.database.FavoritesDatabase;
import com.gl.music.equalizer.EqualizerHelper;
import com.gl.music.misc.utils.AppLogger;
import com.gl.music.misc.utils.SettingsStore;
import com.gl.music.model.Song;
import com.gl.music.ui.activities.PlayingActivity;
import com.gl.music.ui.homeWidget.MusicWidget4x2;
import com.gl.music.ui.homeWidget.MusicWidget4x4;
import com.gl.music.ui.homeWidget.MusicWidget5x5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue with MediaPlayerHolder's player. Every change of song or play state saves the
 * state and updates the notification, the media session, the widgets and the screens (a local
 * broadcast of META_CHANGED or PLAYSTATE_CHANGED).
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final String ACTION_TOGGLE = "com.gl.musicplayer.mp3player.ACTION_TOGGLE";
    public static final String ACTION_PLAY = "com.gl.musicplayer.mp3player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.gl.musicplayer.mp3player.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.gl.musicplayer.mp3player.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.gl.musicplayer.mp3player.ACTION_PREVIOUS";
    public static final String ACTION_STOP = "com.gl.musicplayer.mp3player.ACTION_STOP";
    public static final String ACTION_FAVORITE = "com.gl.musicplayer.mp3player.widget_fav";
    public static final String ACTION_PLAYING_VIEW = "com.gl.musicplayer.mp3player.PLAYING_VIEW";
    public static final String PLAYSTATE_CHANGED = "com.gl.musicplayer.mp3player.PLAYSTATE_CHANGED";
    public static final String META_CHANGED = "com.gl.musicplayer.mp3player.META_CHANGED";

    /**
     * Held in repeatMode and saved with the state. Only onCompletion reads them; next and previous
     * always wrap around.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_ALL = 1;
    public static final int REPEAT_ONE = 2;

    private final IBinder binder = new LocalBinder();
    private final List<Song> queue = new ArrayList<>();
    private final Random random = new Random();
    /**
     * Index of the current song in queue. It is -1 until something is queued, so getCurrentSong
     * returns null.
     */
    private int queuePosition = -1;
    private boolean shuffle;
    private int repeatMode;
    /**
     * True only after prepare succeeded for the current song. It is set back to false before each
     * new prepare and in onDestroy.
     */
    private boolean prepared;
    /** Set by stop, cleared once playback starts again: until then no notification is posted. */
    private boolean stopped;
    private MediaPlayer player;
    private MediaSessionCompat session;
    private AudioManager audioManager;

    /**
     * Bound clients in this process get the running service object itself and call its methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * The widgets ask for the current song with "command" (4x2), "command1" (4x4) and "command2"
     * (5x5), naming the instances to refresh.
     */
    private final BroadcastReceiver widgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ids of the widget instances to refresh, handed straight to the widget of the
            // matching size.
            int[] ids = intent.getIntArrayExtra("appWidgetIds");
            String action = intent.getAction();
            if ("com.gl.musicplayer.mp3player.command".equals(action)) {
                MusicWidget4x2.getInstance().updateWidget(MusicService.this, ids, PLAYSTATE_CHANGED);
            } else if ("com.gl.musicplayer.mp3player.command1".equals(action)) {
                MusicWidget4x4.getInstance().updateWidget(MusicService.this, ids, PLAYSTATE_CHANGED);
            } else if ("com.gl.musicplayer.mp3player.command2".equals(action)) {
                MusicWidget5x5.getInstance().updateWidget(MusicService.this, ids, PLAYSTATE_CHANGED);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // This service makes itself the completion listener of the shared player, so onCompletion
        // advances the queue.
        player = MediaPlayerHolder.getInstance().getPlayer();
        player.setOnCompletionListener(this);

        // Media buttons reach MediaButtonReceiver, which counts headset clicks and sends the
        // actions back here.
        ComponentName buttonReceiver = new ComponentName(this, MediaButtonReceiver.class);
        session = new MediaSessionCompat(this, "MusicService", buttonReceiver, null);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Handing the event to MediaButtonReceiver and returning true marks it handled, so
                // the session adds no handling of its own.
                new MediaButtonReceiver().onReceive(MusicService.this, mediaButtonEvent);
                return true;
            }
        });
        session.setActive(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gl.musicplayer.mp3player.command");
        filter.addAction("com.gl.musicplayer.mp3player.command1");
        filter.addAction("com.gl.musicplayer.mp3player.command2");
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(widgetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetReceiver, filter);
        }
        // Runs last because it prepares the player and refreshes widgets, which need the player
        // and session set up above.
        restoreState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can get a null intent. The action is then null, no branch
        // matches and nothing plays.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE.equals(action)) {
            toggle();
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            previous();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_FAVORITE.equals(action)) {
            toggleFavorite();
        } else if (ACTION_PLAYING_VIEW.equals(action)) {
            // A service has no task of its own, so the activity has to start with
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, PlayingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Saved first, while prepared is still true, so the position is read from the player;
        // after reset, getPosition would return 0.
        saveState();
        unregisterReceiver(widgetReceiver);
        session.release();
        audioManager.abandonAudioFocus(this);
        EqualizerHelper.release();
        player.reset();
        prepared = false;
        super.onDestroy();
    }

    /**
     * Plays the list from the given position in order.
     */
    public void playSongs(List<Song> songs, int position) {
        // A null list or a position outside it leaves the queue and playback untouched.
        if (songs == null || position < 0 || position >= songs.size()) {
            return;
        }
        // Playing from a chosen position turns shuffle off, so next steps through the list in
        // order.
        shuffle = false;
        queue.clear();
        queue.addAll(songs);
        play(position);
    }

    /**
     * With shuffle on, plays the list from a random song and keeps picking at random.
     */
    public void playSongs(List<Song> songs, boolean shuffle) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        queue.clear();
        queue.addAll(songs);
        this.shuffle = shuffle;
        // Example: with five songs and shuffle on, the start index is 0 to 4; without shuffle, the
        // first song plays.
        play(shuffle ? random.nextInt(queue.size()) : 0);
    }

    /**
     * Puts the song right after the current one, or plays it when nothing is queued.
     */
    public void playNext(Song song) {
        if (queue.isEmpty()) {
            queue.add(song);
            play(0);
        } else {
            // Sends no notification, and the current index stays the same. With shuffle off, the
            // new song is the one next plays.
            queue.add(queuePosition + 1, song);
        }
    }

    public void play(int position) {
        if (position < 0 || position >= queue.size()) {
            return;
        }
        // Set before prepare. If preparing fails, the index still points at the failed song,
        // prepared is false and no change is broadcast.
        queuePosition = position;
        Song song = queue.get(position);
        if (!prepare(song)) {
            return;
        }
        // Only songs that prepared are written to the recently played list.
        FavoritesDatabase recent = new FavoritesDatabase(this, "RecentlyPlayed", true);
        recent.addSong(song);
        recent.close();
        // META_CHANGED goes out before resume, so listeners see the new song even if audio focus
        // is refused and it stays paused.
        notifyChange(META_CHANGED);
        resume();
    }

    private boolean prepare(Song song) {
        // Cleared first so that a failing setDataSource or prepare leaves the player marked as
        // unprepared.
        prepared = false;
        try {
            player.reset();
            player.setDataSource(song.getPath());
            // The synchronous prepare blocks until the file is ready, or it throws.
            player.prepare();
            prepared = true;
            // The equalizer follows the saved switch on each new song. It is attached to the
            // player's audio session when the switch is on and released when it is off.
            if (SettingsStore.peekInstance().isEqSwitch()) {
                EqualizerHelper.open(player.getAudioSessionId());
                EqualizerHelper.setEnabled(true);
            } else {
                EqualizerHelper.release();
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller sees false.
            AppLogger.logVerboseWithThrowable("MusicService", "cannot play " + song.getPath(), e);
        }
        return prepared;
    }

    /**
     * Starts or continues the prepared song once audio focus is granted.
     */
    public void resume() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        // If focus is refused, nothing starts, stopped stays as it was and no broadcast is sent.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            player.start();
            // Cleared only here, so after stop the notification returns only once playback
            // actually starts.
            stopped = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    public void stop() {
        // Set before pause so that the pause's notifyChange does not post the notification again
        // just before it is cancelled.
        stopped = true;
        pause();
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(1127);
        stopSelf();
    }

    public void next() {
        if (queue.isEmpty()) {
            return;
        }
        // Example: at index 4 of a queue of 5, (4 + 1) % 5 = 0, so next wraps to the first song
        // whatever the repeat mode. With shuffle, any index can come up, including the current
        // one.
        play(shuffle ? random.nextInt(queue.size()) : (queuePosition + 1) % queue.size());
    }

    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        // Example: at index 0 of a queue of 5, (0 - 1 + 5) % 5 = 4, the last song. Adding the size
        // keeps the remainder from going negative.
        play((queuePosition - 1 + queue.size()) % queue.size());
    }

    public void seekTo(int position) {
        if (prepared) {
            // The position is in milliseconds. PLAYSTATE_CHANGED lets screens redraw the progress.
            player.seekTo(position);
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * At the end of a song: repeat one plays it again; shuffle picks another at random; else the
     * next song plays, and after the last one the queue starts over only with repeat all.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == REPEAT_ONE) {
            play(queuePosition);
        } else if (shuffle) {
            next();
        } else if (queuePosition + 1 < queue.size()) {
            play(queuePosition + 1);
        } else if (repeatMode == REPEAT_ALL) {
            play(0);
        } else {
            // Example: three songs, index 2, repeat none. Nothing plays and listeners are told the
            // state changed, so the controls can show the stopped state.
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Losing focus, for good or for a while (a call, another player, the sleep timer's request),
     * pauses playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Other changes leave playback as it is, such as AUDIOFOCUS_GAIN or a loss that allows
        // ducking. Regaining focus does not resume playback.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            pause();
        }
    }

    public void toggleFavorite() {
        Song song = getCurrentSong();
        if (song != null) {
            new FavoriteStore(this).toggle(song);
            // Sends META_CHANGED so that screens and widgets redraw the favourite state of the
            // current song.
            notifyChange(META_CHANGED);
        }
    }

    /**
     * Swaps two queue entries, as the queue list does when a row is dragged; the current song
     * keeps playing and its position follows it.
     */
    public void moveQueueItem(int from, int to) {
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size()) {
            return;
        }
        // This is a swap, not a shift: entries between the two indices keep their places.
        Collections.swap(queue, from, to);
        // Example: playing index 3 and swapping 1 and 3 puts the current song at 1, so
        // queuePosition becomes 1.
        if (queuePosition == from) {
            queuePosition = to;
        } else if (queuePosition == to) {
            queuePosition = from;
        }
    }

    /**
     * Removes a queue entry other than the current song.
     */
    public void removeQueueItem(int position) {
        // Removing the current song is refused, so getCurrentSong keeps returning the song loaded
        // in the player.
        if (position < 0 || position >= queue.size() || position == queuePosition) {
            return;
        }
        queue.remove(position);
        // Example: playing index 4 and removing index 2 shifts the song to index 3, and
        // queuePosition follows it. Removals after the current song need no change.
        if (position < queuePosition) {
            queuePosition--;
        }
    }

    private void notifyChange(String what) {
        // State is saved on every change, so restoreState can pick up the latest song and
        // position.
        saveState();
        if (!stopped) {
            NotificationUpdater.updateNotification(this, what);
        }
        // The session, widgets and local listeners are updated even while stopped.
        SessionMetadataUpdater.updateSession(session, this, what);
        refreshWidgets(what);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(what));
    }

    /** Pushes the current song to every placed widget of the three sizes. */
    private void refreshWidgets(String what) {
        MusicWidget4x2.getInstance().refreshWidgets(this, what);
        MusicWidget4x4.getInstance().refreshWidgets(this, what);
        MusicWidget5x5.getInstance().refreshWidgets(this, what);
    }

    private void saveState() {
        Song song = getCurrentSong();
        // With no current song, the previously saved state is kept.
        if (song == null) {
            return;
        }
        SettingsStore store = SettingsStore.peekInstance();
        store.saveNowPlaying(isPlaying(), getPosition(), repeatMode, shuffle, song.getTitle(), song.getArtist(),
                song.getPath(), song.getId(), song.getAlbumId());
        store.saveSongInfo(song);
    }

    /**
     * Puts the last saved song back in the queue, prepared at its saved position but not playing,
     * and shows it on the placed widgets.
     */
    private void restoreState() {
        SettingsStore store = SettingsStore.peekInstance();
        // Repeat and shuffle are restored even when no song was saved.
        repeatMode = store.getRepeatMode(REPEAT_NONE);
        shuffle = store.getShuffle(false);
        String path = store.getSavedSongPath();
        if (path == null) {
            return;
        }
        Song song = new Song();
        song.setId(store.getSavedSongId());
        song.setTitle(store.getSavedSongTitle());
        song.setArtist(store.getSavedSongArtist());
        song.setAlbum(store.getSavedSongAlbum());
        song.setAlbumId(store.getSavedSongAlbumId());
        song.setTrack(store.getSavedSongTrack());
        song.setYear(store.getSavedSongYear());
        song.setPath(path);
        int position = store.getSavedPosition();
        // After a restart the queue holds only this one song.
        queue.add(song);
        queuePosition = 0;
        // Prepared without asking for audio focus and without notifyChange, so nothing plays and
        // no notification is posted. If preparing fails, the song stays queued but unprepared.
        if (prepare(song)) {
            player.seekTo(position);
        }
        refreshWidgets(PLAYSTATE_CHANGED);
    }

    public Song getCurrentSong() {
        // Null while queuePosition is -1 or past the end of the queue.
        return queuePosition >= 0 && queuePosition < queue.size() ? queue.get(queuePosition) : null;
    }

    public List<Song> getQueue() {
        return queue;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    /**
     * This getter and the ones after it return "" or 0 when no song is current, so callers need no
     * null check.
     */
    public String getTitle() {
        Song song = getCurrentSong();
        return song != null ? song.getTitle() : "";
    }

    public String getArtist() {
        Song song = getCurrentSong();
        return song != null ? song.getArtist() : "";
    }

    public String getAlbumName() {
        Song song = getCurrentSong();
        return song != null ? song.getAlbum() : "";
    }

    public long getAlbumId() {
        Song song = getCurrentSong();
        return song != null ? song.getAlbumId() : 0;
    }

    public long getSongId() {
        Song song = getCurrentSong();
        return song != null ? song.getId() : 0;
    }

    public boolean isPlaying() {
        // Reports false until a song has prepared.
        return prepared && player.isPlaying();
    }

    public int getPosition() {
        // Returns 0 when no song is prepared, for example at start-up with nothing saved, after a
        // failed prepare, or after onDestroy.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public MediaSessionCompat getSession() {
        return session;
    }
}
