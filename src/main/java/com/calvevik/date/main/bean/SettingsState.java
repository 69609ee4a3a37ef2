/*
 * Holds two flags and a date string, all set together by the constructor; the fields stay public
 * and can be changed afterwards.
 */
package com.calvevik.date.main.bean;

public class SettingsState {

    public SettingsState(boolean forceModel, String date, boolean enabled) {
        this.forceModel = forceModel;
        this.date = date;
        this.enabled = enabled;
    }

    public boolean forceModel;
    public boolean enabled;
    public String date;
}
