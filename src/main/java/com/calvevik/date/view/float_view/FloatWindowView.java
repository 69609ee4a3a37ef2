/*
 * Floating video window hosted directly in a WindowManager window. The constructor copies the
 * saved FloatWindowParams (screen size, width limits, aspect ratio, position), inflates the inner
 * layout, and posts a step that captures the window layout params once attached. Dragging the
 * content moves the window, a tap is reported after a 300 ms wait, and a double tap cycles through
 * three preset widths. Dragging the zoom button resizes the window diagonally. The touchLocked
 * flag, set by the zoom button, makes the content handler ignore events while a resize is under
 * way, and getParams writes the current geometry back into the params object it was given.
 */
package com.calvevik.date.view.float_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.utils.ScreenUtils2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 直播悬浮窗口
 *
 */
public class FloatWindowView extends FrameLayout {

    private static final String TAG = FloatWindowView.class.getSimpleName();

    /**
     * The lowest allowed window y; it is also subtracted from screenHeight on load.
     */
    private int minY = 0;
    private int screenWidth;
    private int screenHeight;
    /**
     * Height is always derived as width times this ratio; for example, width 300 gives (int) 531.0
     * = 531.
     */
    private float aspectRatio = 1.77F;
    private boolean expanded = false;
    /**
     * Incremented before each cycleScale, so starting at 1 makes the first double tap use step 2,
     * the largest preset.
     */
    private int scaleStep = 1;
    //---边框缩放按钮的触摸监听---
    private int dragAccum = 0;
    /**
     * Resizes from the zoom button. Dragging down-right shrinks the window and any other direction
     * grows it, one increment per MOVE.
     */
    private final View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        float initialRawX = 0;
        float initialRawY = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Locks out handleTouchEvent until UP or CANCEL, so the content does not move
                    // while the window is resizing.
                    touchLocked = true;
                    initialRawX = event.getRawX();
                    initialRawY = event.getRawY();
                    dragAccum = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    showZoomButton();
                    handleDrag(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) listener.onTouchUp();
                    scheduleHide();
                    if (!expanded) {
                        finishDrag();
                    }
                    touchLocked = false;
                    dragAccum = 0;
                    break;
            }
            return true;
        }

        private void handleDrag(MotionEvent event) {
            touchLocked = true;
            float currentRawX = event.getRawX();
            float currentRawY = event.getRawY();

            float dx = currentRawX - initialRawX;
            float dy = currentRawY - initialRawY;
            double dragDist = Math.sqrt(dx * dx + dy * dy); // 拖动距离

            // Jitter under 2 px only rebases the start point, so tiny moves neither resize the
            // window nor pile up.
            if (dragDist < 2) {
                initialRawX = currentRawX;
                initialRawY = currentRawY;
                return;
            }

            int baseWidth = contentWrap.getWidth();
            // Example: a drag up-left with dx -6 and dy -8 has distance 10, becomes delta 7, and
            // grows the width by 7.
            if ((currentRawY > initialRawY) && (currentRawX > initialRawX)) {//向右下
                // The limits are checked against the content width, not the window width.
                if (baseWidth == minWidth) return; // 已经最小
                dragDist = -dragDist;
            } else {//向左上
                if (baseWidth == maxWidth) return; // 已经最大，禁止继续放大
            }
            // Math.cos takes radians, so 45 degrees is converted; the factor is about 0.707: a
            // 10 px drag gives 7.07, truncated to 7.
            double delta = dragDist * Math.cos(Math.toRadians(45));
            int deltaWidth = (int) delta;

            // When not expanded, the window is widened to the maximum first and only the content
            // is resized inside it. finishDrag later shrinks the window back to the content.
            if (!expanded) {
                if (windowParams.width != maxWidth) { //如果窗口宽度不是最大宽度，先设为最大宽度
                    setContentWidth(maxWidth);
                }
                resizeContentBy(deltaWidth);
            } else {
                resizeByDelta(deltaWidth);
            }
            // Rebasing makes every MOVE apply only its own increment.
            initialRawX = currentRawX;
            initialRawY = currentRawY;
        }
    };
    /**
     * The offset of the content inside the window, captured by finishDrag and added to the window
     * position by repositionRunnable.
     */
    private int contentLeft = 0;
    private int contentTop = 0;
    /**
     * The window position recorded by the last content drag; diagonal resizing offsets from here.
     */
    private int savedX = 0;
    private int savedY = 0;
    //---拖动结束后调整窗口位置的Runnable---
    private final Runnable repositionRunnable = new Runnable() {
        // Shifts the window by the content's offset inside it, so the content ends up where the
        // window origin was.
        @Override
        public void run() {
            updateWindowPosition(windowParams.x + contentLeft, windowParams.y + contentTop);
        }
    };
    //---屏幕触摸监听---
    private boolean dragging = false;
    private final View.OnTouchListener contentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouchEvent(event);
        }
    };
    /**
     * Taps seen in the current 300 ms window; a double tap or the single-tap runnable resets it to
     * 0.
     */
    private int tapCount = 0;
    /**
     * Posted on the first tap. A second tap within 300 ms resets tapCount to 0 first, so no single
     * tap is reported.
     */
    private final Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            if (tapCount == 1 && doubleTapAllowed && listener != null) {
                listener.onSingleTap();
            }
            tapCount = 0;
        }
    };
    private long lastTapTime;
    private boolean doubleTapAllowed = true;
    /**
     * Posted 1000 ms after a double tap; until it runs, single taps are not reported.
     */
    private final Runnable enableTapRunnable = new Runnable() {
        @Override
        public void run() {
            doubleTapAllowed = true;
        }
    };
    /**
     * Tap timing runs on this main-thread handler, while the hide and reposition delays use the
     * view's own postDelayed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams = null;

    private Context context;
    private boolean touchLocked = false;
    private boolean zoomVisible = false;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideZoomButton();
        }
    };
    /**
     * As the code uses them, lastRawX/Y keep the DOWN position, downRawX/Y take the latest MOVE
     * position, and touchX/Y hold the finger's offset inside the content view.
     */
    private float lastRawX, lastRawY, touchX, touchY, downRawX, downRawY;

    private FloatWindowListener listener;

    /**
     * getParams mutates and returns this same object.
     */
    private FloatWindowParams savedParams = null;//保存上次悬浮窗属性
    private int maxWidth;
    private int minWidth;
    private int screenEdgeMargin;

    private RelativeLayout contentWrap;
    private RelativeLayout videoWrap;
    private TextView infoText;
    private ImageView zoomButton;

    /**
     * params must be non-null, since loadSavedParams reads its fields directly.
     */
    public FloatWindowView(Context context, FloatWindowParams params) {
        super(context);
        savedParams = params;
        init();
    }

    private void init() {
        // Any exception is printed and swallowed, which leaves the view constructed but possibly
        // without its children.
        try {
            loadSavedParams();
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.float_view_inner_layout, null);
        contentWrap = view.findViewById(R.id.content_wrap);
        videoWrap = view.findViewById(R.id.videoViewWrap);
        infoText = view.findViewById(R.id.tv_info);
        zoomButton = view.findViewById(R.id.iv_zoom_btn);

        zoomButton.setOnTouchListener(zoomTouchListener);
        contentWrap.setOnTouchListener(contentTouchListener);
        view.findViewById(R.id.iv_close_window).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCloseClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The saved content width decides the initial height through the aspect ratio.
        int width = savedParams.contentWidth;
        int height = (int) (width * aspectRatio);

        setContentSize(width, height);//设置Content的尺寸

        addView(view);//将floatView的内部View加入

        // The window resize is posted, so it runs after addView rather than during construction;
        // by then the view holds the layout params it was added to the window with.
        contentWrap.post(new Runnable() {
            @Override
            public void run() {
                // windowParams is assigned only here; the resize, position and getParams paths
                // read it afterwards.
                windowParams = (WindowManager.LayoutParams) getLayoutParams();
                //更新窗口尺寸
                updateWindowSize(width, height);
            }
        });
    }

    private void loadSavedParams() {
        //获取屏幕管理器
        windowManager = ScreenUtils2.getWindowManager(context = getContext());

        // context is assigned on the line above and later used by isTapGesture.
        minY = savedParams.minY;
        screenWidth = savedParams.screenWidth;
        // screenHeight becomes the height below minY; clampPosition compares y plus height against
        // it.
        screenHeight = savedParams.screenHeight - minY;

        //载入公共成员变量
        screenEdgeMargin = savedParams.cornerMargin;

        maxWidth = savedParams.maxWidth;
        minWidth = savedParams.minWidth;
        aspectRatio = savedParams.aspectRatio;

        // The window position starts from the saved values; the window itself is placed by the
        // code that adds it.
        savedX = savedParams.x;
        savedY = savedParams.y;
    }

    private void setContentSize(int width, int height) {
        if (contentWrap != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentWrap.getLayoutParams();
            params.height = height;
            params.width = width;
            contentWrap.setLayoutParams(params);
        }
    }

    /**
     * The width is clamped, the window is shifted toward the top-left by setFloatViewXYPostion,
     * and then the window and content are resized to the same size.
     */
    private void resizeByDelta(int delta) {
        int width = clampWidth(windowParams.width + delta);
        int height = (int) (width * aspectRatio);

        setFloatViewXYPostion(delta);//同步窗口的x,y坐标

        updateWindowSize(width, height);//同步窗口的大小
        setContentSize(width, height);//同步窗口内部容器的大小
    }

    private void setFloatViewXYPostion(int delta) {
        // Java integer division truncates toward zero, so delta 7 adds 3 and delta -7 adds -3.
        dragAccum = dragAccum + delta / 2;

        // Subtracting the accumulated amount moves the window up-left as it grows, so the
        // bottom-right corner stays roughly in place. y moves aspectRatio times as far as x.
        int x = savedX - dragAccum;
        int y = (int) (savedY - dragAccum * aspectRatio);
        int tempWidth = windowParams.width;

        //保证平滑
        if (tempWidth >= minWidth && tempWidth <= maxWidth) {
            windowParams.x = x;
        }
        if (tempWidth >= minWidth && tempWidth <= maxWidth) {
            windowParams.y = y;
        }
    }

    /**
     * Runs at the end of a non-expanded resize.
     */
    private void finishDrag() {
        contentLeft = contentWrap.getLeft();
        contentTop = contentWrap.getTop();
        clampPosition();
        // clampPosition only edits windowParams; the updateViewLayout inside setContentWidth then
        // applies the clamped position together with the new size.
        setContentWidth(contentWrap.getWidth());//通过Layout尺寸查询
        // The window is shifted only when the content sits inside it at positive left and top
        // offsets.
        if (contentLeft > 0 && contentTop > 0) {
            int delay = 0;
            removeCallbacks(repositionRunnable);
            postDelayed(repositionRunnable, delay);
        }
    }

    /**
     * Falls back to minWidth while contentWrap is still null.
     */
    public int getContentViewWidth() {
        return contentWrap != null ? contentWrap.getWidth() : minWidth;
        // contentWrap 未就绪时返回最小宽度
    }

    private void resizeContentBy(int delta) {
        int width = clampWidth(contentWrap.getWidth() + delta);
        int height = (int) (width * aspectRatio);
        setContentSize(width, height);///同步窗口内部容器的大小
    }

    private void setContentWidth(int width) {
        int setWidth = clampWidth(width);
        int setHeight = (int) (setWidth * aspectRatio);
        updateWindowSize(setWidth, setHeight);
    }

    /**
     * Does nothing until windowManager exists; otherwise it writes the size into windowParams and
     * pushes it to the window.
     */
    private synchronized void updateWindowSize(int width, int height) {
        if (windowManager != null) {
            windowParams.width = width;
            windowParams.height = height;
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Example with minWidth 200 and maxWidth 600: 650 becomes 600, 150 becomes 200, and 400 stays
     * 400.
     */
    private int clampWidth(int width) {
        if (width > maxWidth) {
            width = maxWidth;
        }
        if (width < minWidth) {
            width = minWidth;
        }
        return width;
    }

    /**
     * Keeps the content inside [0, screenWidth - w - 1] horizontally and [minY, screenHeight - h -
     * 1] vertically. For example, with screenWidth 1080, w 400 and x 700, x becomes 679.
     */
    private void clampPosition() {
        int w = contentWrap.getWidth();
        if ((windowParams.x + w) >= screenWidth) {
            windowParams.x = screenWidth - w - 1;
        }
        if (windowParams.x <= 0) {
            windowParams.x = 0;
        }
        int h = contentWrap.getHeight();
        if ((windowParams.y + h) >= screenHeight) {
            windowParams.y = screenHeight - h - 1;
        }
        if (windowParams.y <= minY) {
            windowParams.y = minY;
        }
    }

    // === 触摸处理 ===
    public boolean handleTouchEvent(MotionEvent event) {
        // While the zoom button owns the gesture, events are consumed without any effect.
        if (touchLocked) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchX/Y are view-relative coordinates, so the window later follows the finger
                // with the same grab offset.
                dragging = false;
                touchX = event.getX();//当前按下时指针的窗口坐标
                touchY = event.getY();
                lastRawX = event.getRawX();//开始移动前的位置
                downRawX = lastRawX;
                lastRawY = event.getRawY();
                downRawY = lastRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                showZoomButton();

                // These fields are overwritten with the latest position on every MOVE.
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // The first MOVE beyond the touch slop only sets dragging; the window starts
                // following from the next MOVE.
                if (!dragging) {
                    //拖动死区
                    dragging = !isTapGesture();
                } else {
                    moveWindowToTouch();
                }
                break;
            case MotionEvent.ACTION_UP:
                // An UP within the slop of the DOWN point counts as a tap. The first tap starts a
                // 300 ms wait, and a second tap inside that wait is a double tap that changes the
                // scale and mutes single taps for 1000 ms.
                if (isTapGesture()) {
                    tapCount++;
                    if (tapCount == 1) {
                        lastTapTime = System.currentTimeMillis();
                        handler.removeCallbacks(singleTapRunnable);
                        handler.postDelayed(singleTapRunnable, 300);
                    } else if (tapCount == 2 && (System.currentTimeMillis() - lastTapTime) < 300) {
                        if (listener != null) listener.onDoubleTap();
                        scaleStep++;
                        cycleScale();
                        tapCount = 0;
                        doubleTapAllowed = false;
                        handler.removeCallbacks(enableTapRunnable);
                        handler.postDelayed(enableTapRunnable, 1000);
                    }
                } else {
                    // Any UP outside the slop ends a drag and discards pending taps.
                    if (listener != null) listener.onDragEnd();
                    tapCount = 0;
                }
                // Snapping and the delayed hide run on every UP, whether it was a tap or a drag.
                finishTouch();
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * The width comes from the expanded column of computeScaledWidth and is applied without
     * clampWidth.
     */
    private void cycleScale() {

        // The step cycles 2, 0, 1, 2 and so on. With screenWidth 1080, the widths are 540, 324,
        // 432, with heights from aspectRatio.
        int step = scaleStep % 3;//0,1,2
        int width = computeScaledWidth(true, screenWidth, step);
        int height = (int) (width * aspectRatio);

        updateWindowSize(width, height);
        setContentSize(width, height);
        Log.d("dq-fw", "handleScaleEvent" + " width=" + width + ",height=" + height);
    }

    /**
     * Compares the DOWN position with the latest MOVE position against the system touch slop,
     * using <= on each axis separately.
     */
    private boolean isTapGesture() {
        ViewConfiguration cfg = ViewConfiguration.get(context);
        float slop = cfg.getScaledTouchSlop();
        if (Math.abs(lastRawX - downRawX) <= slop && Math.abs(lastRawY - downRawY) <= slop) {
            return true;
        }
        return false;
    }

    /**
     * The window's top-left corner is the finger's raw position minus the grab offset, with top
     * held at or below minY.
     */
    private void moveWindowToTouch() {
        int left = (int) (downRawX - touchX);
        int top = (int) (downRawY - touchY);
        if (top < minY) {
            top = minY;
        }

        // Stored so a later diagonal resize offsets from the window's new position.
        savedX = left;
        savedY = top;
        updateWindowPosition(left, top);
    }

    private synchronized void updateWindowPosition(int left, int top) {
        if (windowManager != null) {
            windowParams.x = left;
            windowParams.y = top;
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Snaps the edges, then lets the zoom button disappear 2000 ms later.
     */
    private void finishTouch() {
        snapToEdge();
        scheduleHide();
    }

    // === 吸附到边缘 ===
    private void snapToEdge() {
        // At the left edge or the top bar, the zoom button is hidden and the video margins move to
        // the inner side; everywhere else, the button is shown.
        boolean left = windowParams.x <= 0;
        boolean top = windowParams.y <= minY;
        if (left || top) {
            hideZoomButton();
            if (left && top) {
                setVideoMargins(0, 0, screenEdgeMargin, screenEdgeMargin);
            } else if (left) {
                setVideoMargins(0, screenEdgeMargin, screenEdgeMargin, 0);
            } else if (top) {
                setVideoMargins(screenEdgeMargin, 0, 0, screenEdgeMargin);
            }
        } else {
            showZoomButton();
        }
    }

    /**
     * zoomVisible keeps repeated MOVE events from reapplying the margins and visibility each time.
     */
    private void showZoomButton() {
        if (!zoomVisible) {
            setVideoMargins(screenEdgeMargin, screenEdgeMargin, 0, 0);
            zoomButton.setVisibility(VISIBLE);
            zoomVisible = true;
        }
    }

    /**
     * Arguments are left, top, right and bottom margins of the video container.
     */
    private void setVideoMargins(int l, int t, int r, int b) {
        if (videoWrap != null) {
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoWrap.getLayoutParams();
            videoParams.setMargins(l, t, r, b);
            videoWrap.setLayoutParams(videoParams);
        }
    }

    private void hideZoomButton() {
        zoomVisible = false;
        zoomButton.setVisibility(GONE);
    }

    /**
     * Each call restarts the 2000 ms countdown, so the button hides only after 2 s with no new UP.
     */
    private void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 2000);
    }

    /**
     * Needs windowParams, so it must be called only after the posted step in initViews has run.
     */
    public FloatWindowParams getParams() {
        savedParams.contentWidth = getContentViewWidth();
        savedParams.x = windowParams.x;
        savedParams.y = windowParams.y;
        savedParams.width = windowParams.width;
        savedParams.height = windowParams.height;
        return savedParams;
    }

    public void setFloatViewListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    public void setWindowType(int type) {
    }

    // 根据档位(0,1,2)和是否展开，按基准宽度计算目标宽度
    public int computeScaledWidth(boolean inOutExpanded, int widthBase, int scaleStep) {
        // Steps 0, 1 and 2 give 30, 40 and 50 percent of widthBase when expanded, and 45, 65 and
        // 92 percent otherwise. Any other step returns 0.
        int targetWidth = 0;
        if (scaleStep == 0) {
            //最小
            targetWidth = inOutExpanded ? (int) (widthBase * 0.30f) : (int) (widthBase * 0.45f);
        } else if (scaleStep == 1) {
            targetWidth = inOutExpanded ? (int) (widthBase * 0.4f) : (int) (widthBase * 0.65f);
        } else if (scaleStep == 2) {
            //最大
            targetWidth = inOutExpanded ? (int) (widthBase * 0.50f) : (int) (widthBase * 0.92f);
        }
        return targetWidth;
    }
}
