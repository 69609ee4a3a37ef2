/*
 * Declares loading, refresh, load-more, disconnect and lifecycle-observer operations for a visitor
 * screen.
 */
package com.calvevik.date.main.me.visitor;

public interface VisitorView {

    void loadData();

    void notifyDataChanged();

    void setLoadMoreEnabled(boolean enable);

    boolean onDisconnected();

    void toggleLifecycleObservers(boolean toggle);

}
