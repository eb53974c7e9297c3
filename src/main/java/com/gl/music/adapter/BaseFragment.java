/*
 * Template fragment: view creation inflates the subclass layout, then runs initView on it and
 * initData, in that order, while every onResume runs loadData, so loading repeats on each return
 * to the fragment.
 */
package com.gl.music.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment system, while the container
        // still supplies layout parameters.
        View contentView = inflater.inflate(getLayoutId(), container, false /*不进行附着父布局*/);
        initView(contentView);
        initData();
        return contentView;
    }



    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View contentView);

    protected abstract void initData();

    public abstract void loadData();
}
