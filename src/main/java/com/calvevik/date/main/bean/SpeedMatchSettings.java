/*
 * Holds a user id, a today status with its date string, and an always status.
 */
package com.calvevik.date.main.bean;

public class SpeedMatchSettings {
    public String userId;
    public int todayStatus;
    public String todayDate;
    public int alwaysStatus;
}
