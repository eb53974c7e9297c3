/*
 * Shows a dialog that lists six numbered tab titles in a list whose rows can be dragged to new
 * positions. The adapter receives this fragment as its drag-start listener, and the touch callback
 * wraps that same adapter. When the adapter calls onStartDrag with a row's holder, the touch
 * helper starts the drag, and the callback applies the moves to the adapter. The create button in
 * the layout stays hidden, and the positive button only dismisses the dialog.
 */
package com.gl.music.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gl.music.misc.utils.CustomLayoutManager;
import com.gl.music.misc.utils.ItemTouchContracts;
import com.gl.music.ui.adapter.RemovedTabsAdapter;
import com.gl.musicplayer.mp3player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the touch helper in a field so that onStartDrag, which runs after the dialog is built, can
 * reach it.
 */
public class PlaylistPickerDialog extends DialogFragment implements ItemTouchContracts.OnStartDragListener {
    private RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private RemovedTabsAdapter adapter;
    private Button createButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A throwaway LinearLayout is passed as the parent so the layout's root params resolve,
        // and attachToRoot is false because the dialog adds the view itself through customView.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.playlist_picker, new LinearLayout(getActivity()), false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        createButton = (Button) view.findViewById(R.id.create_playlist);
        // This dialog only reorders the listed titles, so the create-playlist button from the
        // shared layout is removed from view and takes no space.
        createButton.setVisibility(View.GONE);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        CustomLayoutManager layoutManager = new CustomLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Passing this fragment as the listener routes the adapter's drag requests back to
        // onStartDrag.
        adapter = new RemovedTabsAdapter(getActivity(), this);
        ItemTouchContracts callback = new ItemTouchContracts(adapter);
        // The helper must be attached before rows can be dragged. It reports moves through the
        // callback, which wraps the same adapter that shows the rows.
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // The numeric prefixes are part of the title strings themselves, and the list starts in
        // this fixed order each time the dialog is created.
        List<String> titles = new ArrayList<>();
        titles.add("1. " + getString(R.string.recentlists));
        titles.add("2. " + getString(R.string.folder));
        titles.add("3. " + getString(R.string.song));
        titles.add("4. " + getString(R.string.sort_order_entry_album));
        titles.add("5. " + getString(R.string.sort_order_entry_artist));
        titles.add("6." + getString(R.string.playlist));
        adapter.setItems(titles);
        recyclerView.setAdapter(adapter);

        builder.title(getString(R.string.tab_remove))
                .cancelable(true)
                .positiveText(R.string.okay)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .customView(view, false);
        // show() builds and displays the dialog at once, and the returned instance becomes the
        // dialog this fragment manages.
        return builder.show();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Hands the held row to the helper so the drag starts immediately, without waiting for a
        // long press.
        touchHelper.startDrag(holder);
    }
}
