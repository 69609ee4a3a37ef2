/*
 * Declares the two classification codes that every detail-list entry reports: getDataType returns
 * a DATA_ value and getItemType returns a TYPE_ value.
 */
package com.calvevik.date.main.bean;

public abstract class UserDetailMultiEntity {

    public static final int DATA_HEAD = 1;
    public static final int DATA_CERTIFICATION = 2;
    public static final int DATA_POST = 3;
    public static final int DATA_USER_INFO = 4;
    public static final int DATA_LABEL = 5;
    public static final int DATA_GIFT = 6;




    /**
     * TYPE_ values reuse numbers from the DATA_ range; for example, 1 is both DATA_HEAD and
     * TYPE_CATEGORY. A code therefore has meaning only alongside the getter that returned it.
     */
    public static final int TYPE_GIFT = 0;
    public static final int TYPE_CATEGORY = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_DYNAMIC = 3;
    public static final int TYPE_CERTIFICATION = 4;
    public static final int TYPE_HEAD_INFO = 5;
    public static final int TYPE_RV = 6;

    public abstract int getItemType();

    public abstract int getDataType();
}
