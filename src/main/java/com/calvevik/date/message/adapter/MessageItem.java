package com.calvevik.date.message.adapter;

/**
 * A list adapter as its click listeners see it: the item at a position.
 */
public interface MessageItem {
    Object getItem(int position);

    int getItemCount();
}
