/*
 * Holds a three-way state: -1 unset, 1 for true, 2 for false, and only 1 counts as enabled.
 */
package com.calvevik.date.business.account;

public class StateFlag {
    public int state = -1;

    public static StateFlag of(boolean state) {
        StateFlag flag = new StateFlag();
        flag.state = state ? 1 : 2;
        return flag;
    }

    public boolean isEnabled(){
        return state == 1;
    }
}
