package com.calvevik.date.main.live.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * The hint above the "say something" box when the room restricts who may comment (the room's
 * comment_limit): 1 fan-group members, 2 nobles, 3 managers only, other values a level limit.
 * It closes itself after {@link #SHOW_MS}.
 */
public class CommentRestrictPopup extends PopupWindow {

    public static final long SHOW_MS = 3000L;

    private final Activity activity;
    private final int type;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CommentRestrictPopup(Activity activity, int type) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_comment_restrict, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.type = type;
        textView = getContentView().findViewById(R.id.tv_comment_restrict_hint);
        textView.setText(hintOf(type));
        setOutsideTouchable(true);
        setFocusable(false);
    }

    /** The text shown for a restriction type. */
    public CharSequence hintOf(int type) {
        switch (type) {
            case 1:
                return activity.getText(R.string.comment_restrict_fans_only);
            case 2:
                return activity.getText(R.string.comment_restrict_noble_only);
            case 3:
                return activity.getText(R.string.all_mute_admin_can_speak);
            default:
                return activity.getText(R.string.comment_restrict_level);
        }
    }

    public int getType() {
        return type;
    }

    /** Shows the hint just above the anchor view. */
    public void showAt(View anchor) {
        if (anchor == null || activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        showAtLocation(anchor, Gravity.NO_GRAVITY, loc[0], loc[1] - getContentView().getMeasuredHeight());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MS);
    }
}
