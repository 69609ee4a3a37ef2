/*
 * Container that the user can drag inside its parent by raw touch coordinates and that, on
 * release, can bounce to the left or right edge. Touch-down records the start point and the
 * parent's size and window top. Each move shifts the view by the delta since the last accepted
 * event, clamped to the parent. Up or cancel snaps the view when autoSnap is on. While a drag is
 * under way, an attached ClearScreenLayout is disabled, and it is enabled again on release.
 */
package com.calvevik.date.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.calvevik.date.R;
import com.calvevik.date.main.live.clearscreen.ClearScreenLayout;

public class AttachButton extends RelativeLayout {
    /**
     * 是否自动吸附
     */
    private boolean autoSnap;
    private ClearScreenLayout clearScreenLayout;

    private float touchX;
    private float touchY;

    @SuppressWarnings("UnusedDeclaration")
    public AttachButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        readAttributes(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AttachButton(Context context) {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public AttachButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final String tag = "AttachButton";

    /**
     * 是否可以拖动
     */
    private boolean draggable;
    /**
     * 是否正在拖动
     */
    public boolean dragging = false;
    /**
     * 父布局的宽度
     */
    private int parentWidth = 0;
    private int parentHeight = 0;
    private int parentTop = 0;

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AttachButton);
        // Styleable index 0 is the auto-snap flag and index 1 the drag flag; both default to true
        // when the attribute is absent.
        autoSnap = a.getBoolean(0, true);
        draggable = a.getBoolean(1, true);
        a.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns true whatever the children do, so this view keeps receiving the move and up
        // events of every gesture started on it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggable) {
            float currentX = event.getRawX();
            float currentY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    touchX = currentX;
                    touchY = currentY;
                    // Parent size and top are captured once per gesture, at touch-down, and used
                    // for all its moves. Without a parent they keep their previous values,
                    // initially 0.
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        int[] locationX = new int[2];
                        parent.getLocationInWindow(locationX);
                        parentHeight = parent.getMeasuredHeight();
                        parentWidth = parent.getMeasuredWidth();
                        parentTop = locationX[1];
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    /*
                     * 增加一个限制区间，防止控制范围超出屏幕
                     */
                    if (currentX >= 0 && currentX <= parentWidth && currentY >= parentTop && currentY <= (parentTop + parentHeight)) {
                        float diffX = currentX - touchX;
                        float diffY = currentY - touchY;
                        if (!dragging) {
                            /*
                             * 增加滑动阀值，防止误判断为滑动事件
                             */
                            if (Math.sqrt(diffX * diffX + diffY * diffY) < 2) {
                                dragging = false;
                            } else {
                                dragging = true;
                                if (clearScreenLayout != null) {
                                    clearScreenLayout.setEnabled(false);
                                }
                            }
                        }
                        float x = this.getX();//当前X位置
                        float y = this.getY();//当前Y位置
                        x = x + diffX;//挪动后的X位置
                        y = y + diffY;//挪动后的Y位置
                        // Clamps the position to the parent's inner box; for example, a 1080 px
                        // wide parent and a 100 px wide view limit x to 0..980.
                        float maxX = parentWidth - this.getWidth();
                        float maxY = parentHeight - this.getHeight();
                        if (x < 0) {
                            x = 0;
                        } else if (x > maxX) {
                            x = maxX;
                        }
                        if (y < 0) {
                            y = 0;
                        } else if (y > maxY) {
                            y = maxY;
                        }
                        setX(x);
                        setY(y);
                        touchX = currentX;
                        touchY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ClearScreenLayout is re-enabled here, whether or not autoSnap is set.
                    if (autoSnap) {
                        if (dragging) {
                            //判断放下的位置是在左边还是右边

                            float middle = parentWidth / 2;
                            if (touchX <= middle) {
                                //靠左
                                animate().setInterpolator(new BounceInterpolator())
                                        .setDuration(500).x(getResources().getDimensionPixelSize(R.dimen.sw_dp_20)).start();
                            } else {
                                //靠右
                                animate().setInterpolator(new BounceInterpolator())
                                        .setDuration(500).x((parentWidth) - getWidth() - getResources()
                                        .getDimensionPixelSize(R.dimen.sw_dp_20)).start();
                            }
                        }
                    }
                    if (clearScreenLayout != null) {
                        clearScreenLayout.setEnabled(true);
                    }
                    break;
            }
        }
        // While dragging is true, the event is consumed without calling super, so no click fires
        // at the end of a drag. dragging is reset only on the next touch-down.
        return dragging ? dragging : super.onTouchEvent(event);
    }

    /**
     * Places the view without clamping it to the parent.
     */
    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * The layout set here is disabled during a drag and enabled again on up or cancel; passing
     * null removes that coupling.
     */
    public void setView(ClearScreenLayout view) {
        this.clearScreenLayout = view;

    }
}
