/*
 * Carries one verification flag, set by the constructor and changeable afterwards through
 * setIdentified; the field itself is package-private.
 */
package com.calvevik.date.eventbus;

/**
 * 实名验证事件
 */
public class RealNameEvent {
    boolean isIdentified;

    public RealNameEvent(boolean state){
        isIdentified  = state;
    }

    public boolean isIdentified() {
        return isIdentified;
    }

    public void setIdentified(boolean isIdentified) {
        this.isIdentified = isIdentified;
    }
}
