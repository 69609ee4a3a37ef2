/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.calvevik.date.main.bean;

public class EmptyBean {
}
