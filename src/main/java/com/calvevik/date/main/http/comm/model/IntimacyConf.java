/*
 * Describes one intimacy level with a picture reference, a name, the level number and its min and
 * max bounds; the class only stores them.
 */
package com.calvevik.date.main.http.comm.model;

import java.io.Serializable;

/** One intimacy level of the config: its picture number and bounds. */
public class IntimacyConf implements Serializable {
    private String img;
    private String name;
    private int level;
    /**
     * Both bounds default to 0 when unset, so an unset level reads as the range 0 to 0; nothing in
     * this class ties min to max.
     */
    private int min;
    private int max;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public String toString() {
        return "IntimacyConf{img=" + img + ", name=" + name + ", level=" + level + ", min=" + min + ", max=" + max + '}';
    }
}
