// Stand-in for DanmuLib (dmlib2) Direction: which way danmaku travel across the view.
package com.xujiaji.dmlib2;

public enum Direction {
    RIGHT_LEFT(1), LEFT_RIGHT(2), UP_DOWN(3), DOWN_UP(4);

    public final int value;

    Direction(int value) {
        this.value = value;
    }

    public static Direction fromValue(int value) {
        for (Direction d : values()) {
            if (d.value == value) {
                return d;
            }
        }
        return RIGHT_LEFT;
    }
}
