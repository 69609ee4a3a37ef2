/*
 * Holds one gift quantity together with whether that quantity is currently selected.
 */
package com.calvevik.date.main.live.gift;

public class GiftNumChoice {
    public int num;
    public boolean selected;

    public GiftNumChoice(int num, boolean selected) {
        this.num = num;
        this.selected = selected;
    }
}
