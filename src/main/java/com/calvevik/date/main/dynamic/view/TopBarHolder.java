/*
 * Wraps a top bar layout: it looks up the back button, title, right text and bottom line by id and
 * offers setters for their text, color, icon, visibility and clicks. Construction also sets the
 * back icon and shows the bottom line.
 */
package com.calvevik.date.main.dynamic.view;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * @describe : 基础业务的topbar
 */
public class TopBarHolder {
    private View rootView;
    private ImageButton leftButton; // 往左按钮
    private TextView titleView; // 标题
    private TextView rightTextView; // 右侧文字
    private View bottomLine;

    public TopBarHolder(View view) {
        this.rootView = view;
        bindViews();
    }

    /**
     * The back button and bottom line are used right after lookup without null checks, so the root
     * view must contain both; the setters below tolerate any missing view.
     */
    private void bindViews() {
        leftButton = findView(R.id.top_bar_left_iv);
        titleView = findView(R.id.top_bar_title_tv);
        rightTextView = findView(R.id.top_bar_right_tv);
        bottomLine = findView(R.id.top_bar_bottom_line);

        leftButton.setImageResource(R.drawable.back_black);
        bottomLine.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setLeftIcon(int resId) {
        if (leftButton != null) {
            leftButton.setImageResource(resId);
        }
    }

    public void setRightText(String text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
        }
    }

    /**
     * The size is taken in raw pixels, not scaled units, so callers pass values already converted,
     * for example from getDimensionPixelSize.
     */
    public void setRightTextSize(float size) {
        if (rightTextView != null) {
            rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setRightTextColor(int color) {
        if (rightTextView != null) {
            rightTextView.setTextColor(color);
        }
    }

    public void setBottomLineVisible(boolean visible) {
        if (bottomLine != null) {
            // Hiding uses GONE, so the line gives up its space in the layout.
            bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackgroundColor(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    public void setBackVisible(boolean visible) {
        if (leftButton != null) {
            // GONE rather than INVISIBLE, so the button's space is freed and the bar's other views
            // can take it.
            leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        if (leftButton != null) {
            leftButton.setOnClickListener(listener);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (rightTextView != null) {
            rightTextView.setOnClickListener(listener);
        }
    }

    /**
     * The return type is inferred from the assignment; a view of another type at that id fails
     * with a ClassCastException where it is assigned.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }
}
