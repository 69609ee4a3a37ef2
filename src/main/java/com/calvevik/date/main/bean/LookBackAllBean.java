/*
 * Declares an empty class with no fields or methods.
 */
package com.calvevik.date.main.bean;

public class LookBackAllBean {
}
