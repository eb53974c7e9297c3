package com.gl.music.library;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.adapter.BaseRecyclerAdapter;
import com.gl.music.host.Host;
import com.gl.music.model.Album;
import com.gl.music.model.Artist;
import com.gl.music.model.Playlist;
import com.gl.music.model.Song;
import com.gl.music.model.SongFolder;
import com.gl.music.ui.activities.MainActivity;
import com.gl.musicplayer.mp3player.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A user's steps on MainActivity, for the tests. */
public final class Ui {

    /** Starts MainActivity past the intro and opens the tab at this pager position (-1: none). */
    public static MainActivity start(int tab) {
        Host.app().getSharedPreferences(Host.app().getPackageName(), 0).edit()
                .putBoolean("com.gl.musicplayer.mp3player..plc_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (tab >= 0) {
            ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(tab);
        }
        Host.waitFor(() -> main.getService() != null);
        return main;
    }

    /** Sets a column of the song's media store row. */
    public static void set(Song song, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id = ?",
                new String[]{String.valueOf(song.getId())});
    }

    /** The shown fragment of this class (searching child fragments too). */
    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        List<T> found = new ArrayList<>();
        Host.waitFor(() -> !collect(main.getSupportFragmentManager(), type, found).isEmpty());
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> collect(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getClass() == type && fragment.isVisible()) {
                found.add((T) fragment);
            }
            collect(fragment.getChildFragmentManager(), type, found);
        }
        return found;
    }

    /** The fragment's list once it holds n items. */
    public static RecyclerView list(Fragment fragment, int id, int n) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(id);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n);
        return list;
    }

    /** The names the list's adapter holds, in order. */
    public static List<String> names(RecyclerView list) {
        return names(((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems());
    }

    /** The titles or names of these items. */
    public static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof Song ? ((Song) item).getTitle() : item instanceof Album ? ((Album) item).getName()
                    : item instanceof Artist ? ((Artist) item).getName() : item instanceof Playlist
                    ? ((Playlist) item).getName() : ((SongFolder) item).getFolder().getName());
        }
        return names;
    }

    /** The row at this position, laid out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view with this id in the row at this position (the row itself for 0). */
    public static void tap(RecyclerView list, int position, int id) {
        View row = row(list, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        Host.settle(50);
    }

    /** The detail screen shown over the tabs. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T detail(MainActivity main) {
        FragmentManager manager = main.getSupportFragmentManager();
        Host.waitFor(() -> manager.findFragmentById(R.id.main_container) != null
                && manager.findFragmentById(R.id.main_container).getView() != null);
        return (T) manager.findFragmentById(R.id.main_container);
    }

    /** Picks this item of the activity's options menu. */
    public static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        Host.settle(50);
    }

    /** The ids of the visible items in this toolbar's menu, overflow included, once it is built. */
    public static List<Integer> shown(View bar) {
        Host.settle(50);
        Menu menu = ((Toolbar) bar).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                ids.add(menu.getItem(i).getItemId());
            }
        }
        return ids;
    }

    /** Presses the item with this id in this toolbar's menu, as a tap on it does. */
    public static void press(View bar, int id) {
        Host.settle(50);
        ((Toolbar) bar).getMenu().performIdentifierAction(id, 0);
        Host.settle(50);
    }

    /** Picks the item with this title in the popup menu shown last. */
    public static void pick(int title) {
        ListView list = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getTitle().equals(Host.app().getString(title))) {
                list.performItemClick(null, i, 0);
            }
        }
        Host.settle(50);
    }

    /** Types into the latest dialog's input (none: null) and presses its positive button. */
    public static void enter(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle(50);
    }

    /** The texts of the views under root; the one showing click (if not null) is clicked. */
    public static List<String> texts(View root, String click) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
            if (texts.get(0).equals(click)) {
                root.performClick();
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), click));
            }
        }
        return texts;
    }
}
