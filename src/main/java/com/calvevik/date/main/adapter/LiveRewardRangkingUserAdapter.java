/*
 * Shows a live room's reward ranking. Each row loads the user's avatar, or a mysterious-person
 * image when is_shadow is nonzero, and a badge with the user's coin count shortened by its digit
 * count. The first four positions get distinct badge backgrounds. rankCountText is a field shared
 * by all binds and is reassigned before each use.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.utils.DecimalUtils;
import com.calvevik.date.view.CircleImageView;

/**
 * @Description: 直播间 打赏排行榜
 */
public class LiveRewardRangkingUserAdapter extends BaseQuickAdapter<LiveOnlineUserBean.ListBean, BaseViewHolder> {

    private Context context;
    /**
     * Holds only the text of the row currently being bound; every convert overwrites it.
     */
    private String rankCountText= "";

    public LiveRewardRangkingUserAdapter(Context context) {
        super(R.layout.item_live_reward_audience);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveOnlineUserBean.ListBean item) {
        if (item.getIs_shadow() == 0) {
            Glide.with(context).load(item.getAvatar())
                    .error(R.drawable.icon_user_default_avatar)
                    .placeholder(R.drawable.icon_user_default_avatar)
                    .into((CircleImageView) helper.getView(R.id.iv_live_reward_audience_top));
        } else {
            helper.setImageResource(R.id.iv_live_reward_audience_top , R.drawable.mysterious_person_white);
        }
        int rankCount = item.getCoin();
        //不显示零
        if (rankCount > 0) {
            // Zero or negative counts make the badge invisible, though its text is still computed
            // below.
            helper.setVisible(R.id.tv_reward_gift_count, true);
        } else {
            helper.setVisible(R.id.tv_reward_gift_count, false);
        }
        // The branch is chosen by the length of the decimal string. 1234 (4 chars) goes to
        // DecimalUtils.divide2 with divisor 1000 and scale 1, followed by "K". 5 or 6 digits use
        // CommentState.formatCount. 7 or more, e.g. 1234567, become "99W+". 1 to 3 digits show as
        // is. A minus sign counts toward the length.
        String sRankCount = String.valueOf(rankCount);
        if (sRankCount.length() == 4) {
            //千以上 转千
            rankCountText = DecimalUtils.divide2(sRankCount, "1000", 1) + "K";
        } else if ( sRankCount.length() < 7 && sRankCount.length() >= 5) {
            //钱和万 用万
            rankCountText = CommentState.getInstance().formatCount(rankCount);
        } else if (sRankCount.length() >= 7) {
            rankCountText = "99W" + "+";
        } else {
            rankCountText = sRankCount;
        }
        //第一个位置
        if (helper.getAdapterPosition() == 0) {
            helper.setText(R.id.tv_reward_gift_count, rankCountText).setBackgroundResource(R.id.tv_reward_gift_count, R.drawable.live_reward_ranking_top1);
        } else if (helper.getAdapterPosition() == 1) {
            helper.setText(R.id.tv_reward_gift_count, rankCountText).setBackgroundResource(R.id.tv_reward_gift_count, R.drawable.live_reward_ranking_top2);
        } else if (helper.getAdapterPosition() == 2) {
            helper.setText(R.id.tv_reward_gift_count, rankCountText).setBackgroundResource(R.id.tv_reward_gift_count, R.drawable.live_reward_ranking_top3);
        } else if (helper.getAdapterPosition() == 3) {
            helper.setText(R.id.tv_reward_gift_count, rankCountText).setBackgroundResource(R.id.tv_reward_gift_count, R.drawable.live_reward_ranking_top4);
        }
    }
}
