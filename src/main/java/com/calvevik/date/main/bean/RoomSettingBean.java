/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.calvevik.date.main.bean;

public class RoomSettingBean {
}
