/*
 * Binds search result rows: the avatar, name, an age-and-sex badge, location, height, and an
 * identity badge for official, manager or super users. The location shows only for users who have
 * a place and whose sex is not 2. The live indicator frame is hidden on every row.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.SearchUserBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.view.WaveView;

public class SearchUserAdapter extends BaseQuickAdapter<SearchUserBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;

    public SearchUserAdapter(Context context) {
        super(R.layout.item_search_user);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchUserBean.ListBean item) {

        ImageLoader.loadWithPlaceholder(context, item.getAvatar(), helper.getView(R.id.iv_item_search_user_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_search_user_name, item.getName());
        helper.setText(R.id.tv_search_user_age, item.getAge() + "");
        if (item.getPlace() != null) {
            helper.setText(R.id.tv_search_user_location, item.getPlace().getProvince());
        }

        // A nonzero age uses the combined badge, and any sex other than 1 gets the female
        // drawables. Age 0 shows only the standalone sex icon, chosen the same way.
        if (item.getAge() != 0) {
            helper.setVisible(R.id.ll_search_user_sex_age, true);
            helper.setGone(R.id.iv_search_user_sex_without_age, true);
            helper.setText(R.id.tv_search_user_age, item.getAge() + "");
            if (item.getSex() == 1) {
                helper.setBackgroundResource(R.id.ll_search_user_sex_age, R.drawable.all_3ab2f9_eight_shape);
                helper.setImageResource(R.id.iv_search_user_sex, R.drawable.sex_male_without_background);
            } else {
                helper.setBackgroundResource(R.id.ll_search_user_sex_age, R.drawable.all_ff79b9_eight_shape);
                helper.setImageResource(R.id.iv_search_user_sex, R.drawable.sex_female_without_background);
            }
        } else {
            helper.setGone(R.id.ll_search_user_sex_age, true);
            helper.setVisible(R.id.iv_search_user_sex_without_age, true);
            if (item.getSex() == 1) {
                helper.setImageResource(R.id.iv_search_user_sex_without_age, R.drawable.sex_male_with_background);
            } else {
                helper.setImageResource(R.id.iv_search_user_sex_without_age, R.drawable.sex_female_with_background);
            }
        }

        // This check decides whether the location text set earlier is shown. Sex 2 hides the
        // location even when a place exists, and a null place hides it as well.
        if (item.getPlace() != null) {
            if (item.getSex() == 2) {
                helper.setGone(R.id.tv_search_user_location, true);
            } else {
                helper.setGone(R.id.tv_search_user_location, false);
                helper.setText(R.id.tv_search_user_location, item.getPlace().getProvince());
            }
        } else {
            helper.setGone(R.id.tv_search_user_location, true);
        }

        // The height shows for any nonzero value, with "cm" appended.
        if (item.getHeight() != 0) {
            helper.getView(R.id.tv_search_user_height).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_search_user_height, item.getHeight() + "cm");
        } else {
            helper.getView(R.id.tv_search_user_height).setVisibility(View.GONE);
        }

        // Both branches hide the living frame; the wave animation is stopped only when the user
        // has no room.
        if (item.getRoom() != null) {
            helper.setVisible(R.id.fl_item_search_user_living, false);
        } else {
            ((WaveView) helper.getView(R.id.waveview_item_search_user)).stop();
            helper.setVisible(R.id.fl_item_search_user_living, false);
        }


        // The identity badge shows when LiveDataHub reports the user id as official or manager, or
        // when is_super equals 1.
        if (LiveDataHub.isOfficialUser(item.getUser_id()) || LiveDataHub.isManagerUser(item.getUser_id())
                || item.getIs_super() == 1) {
            helper.setVisible(R.id.iv_search_user_identity, true);
        } else {
            helper.setVisible(R.id.iv_search_user_identity, false);
        }
    }
}
