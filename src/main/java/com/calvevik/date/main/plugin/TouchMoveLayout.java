/*
 * Makes a FrameLayout draggable and docks it to the left or right screen edge.
 * onInterceptTouchEvent starts a long-press timer on press; once it fires and the finger has
 * stayed within 10 pixels, later moves are intercepted and handled by onTouchEvent. onTouchEvent
 * moves the view through moveTo, and clampPosition keeps it inside screen and bar limits. On
 * release, snapToEdge animates translationX to the nearer margin. The animating flag pauses
 * dragging while that animation runs.
 */
package com.calvevik.date.main.plugin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.utils.StatusBarUtils;

public class TouchMoveLayout extends FrameLayout {
    /**
     * Touch position inside the view at press time, from getX/getY rather than raw screen
     * coordinates.
     */
    private float downY;
    /**
     * True from press until the long-press timer fires or the gesture ends or moves too far.
     */
    private boolean pressed;
    /**
     * Set only by longPressRunnable and cleared on the next press, release, cancel or large move.
     */
    private boolean longPressed;
    private int viewWidth;
    private int viewHeight;
    private int screenWidth;
    private int screenHeight;

    /**
     * Status bar height, used as the smallest allowed translationY.
     */
    private final int topLimit;
    private final int halfTouchSlop;
    private final int toolBarHeight;
    private final int bottomNavHeight;

    private boolean animating;
    private final int margin;
    /**
     * Only checked in onInterceptTouchEvent, so onTouchEvent still handles events that reach it.
     */
    private boolean touchDisabled;
    private final int navBarHeight;
    private float downX;
    /**
     * Drag target from the last move, read by snapToEdge and reset to 0 after each release or
     * cancel.
     */
    private float deltaX = 0f;
    private float deltaY;

    public TouchMoveLayout(Context context) {
        this(context, null);
    }

    public TouchMoveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // screenWidth gets its final value from the display metrics a few lines below.
        topLimit = StatusBarUtils.getStatusBarHeight(context);
        screenWidth = AppUtils.getScreenWidth(context);
        navBarHeight = StatusBarUtils.getNavigationBarHeight(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        halfTouchSlop = viewConfiguration.getScaledTouchSlop() / 2;

        bottomNavHeight = context.getResources().getDimensionPixelSize(R.dimen.home_bottom_nav_height);

        margin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
        toolBarHeight = context.getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
    }

    /**
     * Replaces the display-metrics height used for the vertical limit and the initial placement in
     * onSizeChanged.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDisabledTouch(boolean disabledTouch) {
        this.touchDisabled = disabledTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While docking runs, events go straight to the default handling and no long-press check
        // starts.
        if (touchDisabled || animating) {
            return super.onInterceptTouchEvent(ev);
        }
        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                pressed = true;
                Logger.d("ACTION_DOWN====>");
                downX = ev.getX();
                downY = ev.getY();

                // 阻止父容器拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                startLongPressCheck();
                break;
            case MotionEvent.ACTION_MOVE:
                // 检查滑动距离
                if (isWithinTouchSlop(currentX, currentY) || longPressed) {
                    // 未移动,可能是长按事件,拦截事件
                    if (longPressed) {
                        // Claiming the move here sends the rest of the gesture to onTouchEvent,
                        // where the view is dragged.
                        return true;
                    }
                } else {
                    // 移动距离超过阈值，取消长按检测
                    pressed = false;
                    longPressed = false;
                    cancelPendingLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("ACTION_UP====>");
                pressed = false;
                longPressed = false;
                cancelPendingLongPress();
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.d("ACTION_CANCEL====>");
                pressed = false;
                longPressed = false;
                cancelPendingLongPress();
                break;
            default:
                break;


        }
        return super.onInterceptTouchEvent(ev);
    }

    private void cancelPendingLongPress() {
        // 取消长按检测
        if (longPressRunnable != null) {
            removeCallbacks(longPressRunnable);
        }
    }

    /**
     * 是否在触摸阈值内
     */
    private boolean isWithinTouchSlop(float curX, float curY) {
        float disX = Math.abs(curX - downX);
        float disY = Math.abs(curY - downY);
        // Uses a fixed 10-pixel box, not the system touch slop.
        return disX <= 10 && disY <= 10;
    }

    private Runnable longPressRunnable;


