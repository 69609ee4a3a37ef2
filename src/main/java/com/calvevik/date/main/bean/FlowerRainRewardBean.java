/*
 * Holds one integer flower count, 0 until set, with a getter and setter.
 */
package com.calvevik.date.main.bean;

public class FlowerRainRewardBean {

    private int flower_num;

    public int getFlower_num() {
        return flower_num;
    }

    public void setFlower_num(int flower_num) {
        this.flower_num = flower_num;
    }
}
