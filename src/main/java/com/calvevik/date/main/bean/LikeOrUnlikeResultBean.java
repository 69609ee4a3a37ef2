/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package com.calvevik.date.main.bean;

public class LikeOrUnlikeResultBean {
}
