package com.calvevik.date.message.model;

import java.util.List;

/**
 * Tree node whose children come from getSubItems. getLevel gives its depth in the tree.
 */
public interface IExpandable<T> {

    /**
     * Get childNode list
     */
    List<T> getSubItems();

    /**
     * Get Expandable state
     */
    boolean isExpanded();

    /**
     * set Expanded
     *
     * @param expanded expand state
     */
    void setExpanded(boolean expanded);

    /**
     * get level, deep
     */
    int getLevel();

}
