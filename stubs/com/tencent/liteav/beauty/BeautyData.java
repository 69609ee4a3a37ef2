// Stand-in for Tencent LiteAV/UGCKit BeautyData: one entry of a beauty or filter list (icon and label).
package com.tencent.liteav.beauty;

public class BeautyData {
    public int icon;
    public String text;

    public BeautyData(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }
}
