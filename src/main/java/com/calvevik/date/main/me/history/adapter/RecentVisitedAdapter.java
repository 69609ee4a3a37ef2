/*
 * Binds recent-visitor rows (type 1) and an empty-page message (type 3). Hidden visitors, with
 * invisibleState 1, get a blurred avatar by appending ServerConfig.blurLightSuffix to the URL, an
 * invisible nickname, and an introduction whose first digit is colored. Other visitors show a
 * normal avatar and nickname. Their subtitle is the slogan when vipViewer or isVipUser is true,
 * and the introduction otherwise.
 */
package com.calvevik.date.main.me.history.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.me.bean.MeHistoryRecord;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecentVisitedAdapter extends BaseMultiItemQuickAdapter<MeHistoryRecord, BaseViewHolder> implements LoadMoreModule {

    /**
     * Set by the fragment from each response's member state. Rows already bound are not rebound
     * when it changes.
     */
    private boolean vipViewer;

    /**
     * Read once from the session's isFemale at construction, so later session changes do not reach
     * this adapter.
     */
    private final boolean isVipUser = UserSession.getInstance().isFemale();

    public RecentVisitedAdapter() {
        addItemType(1, R.layout.item_recent_visited_layout);
        addItemType(3, R.layout.item_page_empty_layout);
    }

    public void setVipViewer(boolean vipViewer) {
        this.vipViewer = vipViewer;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeHistoryRecord bean) {
        if (bean.getItemType() == 1) {
            RoundedImageView ri = helper.getView(R.id.item_recent_visited_avatar_iv);
            TextView nicknameTV = helper.getView(R.id.item_recent_visited_nickname_tv);
            TextView introTV = helper.getView(R.id.item_recent_visited_sub_tv);
            TextView timeTV = helper.getView(R.id.item_recent_visited_time_tv);

            // The relative visit time is shown for hidden and visible visitors alike.
            timeTV.setText(TimeFormatUtil.getRelativeTime(bean.updateTimeStamp, getContext()));

            nicknameTV.setText(bean.name);
            if (bean.invisibleState == 1) {
                // 用户处于隐身状态
                Glide.with(ri)
                        .load(bean.avatar + ServerConfig.blurLightSuffix)
                        .into(ri);

                boolean needHighLight = false;
                if (!TextUtils.isEmpty(bean.introduction)) {
                    // [0-9] matches a single digit and find stops at the first one, so only that
                    // digit is colored. For "abc5xyz" the span covers 3 to 4.
                    Pattern pattern = Pattern.compile("[0-9]");
                    String introStr = bean.introduction;
                    Matcher matcher = pattern.matcher(introStr);
                    if (matcher.find()) {
                        int size1 = matcher.start();
                        int size2 = matcher.end();
                        SpannableString spannableString = new SpannableString(introStr);
                        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_333333)), size1, size2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        introTV.setText(spannableString);
                        needHighLight = true;
                    }
                }
                // Falls back to plain text when the introduction is empty or has no digit.
                if (!needHighLight) {
                    introTV.setText(bean.introduction);
                }

                // INVISIBLE hides the name but keeps its space in the layout, unlike GONE.
                nicknameTV.setVisibility(View.INVISIBLE);
            } else {
                // 用户未处于隐身状态
                if (vipViewer || isVipUser) {
                    introTV.setText(bean.slogan);
                } else {
                    introTV.setText(bean.introduction);
                }

                // Unlike the blurred branch, this load has a default-avatar placeholder.
                Glide.with(ri)
                        .load(bean.avatar)
                        .placeholder(R.drawable.icon_user_default_avatar)
                        .into(ri);
                // Restores the nickname, because a recycled holder may have been hidden by a
                // hidden-visitor row.
                nicknameTV.setVisibility(View.VISIBLE);
            }
        } else if (bean.getItemType() == 3) {
            // Type 3 always shows the same no-visited message.
            TextView nullTipTV = helper.getView(R.id.item_page_empty_tv);
            nullTipTV.setText(getContext().getString(R.string.no_visited_data));
        }
    }
}
