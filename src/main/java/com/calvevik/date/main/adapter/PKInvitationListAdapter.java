/*
 * Binds PK invitation rows with an avatar, a name and an operate button whose clicks go to the
 * child-click listener, then styles the tag line by PK type in bindTagStyle.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PKInvitationBean;

public class PKInvitationListAdapter extends BaseQuickAdapter<PKInvitationBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public PKInvitationListAdapter(Context context) {
        super(R.layout.item_pk_invitation);
        addChildClickViewIds(R.id.tv_pk_invitation_operate);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PKInvitationBean.ListBean item) {
        ImageLoader.b(context, item.getAvatar(), helper.getView(R.id.iv_pk_invitation_avatar), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.tv_pk_invitation_name, item.getUserName());
        bindTagStyle(helper, item.getPkType());
    }

    /**
     * pkType 为1时是悬赏pk，其他为答题pk
     */
    private void bindTagStyle(BaseViewHolder helper, int pkType) {
        // The cast requires the tag's parent to be a LinearLayout; with any other parent,
        // getLayoutParams returns another type and a ClassCastException follows.
        TextView tagView = helper.getView(R.id.tv_pk_invitation_tag);
        // Each branch sets the coin-and-reward line, margin, selected state and text, so a
        // recycled row switches cleanly between types. Type 1 hides that line and adds a small top
        // margin, and any other type shows it with zero margin.
        if (pkType == 1) {
            helper.setGone(R.id.tv_pk_invitation_coin_and_reward, true);
            int marginTop = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
            tagParams.setMargins(0, marginTop, 0, 0);
            tagView.setLayoutParams(tagParams);
            // The selected flag sets the view's selected drawable state, which lets state-list
            // resources on the tag tell the two types apart.
            tagView.setSelected(false);
            tagView.setText(R.string.invite_you_to_reward_pk);
        } else {
            helper.setGone(R.id.tv_pk_invitation_coin_and_reward, false);
            LinearLayout.LayoutParams tagParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
            tagParams.setMargins(0, 0, 0, 0);
            tagView.setLayoutParams(tagParams);
            tagView.setSelected(true);
            tagView.setText(R.string.invite_you_to_answer_pk);
        }
    }
}
