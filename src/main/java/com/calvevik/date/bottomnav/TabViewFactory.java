package com.calvevik.date.bottomnav;

import android.view.View;

/**
 * Implemented by a pager adapter that makes its own bottom tab views for TabPageIndicator.
 */
public interface TabViewFactory {

    /**
     * @param identity the page title (may be empty)
     * @param position page index
     * @param offset   width available to one tab, in pixels
     */
    View createTabView(String identity, int position, int offset);
}
