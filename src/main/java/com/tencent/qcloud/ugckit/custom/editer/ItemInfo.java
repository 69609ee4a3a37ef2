/*
 * Holds one item's style type, color index, text label, size level and an extra integer. The
 * constructor sets all five, and every field stays public and mutable.
 */
package com.tencent.qcloud.ugckit.custom.editer;

public class ItemInfo {
    public int styleType;
    public int colorIndex;
    public String label;//text 内容
    public int sizeLevel;
    public int extra;

    public ItemInfo(int styleType, int colorIndex, String label, int sizeLevel, int extra) {
        this.styleType = styleType;
        this.colorIndex = colorIndex;
        this.label = label;
        this.sizeLevel = sizeLevel;
        this.extra = extra;
    }
}
