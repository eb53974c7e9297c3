package com.gl.music.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test-side steps a user takes on MainActivity: open a tab, find a list, tap a row or menu item. */
public final class Ui {

    private Ui() {
    }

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

    /** The shown fragment of this class (searching child fragments too). */
    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        List<T> found = new ArrayList<>();
        Host.waitFor(() -> (found.isEmpty() ? collect(main.getSupportFragmentManager(), type, found) : found).size() > 0);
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
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseRecyclerAdapter<?, ?>) list.getAdapter()).getItems()) {
            names.add(item instanceof Song ? ((Song) item).getTitle() : item instanceof Album ? ((Album) item).getName()
                    : item instanceof Artist ? ((Artist) item).getName() : item instanceof Playlist
                    ? ((Playlist) item).getName() : ((SongFolder) item).getFolder().getName());
        }
        return names;
    }

    /** Taps the view with this id in the row at this position (the row itself for 0). */
    public static void tap(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        Host.settle(50);
    }

    /** Picks this item of the activity's options menu. */
    public static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        Host.settle(50);
    }

    /** The texts of the views under root. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
