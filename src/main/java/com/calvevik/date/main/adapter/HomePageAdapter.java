/*
 * Binds recommendation cards with a rounded avatar, name, age, city, an optional recommendation
 * line, a sex icon, a follow-or-message button and a status tag. The status tag shows dating
 * first, then online, and is hidden when neither applies. A refresh that carries a payload redraws
 * only the follow button. This lets the host update that button after a follow changes without
 * rebinding the rest of the card.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.HomePageBean;

import java.util.List;

public class HomePageAdapter extends BaseQuickAdapter<HomePageBean.ListBean, BaseViewHolder> {
    private Context context;

    protected HomePageAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomePageBean.ListBean bean) {
        // The context is taken from each row's view, so none is needed at construction.
        context = baseViewHolder.itemView.getContext();
        ImageView ivHomePagePic = baseViewHolder.getView(R.id.iv_home_page_pic);
        ImageLoader.loadRoundedImage(context, bean.getAvatar(), ivHomePagePic, 12);
        baseViewHolder.setText(R.id.tv_home_page_name, bean.getName());
        baseViewHolder.setText(R.id.tv_home_page_age, bean.getAge() + "");
        baseViewHolder.setText(R.id.tv_home_page_location, bean.getCity());
        // An empty recommendation hides the line and clears its text, so a recycled card shows no
        // earlier text.
        if (TextUtils.isEmpty(bean.getRecommend())) {
            baseViewHolder.getView(R.id.tv_home_page_dec).setVisibility(View.GONE);
            baseViewHolder.setText(R.id.tv_home_page_dec, "");
        } else {
            baseViewHolder.getView(R.id.tv_home_page_dec).setVisibility(View.VISIBLE);
            baseViewHolder.setText(R.id.tv_home_page_dec, bean.getRecommend());
        }
        if (TextUtils.equals(bean.getSex(), "1")) {
            baseViewHolder.setImageResource(R.id.iv_home_page_sex, R.drawable.home_page_man);
        } else if (TextUtils.equals(bean.getSex(), "2")) {
            baseViewHolder.setImageResource(R.id.iv_home_page_sex, R.drawable.home_page_woman);
        }
        // is_follow 0 shows the follow icon; any other value shows the send-message icon.
        if (bean.getIs_follow() == 0) {
            baseViewHolder.setImageResource(R.id.iv_home_page_attention_send, R.drawable.home_page_attention);
        } else {
            baseViewHolder.setImageResource(R.id.iv_home_page_attention_send, R.drawable.home_page_send_message);
        }
        // is_date is checked before is_online, so a user who is both shows the dating text.
        if (bean.getIs_date() == 1) {
            baseViewHolder.setVisible(R.id.ll_home_page_status, true);
            baseViewHolder.setText(R.id.tv_home_page_status, context.getText(R.string.blind_date_ing).toString());
        } else if (bean.getIs_online() == 1) {
            baseViewHolder.setVisible(R.id.ll_home_page_status, true);
            baseViewHolder.setText(R.id.tv_home_page_status, context.getText(R.string.on_line).toString());
        } else {
            baseViewHolder.setVisible(R.id.ll_home_page_status, false);
        }
    }

    /**
     * With no payloads this does a full bind; with any payload, whatever it holds, only the follow
     * icon is refreshed.
     */
    @Override
    protected void convert(BaseViewHolder helper, HomePageBean.ListBean item, List<?> payloads) {
        if (payloads.isEmpty()) {
            convert(helper, item);
            return;
        }
        if (item.getIs_follow() == 0) {
            helper.setImageResource(R.id.iv_home_page_attention_send, R.drawable.home_page_attention);
        } else {
            helper.setImageResource(R.id.iv_home_page_attention_send, R.drawable.home_page_send_message);
        }
    }
}
