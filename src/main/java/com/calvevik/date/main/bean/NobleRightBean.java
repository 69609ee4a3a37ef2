/*
 * Holds an icon, a name and a right type for one right entry, each with a setter and a getter.
 */
package com.calvevik.date.main.bean;

public class NobleRightBean {

    /**
     * Stored as an int rather than text.
     */
    private int icon;
    private String name;
    private int rightType;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRightType(int rightType) {
        this.rightType = rightType;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getRightType() {
        return rightType;
    }
}
