/*
 * Listener for an action, called either bare or carrying a string value.
 */
package com.calvevik.date.view;

public interface ActionCallback {
    void onAction();
    void onActionWithValue(String value);
}
