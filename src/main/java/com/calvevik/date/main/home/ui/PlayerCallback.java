/*
 * Optional player callbacks with no-op defaults, so implementers override only what they need;
 * isAttached reports false and getRvLayoutManager returns null unless overridden.
 */
package com.calvevik.date.main.home.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface PlayerCallback {

    default void onSeek(long progress) {

    }

    default void onReady() {}

    default void onStop() {

    }

    default boolean isAttached() {
        return false;
    }

    default RecyclerView.LayoutManager getRvLayoutManager(){
        return null;
    }
}
