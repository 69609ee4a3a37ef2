/*
 * Shows the dynamics posted under one topic, with a collapsing header that describes the topic.
 * The topic comes from the "key_topic_info" argument. When a topic-detail request succeeds, the
 * fetched topic replaces the stored one and fills the header, and its tips go to both the list's
 * tips view and the header. An app-bar offset listener switches the title bar between a
 * transparent style with a white back icon and a white style with black text and a dark status-bar
 * font as the header collapses. Publishing is turned off for this list, and an empty result shows
 * an in-page empty layout inside the content view.
 */
package com.calvevik.date.main.dynamic.publish;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.dynamic.BaseListDynamicFragment;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;

public class TopicDynamicFragment extends BaseListDynamicFragment {

    private AppBarLayout appBar;
    private FrameLayout titleContainer;
    private ImageView backButton;
    private TextView titleText;
    private ImageView bgImage;
    private ImageView iconImage;
    private TextView contentText;
    private TextView countText;
    private TextView tipText;
    private TextView typeText;
    private LinearLayout emptyLayout;

    private boolean isTitleDark;

    public static TopicDynamicFragment newInstance(TopicInfo info) {
        Bundle args = new Bundle();
        // Stored under the same key that parseArguments reads back.
        args.putSerializable("key_topic_info", info);

        TopicDynamicFragment fragment = new TopicDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle args) {
        topicInfo = (TopicInfo) args.getSerializable("key_topic_info");
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_base_list_dynamic_topic);
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.empty_dynamic_topic_layout);
    }

    @Override
    protected boolean isPublishEnabled() {
        // Tells the base list that publishing is not offered on this screen.
        return false;
    }

    @Override
    protected void initView(android.os.Bundle state) {
        super.initView(state);
        TextView emptyTips = (TextView) findView(R.id.frag_activity_empty_tips_tv);
        appBar = (AppBarLayout) findView(R.id.abl_topic_dynamic);
        titleContainer = (FrameLayout) findView(R.id.fl_topic_dynamic_title);
        backButton = (ImageView) findView(R.id.iv_title_topic_dynamic_back);
        titleText = (TextView) findView(R.id.tv_title_topic_dynamic_title);
        bgImage = (ImageView) findView(R.id.tv_topic_dynamic_bg);
        iconImage = (ImageView) findView(R.id.tv_topic_dynamic_icon);
        contentText = (TextView) findView(R.id.tv_topic_dynamic_content);
        countText = (TextView) findView(R.id.tv_topic_dynamic_count);
        tipText = (TextView) findView(R.id.tv_topic_dynamic_tip);
        typeText = (TextView) findView(R.id.tv_topic_dynamic_type);
        emptyLayout = (LinearLayout) findView(R.id.ll_topic_dynamic_empty);

        appBar.addOnOffsetChangedListener(offsetListener);
        // ImmersionBar treats the title container as the title bar, so it is laid out below the
        // status bar.
        ImmersionBar.with(requireActivity()).titleBar(titleContainer).init();

        // Header fields are filled only when the detail request succeeds, because setupListeners
        // is called only from its callback.
        loadTopicDetail();
        observeUserActions();
    }

    private void setupListeners() {
        if (topicInfo != null) {
            // 设置页面数据
            titleText.setText(getString(R.string.topic_dynamic_title, topicInfo.getTopic()));
            contentText.setText(topicInfo.getTopic());
            countText.setText(getString(R.string.topic_dynamic_count2, topicInfo.getPost_count()));
            // The type label is only ever made visible here; with an empty name it keeps its
            // layout visibility.
            if (!TextUtils.isEmpty(topicInfo.getType_name())) {
                typeText.setVisibility(View.VISIBLE);
                typeText.setText(topicInfo.getType_name());
            }
            // The background loads the icon URL with ServerConfig.blurHeavySuffix appended, while
            // the small icon loads the plain URL with a corner radius of 5.0.
            ImageLoader.loadImage(requireContext(), topicInfo.getIcon() + ServerConfig.blurHeavySuffix, bgImage);
            ImageLoader.loadRoundImage(requireContext(), topicInfo.getIcon(), iconImage, 5.0F);
        }
    }

    private void observeUserActions() {
        backButton.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onClickEvent(View view) {
                finishHostActivity();
            }
        });
    }

    private void showTips(TextView tips) {
        // Does nothing without a topic or non-empty tips, so both tip views keep their earlier
        // state.
        if (topicInfo != null && !TextUtils.isEmpty(topicInfo.tips)) {
            tips.setText(topicInfo.tips);
            tips.setVisibility(View.VISIBLE);
            tipText.setText(topicInfo.tips);
            tipText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        TextView tips = (TextView) findView(R.id.frag_activity_tips_tv);
        // tipText is looked up again now that the content is ready, replacing the reference taken
        // in initView.
        tipText = (TextView) findView(R.id.tv_topic_dynamic_tip);
        showTips(tips);
    }

    private final AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Returns early when the host is reported unavailable, so requireActivity is not
            // reached below.
            if (isActivityUnavailable()) return;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            int collapsedHeight = appBarLayout.getMinimumHeightForVisibleOverlappingContent();
            // This threshold is the scroll distance after which only the collapsed part stays
            // visible. For example, a height of 600 and a minimum of 150 give 450. verticalOffset
            // is 0 when the header is fully expanded and grows negative while scrolling, so an
            // offset of -460 passes the threshold and selects the white style.
            int finalCollapsedOffset = appBarLayout.getHeight() - collapsedHeight;
            int expandOffset = totalScrollRange + verticalOffset;
            int collapseOffset = totalScrollRange - finalCollapsedOffset;
            if (Math.abs(verticalOffset) > finalCollapsedOffset) {
                titleContainer.setBackgroundColor(0xFFFFFFFF);
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextColor(0xFF000000);
                backButton.setImageResource(R.drawable.back_black);
                // isTitleDark makes ImmersionBar re-initialise only when the style flips, not on
                // every offset callback.
                if (!isTitleDark) {
                    isTitleDark = true;
                    ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init();
                }
            } else {
                titleContainer.setBackgroundColor(0x00000000);
                titleText.setVisibility(View.GONE);
                titleText.setTextColor(0xFFFFFFFF);
                backButton.setImageResource(R.drawable.back_white);
                if (isTitleDark) {
                    isTitleDark = false;
                    ImmersionBar.with(requireActivity()).statusBarDarkFont(false).init();
                }
            }
        }
    };

    private void loadTopicDetail() {
        // No request is made without a topic; onDataLoaded closes the host in that case.
        if (topicInfo == null) return;
        // The stored access token and the topic id are sent as the request parameters.
        String token = PreferenceStore.getString2("access_token");
        HttpCallback2<TopicInfo> callback2 = new HttpCallback2<TopicInfo>() {

            @Override
            public void onSuccess(TopicInfo data) {
                updateTopic(data);
            }

            public void updateTopic(TopicInfo info) {
                // The fetched topic replaces the one from the arguments before the header and tips
                // are filled from it.
                topicInfo = info;
                setupListeners();
                TextView tips = (TextView) findView(R.id.frag_activity_tips_tv);
                showTips(tips);
            }

            @Override
            public void onError(ApiException error) {}
        };
        ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.topicDetailPath).param("access_token", token).param("topic_id", topicInfo.getId() + "")).requestResult(callback2);
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // The event is recorded on each data load, before the null check.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent218);
        if (topicInfo == null) {
            finishHostActivity();
        }
    }

    @Override
    protected void showEmpty2() {
        super.showEmpty2();
        // showContent runs first so the content layout is shown. Because that override hides
        // emptyLayout, emptyLayout is made visible only afterwards, and contentVisible is set to
        // false after the call so it is not left true.
        showContent();
        contentVisible = false;
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Hidden whenever content is displayed, including the call from showEmpty2 just before
        // that method shows it again.
        emptyLayout.setVisibility(View.GONE);
    }
}
