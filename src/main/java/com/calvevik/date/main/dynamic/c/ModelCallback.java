/*
 * Single-method receiver for model results: an int code plus an untyped payload that the receiver
 * casts according to the code.
 */
package com.calvevik.date.main.dynamic.c;

public interface ModelCallback {
    void onCallback(int code, Object result);
}
