/*
 * Binds the visitor list: type 1 rows show a section title, while types 2 and 3 share one layout
 * and nearly identical binding for two kinds of visitor record. On each bind the signed-in user's
 * VIP flag and sex are read from UserSession into fields, and these decide whether a visitor's
 * name, details, sex icon and clear photo are shown or only a blurred photo under an overlay. The
 * adapter implements LoadMoreModule, so the library's load-more support can be attached for
 * paging.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.VIPInfo;
import com.calvevik.date.main.me.bean.VisitorBean;
import com.calvevik.date.main.me.bean.VisitorTitleBean;
import com.calvevik.date.utils.ScreenUtils;
import com.youth.banner.util.BannerUtils;

public class VisitorAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> implements LoadMoreModule {

    /**
     * Refreshed from the session on every bind; if the user has no VIP info the previous value
     * stays, starting from false.
     */
    private boolean vipUser;
    /**
     * Rebuilt for each visitor row before use, so no value carries over between rows.
     */
    private String cityText;
    /**
     * Compared with 2 below; while no user is signed in it keeps its last value, starting from 0.
     */
    private int userSex;

    public VisitorAdapter() {
        addItemType(1, R.layout.item_visitor_title);// 标题
        addItemType(2, R.layout.item_visitor);// TodayUserInfoListBean
        // Types 2 and 3 share a layout, so their binding branches must fill the same view ids.
        addItemType(3, R.layout.item_visitor);// AfterUserInfoListBean
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Reading the session on each bind means a change in VIP status shows up the next time
        // rows are rebound.
        if (UserSession.getInstance().getUser() != null) {
            VIPInfo userInfo = UserSession.getInstance().getUser().mVIPInfo;
            if (userInfo != null) {
                vipUser = userInfo.isVIP();
            }
            userSex = UserSession.getInstance().getUser().getSex();
        }
        int radius = helper.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
        ScreenUtils.convertSize(helper.itemView.getContext(), radius);
        switch (helper.getItemViewType()) {
            case 3:
                // Rounds the corners of the whole row view with the sw_dp_4 dimension.
                BannerUtils.setBannerRound(helper.itemView, getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4));
                VisitorBean.AfterUserInfoListBean afterUserInfoListBean = (VisitorBean.AfterUserInfoListBean) item;
                StringBuilder person_message = new StringBuilder();
                // The summary is built as age, then height, then industry after the dot string,
                // then job after the xie_gang string. With age 25, height 170 and both text fields
                // empty it reads "25" + years_of_age + dot + "170" + cm; with age 0 the height
                // carries no leading dot.
                if (afterUserInfoListBean.getAge() != 0) {
                    person_message.append(afterUserInfoListBean.getAge() + getContext().getString(R.string.years_of_age));
                } else {
                    person_message.append("");
                }
                if (afterUserInfoListBean.getHeight() != 0) {
                    person_message.append((person_message.length() > 0 ? getContext().getString(R.string.dot) : "") + afterUserInfoListBean.getHeight() + getContext().getString(R.string.cm));
                } else {
                    person_message.append("");
                }
                if (!TextUtils.isEmpty(afterUserInfoListBean.getIndustry())) {
                    person_message.append(getContext().getString(R.string.dot) + afterUserInfoListBean.getIndustry());
                } else {
                    person_message.append("");
                }
                if (!TextUtils.isEmpty(afterUserInfoListBean.getJob())) {
                    person_message.append(getContext().getString(R.string.xie_gang) + afterUserInfoListBean.getJob());
                } else {
                    person_message.append("");
                }
                cityText = "";
                // When the province is empty the city line stays blank. Otherwise a city that
                // already contains the province name is shown alone, and any other city gets the
                // province prefixed: province "P" with city "PC" gives "PC", with city "C" gives
                // "PC" as well.
                if (!TextUtils.isEmpty(afterUserInfoListBean.getProvince())) {
                    if (afterUserInfoListBean.getCity().contains(afterUserInfoListBean.getProvince())) {
                        cityText = afterUserInfoListBean.getCity();
                    } else {
                        cityText = afterUserInfoListBean.getProvince() + afterUserInfoListBean.getCity();
                    }
                }

                // When the signed-in user's sex is 2, full details and a clear photo are shown
                // without checking VIP status.
                if (userSex == 2) {
                    if (afterUserInfoListBean.getSex() == 2) {
                        // The icon is girl for visitor sex 2 and boy for any other value,
                        // including 0.
                        helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.girl);
                    } else {
                        helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.boy);
                    }
                    helper.setText(R.id.tv_item_visitor_name, afterUserInfoListBean.getName())
                            .setText(R.id.tv_item_visitor_person_message, person_message)
                            .setText(R.id.tv_item_visitor_city, cityText);
                    Glide.with(helper.itemView.getContext()).load(afterUserInfoListBean.getHeadImg()).into((ImageView) helper.getView(R.id.iv_item_visitor));
                } else {
                    if (vipUser) {
                        helper.setText(R.id.tv_item_visitor_name, afterUserInfoListBean.getName())
                                .setText(R.id.tv_item_visitor_person_message, person_message)
                                .setText(R.id.tv_item_visitor_city, cityText);
                        // GONE removes the overlay entirely for VIP users.
                        helper.getView(R.id.iv_no_vip_bg).setVisibility(View.GONE);
                        Glide.with(helper.itemView.getContext()).load(afterUserInfoListBean.getHeadImg()).into((ImageView) helper.getView(R.id.iv_item_visitor));
                        if (afterUserInfoListBean.getSex() == 2) {
                            helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.girl);
                        } else {
                            helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.boy);
                        }
                    } else {
                        // Non-VIP users get the photo URL with ServerConfig.blurLightSuffix
                        // appended plus a visible overlay; name, summary, city and sex icon are
                        // not written in this branch.
                        Glide.with(helper.itemView.getContext()).load(afterUserInfoListBean.getHeadImg() + ServerConfig.blurLightSuffix)
                                .into((ImageView) helper.getView(R.id.iv_item_visitor));
                        helper.getView(R.id.iv_no_vip_bg).setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                BannerUtils.setBannerRound(helper.itemView, getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_4));
                // Same steps as case 3 on TodayUserInfoListBean; a change to one branch needs the
                // same change in the other to keep both row types alike.
                VisitorBean.TodayUserInfoListBean userInfoListBean = (VisitorBean.TodayUserInfoListBean) item;
                StringBuilder person_message_1 = new StringBuilder();
                if (userInfoListBean.getAge() != 0) {
                    person_message_1.append(userInfoListBean.getAge() + getContext().getString(R.string.years_of_age));
                } else {
                    person_message_1.append("");
                }
                if (userInfoListBean.getHeight() != 0) {
                    person_message_1.append((person_message_1.length() > 0 ? getContext().getString(R.string.dot) : "") + userInfoListBean.getHeight() + getContext().getString(R.string.cm));
                } else {
                    person_message_1.append("");
                }
                if (!TextUtils.isEmpty(userInfoListBean.getIndustry())) {
                    person_message_1.append(getContext().getString(R.string.dot) + userInfoListBean.getIndustry());
                } else {
                    person_message_1.append("");
                }
                if (!TextUtils.isEmpty(userInfoListBean.getJob())) {
                    person_message_1.append(getContext().getString(R.string.xie_gang) + userInfoListBean.getJob());
                } else {
                    person_message_1.append("");
                }
                cityText = "";
                if (!TextUtils.isEmpty(userInfoListBean.getProvince())) {
                    if (userInfoListBean.getCity().contains(userInfoListBean.getProvince())) {
                        cityText = userInfoListBean.getCity();
                    } else {
                        cityText = userInfoListBean.getProvince() + userInfoListBean.getCity();
                    }
                }
                if (userSex == 2) {
                    if (userInfoListBean.getSex() == 2) {
                        helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.girl);
                    } else {
                        helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.boy);
                    }
                    helper.setText(R.id.tv_item_visitor_name, userInfoListBean.getName())
                            .setText(R.id.tv_item_visitor_person_message, person_message_1)
                            .setText(R.id.tv_item_visitor_city, cityText);
                    Glide.with(helper.itemView.getContext()).load(userInfoListBean.getHeadImg()).into((ImageView) helper.getView(R.id.iv_item_visitor));
                } else {
                    if (vipUser) {
                        helper.setText(R.id.tv_item_visitor_name, userInfoListBean.getName())
                                .setText(R.id.tv_item_visitor_person_message, person_message_1)
                                .setText(R.id.tv_item_visitor_city, cityText);
                        helper.getView(R.id.iv_no_vip_bg).setVisibility(View.GONE);
                        Glide.with(helper.itemView.getContext()).load(userInfoListBean.getHeadImg()).into((ImageView) helper.getView(R.id.iv_item_visitor));
                        if (userInfoListBean.getSex() == 2) {
                            helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.girl);
                        } else {
                            helper.getView(R.id.iv_item_visitor_sex).setBackgroundResource(R.drawable.boy);
                        }
                    } else {
                        Glide.with(helper.itemView.getContext()).load(userInfoListBean.getHeadImg() + ServerConfig.blurLightSuffix)
                                .into((ImageView) helper.getView(R.id.iv_item_visitor));
                        helper.getView(R.id.iv_no_vip_bg).setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                // Title rows only need their text; they skip the corner rounding and the visitor
                // fields.
                VisitorTitleBean title = (VisitorTitleBean) item;
                helper.setText(R.id.tv_visitor_title, title.getTitle());
                break;
            default:
                break;
        }
    }
}
