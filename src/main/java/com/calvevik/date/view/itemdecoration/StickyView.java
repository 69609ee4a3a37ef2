/*
 * Adapter hooks that let the sticky decoration find sticky rows and bind headers.
 */
package com.calvevik.date.view.itemdecoration;

import android.view.View;

public interface StickyView {
    boolean isSticky(View childView);
    int getHeaderLayoutId();
    int getHeaderId(View itemView);
}
