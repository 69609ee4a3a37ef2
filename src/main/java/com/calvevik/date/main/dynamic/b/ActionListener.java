/*
 * Declares the refresh and load-more events that a list host implements.
 */
package com.calvevik.date.main.dynamic.b;

public interface ActionListener {
    void onRefresh();

    void onLoadMore();
}
