/*
 * Shows a chat message whose attachment is an activity-assistant card. inflateContentView looks up
 * the card's views, and bindContentView relies on them to show the attachment's icon, name and
 * description in a rounded container. A tap on the item opens the attachment's URL in a web view.
 * Both steps read the current message and context held by the base class.
 */
package com.calvevik.date.message.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.ActivityAssistantAttachment;

/**
 * 功能：活动小助手
 */
public class MsgViewHolderActivityAssistant extends MsgViewHolderBase {

    private ImageView mIvItemActivityAssistantPic;

    private TextView mTvItemActivityAssistantTitle;
    private TextView mTvItemActivityAssistantDetail;
    private TextView mTvItemActivityAssistantLookDetail;

    private LinearLayout mLlItemActivityAssistantRoot;

    public MsgViewHolderActivityAssistant(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mLlItemActivityAssistantRoot = findViewById(R.id.ll_item_activity_assistant_root);
        mIvItemActivityAssistantPic = findViewById(R.id.iv_item_activity_assistant_pic);
        mTvItemActivityAssistantTitle = findViewById(R.id.tv_item_activity_assistant_title);
        mTvItemActivityAssistantDetail = findViewById(R.id.tv_item_activity_assistant_detail);
        mTvItemActivityAssistantLookDetail = findViewById(R.id.tv_item_activity_assistant_look_detail);
    }

    @Override
    protected void bindContentView() {

        // A null attachment skips all binding, so the views keep whatever content they already
        // held.
        ActivityAssistantAttachment geWa = (ActivityAssistantAttachment) message.getAttachment();
        if (null != geWa) {
            // The sw_dp_8 dimension is turned into pixels for the corner radius, and the rounding
            // is applied again on every bind.
            AppUtils.setRoundCorner(mLlItemActivityAssistantRoot, context.getResources().getDimensionPixelSize(R.dimen.sw_dp_8));
            ImageLoader.loadImage(context, geWa.getIcon(), mIvItemActivityAssistantPic);
            mTvItemActivityAssistantTitle.setText(geWa.getName());
            mTvItemActivityAssistantDetail.setText(geWa.getDescription());
        }
    }

    @Override
    protected void onItemClick(int position) {
        ActivityAssistantAttachment geWa = (ActivityAssistantAttachment) message.getAttachment();
        if (null != geWa) {
            // Nothing is opened when the attachment is null; otherwise the URL goes in with an
            // empty string and true as the other arguments.
            com.calvevik.date.main.webview.WebViewActivity.startWebViewWithMode(context, geWa.getUrl(), "", true);
        }
    }

    @Override
    protected int getContentResId() {
        // This layout must hold the five ids that inflateContentView looks up.
        return R.layout.nim_message_item_activity_assistant;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
