package com.chad.library.adapter.base.c;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface b {

    /**
     * Called when a child view of an item in the adapter has been clicked.
     *
     * @param adapter  the adapter holding the item view.
     * @param view     the child view that was clicked.
     * @param position position of the item in the adapter.
     */
    void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

}
