/*
 * Viewer-side end-of-broadcast screen, built as a FrameLayout that inflates its own layout, binds
 * the profile, action and recommendation views, and shows recommended entries in a RecyclerView.
 * The three-argument constructor runs inflation, then bindViews, then setupListeners. That order
 * is required, because the listeners are set on views and on an adapter that exist only after
 * bindViews has run. Clicks go through SafeClickListener subclasses that override onClickEvent,
 * and item clicks come in through the adapter's listener.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.RecommendPersonalLiveAdapter;

/**
 * 观众结束直播页面
 */
public class AudienceEndView extends FrameLayout {
    private ImageView backgroundImage;
    private TextView hintText;
    private TextView bannedText;
    private ImageView avatarView;
    private TextView nameText;
    private TextView ageText;
    private TextView locationText;
    private TextView attentionButton;
    private TextView exitButton;
    private TextView recommendTitle;
    private View recommendDivider;
    private Context context;
    private RecyclerView recommendList;
    /**
     * Created in bindViews with the view's context and attached to the list at once, so
     * setupListeners can register on it.
     */
    private RecommendPersonalLiveAdapter recommendAdapter;
    private String avatarUrl;

    public AudienceEndView(Context context) {
        this(context, null);
    }

    public AudienceEndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudienceEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before inflation because bindViews uses this field to build the recommendation
        // adapter.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_audience_end_view, this);
        this.bindViews();
        this.setupListeners();
    }

    private void bindViews() {
        this.backgroundImage = findViewById(R.id.iv_audience_live_end_view_pic_bg);
        this.hintText = findViewById(R.id.tv_audience_live_end_view_hint);
        this.bannedText = findViewById(R.id.tv_audience_live_end_view_already_ban);
        this.avatarView = findViewById(R.id.iv_audience_live_end_view_avatar);
        this.nameText = findViewById(R.id.tv_audience_live_end_view_name);
        this.ageText = findViewById(R.id.tv_audience_live_end_view_age);
        this.locationText = findViewById(R.id.tv_audience_live_end_view_location);
        this.attentionButton = findViewById(R.id.tv_audience_live_end_view_attention);
        this.exitButton = findViewById(R.id.tv_audience_live_end_view_exit);
        this.recommendTitle = findViewById(R.id.tv_audience_live_end_view_wonderful_live_recommend);
        this.recommendDivider = findViewById(R.id.view_audience_live_end_view_recommend_line);
        this.recommendList = findViewById(R.id.rv_audience_live_end_view_recommend);
        // The adapter must exist before setupListeners runs, since that method registers an item
        // click listener on it.
        this.recommendAdapter = new RecommendPersonalLiveAdapter(context);
        // Attaching the adapter here ties the list to it for the life of the view.
        this.recommendList.setAdapter(recommendAdapter);
    }

    private void setupListeners() {
        // Handlers override onClickEvent instead of onClick, so click handling goes through
        // SafeClickListener's own onClick.
        this.attentionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });

        this.exitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });

        this.avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClickEvent(View v) {
                TextUtils.isEmpty(avatarUrl);
            }
        });

        // The lambda receives the adapter, the clicked item view and its position in the list.
        this.recommendAdapter.setOnItemClickListener((adapter, view, position) -> {
        });
    }
}
