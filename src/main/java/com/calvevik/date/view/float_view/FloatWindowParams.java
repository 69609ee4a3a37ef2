package com.calvevik.date.view.float_view;

/**
 * Position and size of the floating window, kept between showings: window x/y/width/height, the
 * content width, the screen bounds it may move in and its size limits.
 */
public class FloatWindowParams {
    public int x;
    public int y;
    public int width;
    public int height;
    /** Width of the content view; its height is width * aspectRatio. */
    public int contentWidth;
    public int screenWidth;
    public int screenHeight;
    /** Top band (status bar) the window may not enter. */
    public int minY;
    /** Gap kept to the screen edge when the window snaps to it. */
    public int cornerMargin;
    public int maxWidth;
    public int minWidth;
    /** Height / width of the content. */
    public float aspectRatio;
}
