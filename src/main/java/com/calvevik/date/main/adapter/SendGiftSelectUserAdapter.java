/*
 * Binds user entries into rows that show an avatar and a name. The context comes from each bound
 * row's own view, so no constructor argument is needed.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailBean;

public class SendGiftSelectUserAdapter extends BaseQuickAdapter<UserDetailBean, BaseViewHolder> {

    private Context context;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserDetailBean userInfoBean) {
        // The field is overwritten on every bind with the context of the row being bound, so it
        // always holds the last row's context.
        context = baseViewHolder.itemView.getContext();
        // Avatar loading goes through loadAvatar with a default-avatar drawable, which gives a
        // fallback image for the user.
        ImageLoader.loadAvatar(context, userInfoBean.getAvatar(), (ImageView) baseViewHolder.getView(R.id.iv_send_gift_select_user_avatar), R.drawable.icon_user_default_avatar);
        baseViewHolder.setText(R.id.tv_send_gift_select_user_name, userInfoBean.getName());

    }

    /**
     * The constructor is protected and passes 0 as the item layout id.
     */
    protected SendGiftSelectUserAdapter() {
        super(0);
    }
}