    /**
     * Creates one runnable on first use and reposts it with the system long-press timeout on each
     * press.
     */
    private void startLongPressCheck() {
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    // 检查按下状态
                    if (pressed) {
                        Logger.i("checkForLongClickEvent press=========>");
                        pressed = false;
                        longPressed = true;
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            };
        }
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        float currentX = ev.getX();
        float currentY = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Logger.d("ACTION_DOWN====>");
                longPressed = false;
                pressed = false;
                // Resets the press state and cancels the timer started during interception.
                downX = ev.getX();
                downY = ev.getY();
                cancelPendingLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isWithinTouchSlop(currentX, currentY) || longPressed) {
                    if (!animating) {
                        // Subtracts the grab offset inside the view from the raw pointer position,
                        // so the view follows the finger with the grab point kept under it.
                        deltaX = ev.getRawX() - downX;
                        deltaY = ev.getRawY() - downY;
                        moveTo(deltaX, deltaY,true);
                    }
                } else {
                    pressed = false;
                    longPressed = false;
                    cancelPendingLongPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("ACTION_UP====>");
                pressed = false;
                cancelPendingLongPress();
                longPressed = false;
                // Runs before the deltas are cleared because it reads them.
                snapToEdge();
                deltaX = 0;
                deltaY = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.d("ACTION_CANCEL====>");
                pressed = false;
                cancelPendingLongPress();

                longPressed = false;
                snapToEdge();
                deltaX = 0;
                deltaY = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void snapToEdge() {
        // Lets the parent intercept touches again after the drag.
        getParent().requestDisallowInterceptTouchEvent(false);
        // 检查是否移动
        if (deltaY > halfTouchSlop || deltaX > halfTouchSlop) {
            // 停靠到最近的边
            int end = (screenWidth - viewWidth) / 2;
            if (deltaX < end) {
                animateTranslationX(margin);
            } else {
                animateTranslationX(screenWidth - viewWidth - margin);
            }
        }
    }

    private void animateTranslationX(float end) {
        if (getTranslationX() != end) {
            // Blocks drag handling until the listener clears it on end or cancel.
            animating = true;
            animate().translationX(end).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }
            }).start();
        } else {
            animating = false;
        }

    }

    /**
     * Skips each setter when the clamped value already matches the current translation.
     */
    public void moveTo(float x, float y, boolean isSnapToEdge) {
        PointF pointF = clampPosition(x, y,isSnapToEdge);
        float translationX = getTranslationX();
        float translationY = getTranslationY();
        if (translationX != pointF.x) {
            setTranslationX(pointF.x);
        }

        if (translationY != pointF.y) {
            setTranslationY(pointF.y);
        }
    }

    /**
     * Returns a new PointF with both axes limited to the allowed area.
     */
    private PointF clampPosition(float x, float y, boolean isSnapToEdge) {
        PointF pointF = new PointF();
        int maxLeft = screenWidth - viewWidth - margin;

        if (isSnapToEdge){
            // Drag mode clamps x between the margins. With screenWidth 1080, viewWidth 200 and
            // margin 30, maxLeft is 850, so −5 becomes 30 and 900 becomes 850.
            if (x < margin) {
                x = margin;
            } else if (x > maxLeft) {
                x = maxLeft;
            }
        } else {
            // Placement mode picks a side instead. With the numbers above, any x above 440 becomes
            // 850 and any other x becomes 30.
            if (x > (screenWidth - viewWidth) / 2) {
                x = screenWidth - viewWidth - margin;
            } else {
                x = margin;
            }
        }
        // E.g. screenHeight 2000, bottomNavHeight 150 and viewHeight 200 give 1650, lowered by the
        // navigation bar height when the payment flag is on.
        float maxY = screenHeight - bottomNavHeight - viewHeight;
        if (FeatureFlags.isPaymentEnabled) {
            maxY -= navBarHeight;
        }
        if (y < topLimit) {
            y = topLimit;
        } else if (y > maxY) {
            y = maxY;
        }
        pointF.x = x;
        pointF.y = y;
        return pointF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the measured size that clampPosition needs for its limits.
        viewWidth = w;
        viewHeight = h;

        // Starting height is a fixed offset above the bottom of the screen.
        int y = screenHeight - getResources().getDimensionPixelSize(R.dimen.sw_dp_175);
        if (FeatureFlags.isPaymentEnabled) {
            y -= navBarHeight;
        }
        // Passing the full screen width in placement mode always lands the view on the right
        // margin.
        moveTo(AppUtils.getScreenWidth(getContext()), y,false);
    }
}
