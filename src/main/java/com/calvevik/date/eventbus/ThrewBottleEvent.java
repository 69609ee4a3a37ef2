/*
 * Carries one boolean, set by the only constructor and changeable through setThrew; there is no
 * no-argument constructor.
 */
package com.calvevik.date.eventbus;

public class ThrewBottleEvent {

    public ThrewBottleEvent(boolean isThrew) {
        this.isThrew = isThrew;
    }

    private boolean isThrew;

    public boolean isThrew() {
        return isThrew;
    }

    public void setThrew(boolean threw) {
        isThrew = threw;
    }
}
