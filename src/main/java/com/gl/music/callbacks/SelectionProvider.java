package com.gl.music.callbacks;

import com.gl.music.ui.adapter.ItemAdapter;
import com.gl.music.ui.adapter.SelectableSongAdapter;

/**
 * Hands the action mode the adapter whose selection it acts on.
 */
public interface SelectionProvider {
    SelectableSongAdapter getAdapter();

    ItemAdapter getItemAdapter();
}
