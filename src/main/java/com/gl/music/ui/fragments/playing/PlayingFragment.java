/*
 * Drives a shared now-playing screen from MusicService. refresh reads the title, artist, play
 * state, favourite state, duration and position, and redraws the views. It runs on every service
 * broadcast and on a one-second tick, both active only between onResume and onPause. When the song
 * id differs from shownSongId, refresh also loads the artwork and calls the subclass hook
 * onSongChanged. Subclasses supply a layout holding every view id looked up in onCreateView, and a
 * picked image becomes the album's art through AlbumArtUpdateTask.
 */
package com.gl.music.ui.fragments.playing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gl.music.adapter.BaseActivity;
import com.gl.music.callbacks.AlbumArtCallback;
import com.gl.music.callbacks.PaletteCallback;
import com.gl.music.data.FavoriteStore;
import com.gl.music.data.artwork.ArtworkCache;
import com.gl.music.misc.utils.AppLogger;
import com.gl.music.misc.utils.ArtworkLoader;
import com.gl.music.misc.utils.SleepTimer;
import com.gl.music.misc.widgets.AlbumArtUpdateTask;
import com.gl.music.services.MusicService;
import com.gl.musicplayer.mp3player.R;

import java.io.File;
import java.util.Locale;

/**
 * What the four now playing layouts share: title, artist, artwork, play/pause, next, previous,
 * the favourite heart and a seek bar with elapsed and total time. They follow the service's
 * broadcasts and a once-a-second tick. Its menu reaches the sleep timer and "change album art".
 */
public abstract class PlayingFragment extends Fragment implements AlbumArtCallback {

    /**
     * Request code that onActivityResult matches to recognise the image picker's result.
     */
    private static final int REQUEST_ALBUM_ART = 5;

    protected ImageView artworkView;
    private TextView titleText;
    private TextView artistText;
    private TextView elapsedText;
    private TextView totalText;
    private ImageButton toggleButton;
    private ImageButton favoriteButton;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar; refresh then leaves the thumb and the elapsed time
     * alone.
     */
    private boolean tracking;
    /**
     * Id of the song last passed to loadArtwork and onSongChanged. The value -1 forces a reload on
     * the next refresh for any song whose id is not -1.
     */
    private long shownSongId = -1;
    private final Handler handler = new Handler();

    /**
     * Calls refresh and reposts itself every 1000 ms until onPause removes it, so the elapsed time
     * advances even without broadcasts.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Refreshes at once on metadata or play-state broadcasts, rather than waiting up to a second
     * for the next tick.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        setHasOptionsMenu(true);
        artworkView = (ImageView) view.findViewById(R.id.artwork);
        titleText = (TextView) view.findViewById(R.id.title);
        artistText = (TextView) view.findViewById(R.id.artist);
        elapsedText = (TextView) view.findViewById(R.id.elapsed_time);
        totalText = (TextView) view.findViewById(R.id.total_time);
        toggleButton = (ImageButton) view.findViewById(R.id.toggle);
        favoriteButton = (ImageButton) view.findViewById(R.id.action_favorite);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        // A single listener serves all four buttons and dispatches on the view id; with no service
        // a tap does nothing.
        View.OnClickListener controls = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicService service = getService();
                if (service == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.toggle:
                        service.toggle();
                        break;
                    case R.id.next:
                        service.next();
                        break;
                    case R.id.prev:
                        service.previous();
                        break;
                    case R.id.action_favorite:
                        service.toggleFavorite();
                        break;
                    default:
                        break;
                }
            }
        };
        // Each layout must contain all four ids; otherwise findViewById returns null and setting
        // the listener throws.
        for (int id : new int[]{R.id.toggle, R.id.next, R.id.prev, R.id.action_favorite}) {
            view.findViewById(id).setOnClickListener(controls);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // While dragging, only the elapsed label follows the thumb; the service seeks
                // once, on release.
                if (fromUser) {
                    elapsedText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Clearing tracking lets the next refresh move the thumb again. Seeking to the
                // progress value works because the bar's max is the duration, which formatTime
                // treats as milliseconds.
                tracking = false;
                MusicService service = getService();
                if (service != null) {
                    service.seekTo(bar.getProgress());
                }
            }
        });
        // Subclass views are set up after the shared ones, so initViews can rely on the shared
        // fields.
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        // Resetting to -1 makes the first refresh after resuming reload the artwork and call
        // onSongChanged, even when the song has not changed.
        shownSongId = -1;
        // The first tick is posted rather than run directly, so it comes on the handler's next
        // pass and then repeats on its own.
        handler.post(ticker);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        handler.removeCallbacks(ticker);
        super.onPause();
    }

    protected MusicService getService() {
        // The host activity must be a BaseActivity, or the cast throws. A detached fragment gets
        // null, which each caller shown here checks.
        return getActivity() != null ? ((BaseActivity) getActivity()).getService() : null;
    }

    /**
     * Shows the service's current song and play state; a new song also reloads the artwork and
     * calls onSongChanged.
     */
    protected void refresh() {
        MusicService service = getService();
        if (service == null) {
            return;
        }
        titleText.setText(service.getTitle());
        artistText.setText(service.getArtist());
        toggleButton.setImageResource(service.isPlaying() ? R.drawable.aw_ic_pause : R.drawable.aw_ic_play);
        // A new FavoriteStore is built on each call to look up the current song id.
        favoriteButton.setImageResource(new FavoriteStore(getContext()).isFavorite(service.getSongId())
                ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_outline);
        int duration = service.getDuration();
        int position = service.getPosition();
        // The max is set before the progress because SeekBar clamps the progress to its max.
        seekBar.setMax(duration);
        totalText.setText(formatTime(duration));
        if (!tracking) {
            seekBar.setProgress(position);
            elapsedText.setText(formatTime(position));
        }
        // Artwork loading and the subclass hook run only when the song id changes, not on every
        // tick.
        if (service.getSongId() != shownSongId) {
            shownSongId = service.getSongId();
            loadArtwork(service);
            onSongChanged(service);
        }
    }

