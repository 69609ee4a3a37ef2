/*
 * Abstract base whose subclasses each report one int type code, chosen from the four constants 0
 * to 3.
 */
package com.calvevik.date.main.bean;

public abstract class ProviderMultiEntity {

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_ITEM = 3;


    public abstract int getType();

}
