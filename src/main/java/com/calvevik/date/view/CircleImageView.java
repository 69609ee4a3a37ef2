package com.calvevik.date.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's round avatar view: a circle-cropped image with an optional border (hdodenhof CircleImageView).
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
