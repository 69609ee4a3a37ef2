/*
 * Shows a paged list, with load-more support, that mixes date title rows (type 1) and user record
 * rows (type 2). Title rows show a date plus like and unlike counts, or a fallback text. Record
 * rows build an age, height and job line. Full details are shown when the signed-in viewer from
 * UserSession has sex 2, is a VIP, or the record has timeTag 1. Otherwise the texts are blanked, a
 * blurred avatar loads, and an overlay replaces the like controls.
 */
package com.calvevik.date.main.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.LookBackBean;
import com.calvevik.date.main.bean.LookBackTitleBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.utils.ScreenUtils;
import com.youth.banner.util.BannerUtils;

public class LookBackAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements LoadMoreModule {
    /**
     * Built once with a 300 ms duration and shared by every Glide load in this adapter, so each
     * image swap uses the same cross-fade.
     */
    private final com.bumptech.glide.request.transition.DrawableCrossFadeFactory fadeRequestOptions = new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(true).build();

    public LookBackAdapter() {
        // Each item's getItemType must return 1 for a LookBackTitleBean and 2 for a RecordsBean,
        // because convert casts by view type and a mismatch would throw ClassCastException.
        addItemType(1, R.layout.item_look_back_title);
        addItemType(2, R.layout.item_look_back);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Any view type other than 1 or 2 matches no case and binds nothing.
        switch (helper.getItemViewType()) {
            case 1:
                LookBackTitleBean lookBackTitleBean = (LookBackTitleBean) item;
                helper.setText(R.id.tv_look_back_date, lookBackTitleBean.getTitle());
                // The fallback text appears only when both counts are zero or below. Otherwise,
                // for example with likeNum 3 and unlikeNum 0, the text is the like string, "3",
                // the shu string, the noninductive string and "0", joined with no added spaces.
                if (lookBackTitleBean.unlikeNum <= 0 && lookBackTitleBean.likeNum <= 0) {
                    helper.setText(R.id.tv_like_and_noninductive, lookBackTitleBean.getNoninductive());
                } else {
                    helper.setText(R.id.tv_like_and_noninductive, getContext().getString(R.string.like) + lookBackTitleBean.likeNum
                            + getContext().getString(R.string.shu) + getContext().getString(R.string.noninductive) + lookBackTitleBean.unlikeNum);
                }
                break;
            case 2:
                // Rounds the whole card's corners with the sw_dp_4 radius through BannerUtils.
                BannerUtils.setBannerRound(helper.itemView, getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4));
                LookBackBean.RespPageBean.RecordsBean recordsItem = (LookBackBean.RespPageBean.RecordsBean) item;
                int dimension = helper.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
                //以下区分隐藏显示信息
                ScreenUtils.pxToDp(helper.itemView.getContext(), dimension);
                StringBuilder sb = new StringBuilder();
                // All record binding depends on a signed-in user; with a null user, none of the
                // row's views are touched.
                UserInfo user = UserSession.getInstance().getUser();
                if (user != null) {
                    // Stays false when the user has no VIP info, so such a viewer falls through to
                    // the timeTag and locked branches.
                    boolean isVip = false;
                    if (user.mVIPInfo != null) {
                        isVip = user.mVIPInfo.isVIP();
                    }
                    int sex = user.getSex();
                    // Each part after the first is preceded by the dot string only when the
                    // builder already holds text. Age 0, height 170 and job "x" give 170, the cm
                    // string, the dot string, then "x". Age 25 with no height or job gives 25 and
                    // the years-of-age string. The else branches append nothing.
                    if (recordsItem.getAge() != 0) {
                        sb.append(recordsItem.getAge() + getContext().getString(R.string.years_of_age));
                    } else {
                        sb.append("");
                    }
                    if (recordsItem.getHeight() != 0) {
                        sb.append((sb.length() > 0 ? getContext().getString(R.string.dot) : "") + recordsItem.getHeight() + getContext().getString(R.string.cm));
                    } else {
                        sb.append("");
                    }
                    if (!TextUtils.isEmpty(recordsItem.getJob())) {
                        sb.append((sb.length() > 0 ? getContext().getString(R.string.dot) : "") + recordsItem.getJob());
                    } else {
                        sb.append("");
                    }
                    // Branches are tried in order: viewer sex 2, then VIP, then timeTag 1, and the
                    // first match wins. The three full-detail branches differ only in that this
                    // one loads a real avatar without a placeholder.
                    if (sex == 2) {
                        helper.setText(R.id.tv_item_look_back_name, recordsItem.getName()).
                                setText(R.id.tv_item_look_back_person_message, sb).setText(R.id.tv_item_look_back_city, recordsItem.getPlaceCity());
                        // Only a null avatar uses the local empty image. Record sex 1 picks the
                        // boy image and any other value picks the girl image, while an empty
                        // string still goes to Glide.
                        if (recordsItem.getAvatar() == null) {
                            Glide.with(helper.itemView.getContext()).load(Integer.valueOf(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl)).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        } else {
                            Glide.with(helper.itemView.getContext()).load(recordsItem.getAvatar()).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        }
                        // Here only 2 gives the girl icon and every other value the boy icon, so a
                        // record with sex 0 gets the girl placeholder but the boy icon.
                        if (recordsItem.getSex() == 2) {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.girl);
                        } else {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.boy);
                        }
                        // Status 0 shows the not-yet-liked icon and labels; any other status shows
                        // the already-liked text on both labels.
                        if (recordsItem.getStatus() == 0) {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.dynamic_clear_location);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.noninductive);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.like);
                        } else {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.icon_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.already_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.already_like);
                        }
                        // All five views are set visible explicitly, because the locked branch
                        // hides them and a recycled row could still carry that state.
                        helper.findView(R.id.iv_no_vip_bg).setVisibility(View.GONE);
                        helper.findView(R.id.lly_item_look_back_like).setVisibility(View.VISIBLE);
                        helper.findView(R.id.lly_item_look_back_islike).setVisibility(View.VISIBLE);
                        helper.findView(R.id.view).setVisibility(View.VISIBLE);
                        helper.findView(R.id.iv_item_look_back_sex).setVisibility(View.VISIBLE);
                    } else if (isVip) {//已解锁vip 显示所有信息
                        helper.setText(R.id.tv_item_look_back_name, recordsItem.getName()).
                                setText(R.id.tv_item_look_back_person_message, sb).setText(R.id.tv_item_look_back_city, recordsItem.getPlaceCity());
                        if (recordsItem.getAvatar() == null) {
                            Glide.with(helper.itemView.getContext()).load(Integer.valueOf(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl)).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        } else {
                            // Unlike the branch above, a real avatar loads with the sex-based
                            // placeholder shown while it arrives.
                            Glide.with(helper.itemView.getContext()).load(recordsItem.getAvatar()).placeholder(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        }
                        if (recordsItem.getSex() == 2) {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.girl);
                        } else {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.boy);
                        }
                        if (recordsItem.getStatus() == 0) {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.dynamic_clear_location);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.noninductive);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.like);
                        } else {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.icon_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.already_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.already_like);
                        }
                        helper.findView(R.id.iv_no_vip_bg).setVisibility(View.GONE);
                        helper.findView(R.id.lly_item_look_back_like).setVisibility(View.VISIBLE);
                        helper.findView(R.id.lly_item_look_back_islike).setVisibility(View.VISIBLE);
                        helper.findView(R.id.view).setVisibility(View.VISIBLE);
                        helper.findView(R.id.iv_item_look_back_sex).setVisibility(View.VISIBLE);
                    } else if (recordsItem.getTimeTag() == 1) {
                        helper.setText(R.id.tv_item_look_back_name, recordsItem.getName()).
                                setText(R.id.tv_item_look_back_person_message, sb).setText(R.id.tv_item_look_back_city, recordsItem.getPlaceCity());
                        if (recordsItem.getAvatar() == null) {
                            Glide.with(helper.itemView.getContext()).load(Integer.valueOf(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl)).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        } else {
                            Glide.with(helper.itemView.getContext()).load(recordsItem.getAvatar()).placeholder(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        }
                        if (recordsItem.getSex() == 2) {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.girl);
                        } else {
                            helper.findView(R.id.iv_item_look_back_sex).setBackgroundResource(R.drawable.boy);
                        }
                        if (recordsItem.getStatus() == 0) {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.dynamic_clear_location);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.noninductive);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.like);
                        } else {
                            helper.findView(R.id.iv_item_look_back_islike).setBackgroundResource(R.drawable.icon_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_already_like)).setText(R.string.already_like);
                            ((TextView) helper.findView(R.id.tv_item_look_back_islike)).setText(R.string.already_like);
                        }
                        helper.findView(R.id.iv_no_vip_bg).setVisibility(View.GONE);
                        helper.findView(R.id.lly_item_look_back_like).setVisibility(View.VISIBLE);
                        helper.findView(R.id.lly_item_look_back_islike).setVisibility(View.VISIBLE);
                        helper.findView(R.id.view).setVisibility(View.VISIBLE);
                        helper.findView(R.id.iv_item_look_back_sex).setVisibility(View.VISIBLE);


                    } else {//其他标签显示什么 先显示默认背景 加模糊
                        // Name, details and city are set to empty strings rather than hidden, so
                        // the locked row keeps its layout.
                        helper.setText(R.id.tv_item_look_back_name, "").
                                setText(R.id.tv_item_look_back_person_message, "").setText(R.id.tv_item_look_back_city, "");
                        if (recordsItem.getAvatar() == null) {
                            Glide.with(helper.itemView.getContext()).load(Integer.valueOf(recordsItem.getSex() == 1 ?
                                    R.drawable.icon_recommend_empty_boy : R.drawable.icon_recommend_empty_girl)).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        } else {
                            // Appends ServerConfig.blurLightSuffix to the avatar URL, so a
                            // different address from the unlocked branches is requested; the
                            // null-avatar case still uses the plain local image.
                            Glide.with(helper.itemView.getContext()).load(recordsItem.getAvatar() + ServerConfig.blurLightSuffix).transition(DrawableTransitionOptions.with(fadeRequestOptions))
                                    .into((ImageView) helper.findView(R.id.iv_item_look_back));
                        }
                        // The overlay is shown, while the like controls, the divider view and the
                        // sex icon are removed from the layout.
                        helper.findView(R.id.iv_no_vip_bg).setVisibility(View.VISIBLE);
                        helper.findView(R.id.lly_item_look_back_like).setVisibility(View.GONE);
                        helper.findView(R.id.lly_item_look_back_islike).setVisibility(View.GONE);
                        helper.findView(R.id.view).setVisibility(View.GONE);
                        helper.findView(R.id.iv_item_look_back_sex).setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

}
