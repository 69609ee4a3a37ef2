/*
 * Serializable holder for an intimacy level upgrade, with every value, including the levels and
 * the amount to the next level, kept as a String.
 */
package com.calvevik.date.main.message.bean;

import java.io.Serializable;

public class IntimacyUpgradeBean implements Serializable {
    public String currLevel;
    public String nextLevel;
    public String toNextLevelVal;
    public String toNickname;
    public String unlockPrivilege;
}
