/*
 * Pairs a list position with a random number. The constructor sets both, and each can be changed
 * later through its setter.
 */
package com.calvevik.date.main.bean;

//客户端会存一个随机值和当前的下标
public class BottleRandomBean {

    private int listIndex;//下标
    private int random;//随机值

    public BottleRandomBean(int index, int random) {
        this.listIndex = index;
        this.random = random;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getRandom() {
        return random;
    }

    public void setRandom(int random) {
        this.random = random;
    }
}
