/*
 * Callback that receives the position of a clicked list item.
 */
package com.calvevik.date.view;

public interface ItemClickListener {
    void onItemClick(int position);
}