    private void loadArtwork(MusicService service) {
        // Loads 600×600 artwork straight into artworkView and ignores the palette result.
        ArtworkLoader.load(getContext(), 600, 600, service.getAlbumName(), service.getAlbumId(), new PaletteCallback() {
            @Override
            public void onPaletteReady(Palette palette) {
            }
        }, artworkView);
    }

    /**
     * Minutes and seconds: 75,000 ms is "1:15".
     */
    public static String formatTime(int millis) {
        // Integer division drops the leftover milliseconds, and minutes are never split into
        // hours: 3,725,999 ms becomes 3,725 s, which formats as "62:05".
        int seconds = millis / 1000;
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.playing, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sleep_timer:
                // A running timer shows its details instead of opening a second dialog.
                if (SleepTimer.isActive) {
                    SleepTimer.showTimerInfo(getActivity());
                } else {
                    SleepTimer.showSleepTimerDialog(getActivity());
                }
                return true;
            case R.id.action_change_art:
                // Opens any app that can pick an image; the result returns to onActivityResult
                // with REQUEST_ALBUM_ART.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_ALBUM_ART);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies the picked image into the app's files and makes it the current album's art.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MusicService service = getService();
        // Other request codes, a cancelled pick, missing data or no service all end here with no
        // change.
        if (requestCode != REQUEST_ALBUM_ART || resultCode != Activity.RESULT_OK || data == null || service == null) {
            return;
        }
        // The file is named by album id under files/albumart, so each pick for the same album
        // targets the same path.
        File file = new File(new File(getContext().getFilesDir(), "albumart"), service.getAlbumId() + ".img");
        try {
            // openInputStream throws if the picked content cannot be opened. The catch below then
            // logs the error, and no update task is started.
            ArtworkCache.save(getContext().getContentResolver().openInputStream(data.getData()), file);
            // The fragment is passed as the AlbumArtCallback, so onAlbumArtUpdated runs when the
            // task reports back.
            new AlbumArtUpdateTask(file.getPath(), file.getPath(), getContext(), service.getAlbumId(), this).execute();
        } catch (Exception e) {
            AppLogger.logVerboseWithThrowable("PlayingFragment", "cannot read the picked image", e);
        }
    }

    @Override
    public void onAlbumArtUpdated() {
        MusicService service = getService();
        if (service != null) {
            loadArtwork(service);
            onSongChanged(service);
        }
    }

    /**
     * Layout inflated in onCreateView; it must hold every view id looked up there.
     */
    protected abstract int getLayoutId();

    /**
     * Hook for subclass views, called at the end of onCreateView; it does nothing by default.
     */
    protected void initViews(View view) {
    }

    /**
     * Called when another song starts (or its artwork changes); layouts that show the queue
     * refresh it here.
     */
    protected void onSongChanged(MusicService service) {
    }
}
