/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.calvevik.date.main.live.bean;

public class HourListCountTopClickBean {
}
