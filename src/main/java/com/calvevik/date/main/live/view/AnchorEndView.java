/*
 * Host-side end-of-broadcast screen, built as a FrameLayout that inflates its own layout into
 * itself and keeps references to its child views. Each constructor ends in the three-argument one,
 * which inflates first, then binds the child views, then sets up listeners. Binding has to come
 * after inflation, because before that the child views are not in this view's hierarchy.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.date.R;

/**
 * 主播结束直播页面
 */
public class AnchorEndView extends FrameLayout {
    private ImageView backgroundImage;
    private TextView hintText;
    private TextView bannedText;
    private ImageView avatarView;
    private TextView watchCountText;
    private TextView watchTimeText;
    private TextView incomeText;
    private TextView exitHintText;
    /**
     * The context given to the constructor, kept for later use by the view.
     */
    private Context context;

    public AnchorEndView(Context context) {
        // A view built in code passes null attributes and style 0, so it gets the same inflation
        // and binding as one built from XML.
        this(context, null);
    }

    public AnchorEndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Passing this as the parent attaches the inflated children directly under this
        // FrameLayout, so findViewById on this view can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_anchor_live_end_view, this);
        this.bindViews();
        this.setupListeners();
    }

    private void bindViews() {
        this.backgroundImage = findViewById(R.id.iv_anchor_live_end_view_pic_bg);
        this.hintText = findViewById(R.id.tv_anchor_live_end_view_hint);
        this.bannedText = findViewById(R.id.tv_anchor_live_end_view_already_ban);
        this.avatarView = findViewById(R.id.iv_anchor_live_end_view_avatar);
        this.watchCountText = findViewById(R.id.tv_anchor_live_end_view_watch_people_count);
        this.watchTimeText = findViewById(R.id.tv_anchor_live_end_view_watch_live_time);
        this.incomeText = findViewById(R.id.tv_anchor_live_end_view_income);
        this.exitHintText = findViewById(R.id.tv_anchor_live_end_view_click_exit);
    }

    private void setupListeners() {
    }
}
