/*
 * Holds one count. It starts at -1 until the parsed or assigned value replaces it.
 */
package com.calvevik.date.main.me.bean;

public class DrawCardTimes {
    public int number = -1;
}
