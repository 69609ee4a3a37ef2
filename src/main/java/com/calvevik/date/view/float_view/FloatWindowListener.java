package com.calvevik.date.view.float_view;

/**
 * Gestures on the floating window.
 */
public interface FloatWindowListener {
    void onSingleTap();

    void onDoubleTap();

    void onTouchUp();

    void onDragEnd();

    void onCloseClick();
}
