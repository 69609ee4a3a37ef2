/*
 * Service that, as soon as it is created, places a small overlay view near the top-end corner of
 * the screen above other apps, and removes it when destroyed. The window takes no focus and lets
 * touches outside it reach the windows behind. Binding returns a binder with no methods, and a
 * start command is only reported to the push auto-track helper before the default handling.
 */
package com.calvevik.date.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.calvevik.date.R;
import com.calvevik.date.utils.DensityUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 通话时 显示到桌面上的悬浮窗
 */
public class FloatVoiceWindowService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View floatView;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        showFloatView();
        prepareLayout();
    }

    private void prepareLayout() {
    }

    private void showFloatView() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = createLayoutParams();
        // With END gravity, x is measured inward from the end edge and y down from the top; both
        // offsets are converted from dp to pixels.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        layoutParams.x = DensityUtils.dpToPx(getApplicationContext(), 15.0F);
        layoutParams.y = DensityUtils.dpToPx(getApplicationContext(), 43.0F);

        // 新建悬浮球实例
        floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert_float_voice_layout, null);
        // Adding an overlay window needs the draw-over-other-apps permission; without it addView
        // throws and the service fails in onCreate.
        windowManager.addView(floatView, layoutParams);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Also assigns the field; showFloatView then stores the same object again from the return
        // value.
        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
        // releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;  // 系统提示类型,重要
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  // 系统警告类型，可用于全局，显示于所有app的上层
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL       //不阻塞事件传递到后面的窗口
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;    // 设置宽度
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   // 设置高度
        return layoutParams;
    }

    @Override
    public void onDestroy() {
        if (floatView != null) {
            // Removing the view is what takes the overlay off screen; it stays visible for the
            // whole life of the service.
            windowManager.removeView(floatView);
        }
    }
}
