/*
 * Holds one integer flower_love_id with its getter and setter; it stays 0 until set.
 */
package com.calvevik.date.main.bean;

public class FlowerRainFirstClickBean {

    private int flower_love_id;

    public int getFlower_love_id() {
        return flower_love_id;
    }

    public void setFlower_love_id(int flower_love_id) {
        this.flower_love_id = flower_love_id;
    }
}
