/*
 * A FrameLayout that hides the soft keyboard whenever a touch gesture ends over it. It checks both
 * when events pass through to children during interception and when it handles them itself. Both
 * touch hooks pass their result up from the superclass, so dispatch and interception behave as in
 * a plain FrameLayout.
 */
package com.calvevik.date.main.live.clearscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;

public class ClearScreenView extends FrameLayout {
    private InputMethodManager inputMethodManager;

    public ClearScreenView(Context context) {
        this(context, null);
    }

    public ClearScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 让其能获取焦点，响应事件
        setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
            }
        });
    }



    private void hideSoftKeyboard() {
        if (inputMethodManager != null) {
            // Flags 0 means no extra hide conditions; the boolean result is logged only.
            boolean result = inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
            Logger.debug("hideSoftKeyboard result====>" + result);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.debug("onInterceptTouchEvent ====" + ev.getAction());
        // The raw action is compared, so only a plain up or cancel matches, not pointer events
        // carrying an index.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideSoftKeyboard();
                break;
        }
        // Always defers to the superclass, so touches still reach the children.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("onTouchEvent ====" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hideSoftKeyboard();
                break;
        }
        // The superclass handles the click path for the empty listener.
        return super.onTouchEvent(event);
    }
}
