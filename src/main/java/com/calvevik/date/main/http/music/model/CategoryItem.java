/*
 * Holds a music category in public fields with no accessors; id is a String, and type is an int
 * that reads 0 when unset.
 */
package com.calvevik.date.main.http.music.model;

import java.io.Serializable;

/** A music category. */
public class CategoryItem implements Serializable {
    public String id;
    public String name;
    public String icon;
    public int type;

    @Override
    public String toString() {
        return "CategoryItem{id=" + id + ", name=" + name + ", icon=" + icon + ", type=" + type + '}';
    }
}
