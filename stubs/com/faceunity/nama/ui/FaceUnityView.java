// Stand-in for FaceUnity Nama com.faceunity.nama.ui.FaceUnityView: the beauty control panel. Without an authorised
// SDK it shows only a notice that beauty is unavailable.
package com.faceunity.nama.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.faceunity.nama.FURenderer;

public class FaceUnityView extends FrameLayout {
    private FURenderer moduleManager;
    private final TextView notice;

    public FaceUnityView(Context context) {
        this(context, null);
    }

    public FaceUnityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceUnityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        notice = new TextView(context);
        notice.setGravity(Gravity.CENTER);
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onResume();
    }

    public void setModuleManager(FURenderer moduleManager) {
        this.moduleManager = moduleManager;
        onResume();
    }

    public FURenderer getModuleManager() {
        return moduleManager;
    }

    /** Brings the panel up to date with the renderer's state. */
    public void onResume() {
        boolean usable = moduleManager != null && FURenderer.isAuthorized();
        notice.setText(usable ? "" : "美颜不可用（未授权）");
        notice.setVisibility(usable ? GONE : VISIBLE);
    }
}
