/*
 * An EditText that shows a clear icon as its right compound drawable while it holds text, and
 * empties itself when a tap is released near the right edge. The icon is the last non-null right
 * drawable that reached the overridden setCompoundDrawables, so hiding it by passing null keeps it
 * for later. The text watcher shows or hides the icon on every change, and focus changes toggle it
 * for non-empty text. onTouchEvent uses the icon's bounds to size the tap zone.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {


    //要操作的清空的图标
    private Drawable clearDrawable;
    //判断是否有焦点
    private boolean hasFocus;
    //image左上右下边距
    private Rect bounds;

    private final String tag = "MyEditText";

    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        updateClearIcon();
        // Only onTextChanged reacts; the other two callbacks are empty.
        addTextChangedListener(new TextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Replaces all four compound drawables, so any left, top or bottom drawable is dropped too.
     * Before any right drawable has been seen clearDrawable is null and no icon shows.
     */
    public void updateClearIcon() {
        if (getText().toString().length() == 0) {
            this.setCompoundDrawables(null, null, null, null);
        } else {
            this.setCompoundDrawables(null, null, clearDrawable, null);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The remembered clear icon is kept so it can show again after the view is reattached.
        bounds = null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Kept for onTouchEvent, which clears text only on a tap made while focused.
        hasFocus = focused;


        if (clearDrawable != null) {
            // Empty text keeps whatever updateClearIcon set.
            if (getText().toString().length() > 0) {
                if (focused) {
                    setCompoundDrawables(null, null, clearDrawable, null);
                } else {
                    setCompoundDrawables(null, null, null, null);
                }
            }

        }

    }

    @Override public boolean onTouchEvent(MotionEvent event) {

        // a tap released near the right edge clears the text
        if (clearDrawable!=null) {
            // Only the release point counts, so a drag that ends inside the zone also clears.
            if (event.getAction() == MotionEvent.ACTION_UP&&hasFocus) {
                bounds = clearDrawable.getBounds();
                int x = (int) event.getX();
                // The hit zone begins three drawable widths left of getWidth(); with a 40 px icon
                // that is 120 px.
                if (x > (getWidth() - bounds.width() * 3)) {
                    setText("");
                    //内部处理触摸事件为ACTION_CANCEL，同时也阻止了输入法隐藏的监听
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        //获取要操作的图标
        if (right != null) {
            // Any non-null right drawable becomes the clear icon; a null keeps the previous one.
            clearDrawable = right;

        }
        super.setCompoundDrawables(left, top, right, bottom);

    }

}
