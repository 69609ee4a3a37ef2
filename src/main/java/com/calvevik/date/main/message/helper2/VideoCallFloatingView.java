/*
 * Manages a small floating hint view for a video call. The constructor inflates a layout and
 * attaches it, hidden, to the given ViewGroup; setHint updates its text and show makes it visible.
 * dismiss only sets a flag that blocks later show calls, and it does not hide a view that is
 * already visible.
 */
package com.calvevik.date.main.message.helper2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.utils.ScreenUtils;

/**
 * 视频聊天小窗口
 */
public class VideoCallFloatingView {
    private Context context;

    private TextView hintText;
    private View rootLayout;

    private boolean dismissed;
    private int screenWidth;

    public VideoCallFloatingView(Context context, ViewGroup root) {
        setup(context, root);
    }

    private void setup(Context context, ViewGroup rootView) {
        this.context = context;

        View root = LayoutInflater.from(context).inflate(R.layout.video_call_floating_screen_layout, rootView, false);
        rootLayout = root.findViewById(R.id.video_call_floating_root_fl);
        hintText = (TextView) root.findViewById(R.id.video_call_floating_hint_tv);

        // Removing first keeps a rootLayout that is already in rootView from being added a second
        // time.
        rootView.removeView(rootLayout);
        rootView.addView(rootLayout);
        rootLayout.setVisibility(View.GONE);

        screenWidth = ScreenUtils.getScreenWidth(this.context);
    }

    public void setHint(String hint) {
        // A null or empty hint keeps the previous text.
        if (!TextUtils.isEmpty(hint)) {
            hintText.setText(hint);
        }
    }

    public void show() {
        if (dismissed) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dismissed = true;
    }
}
