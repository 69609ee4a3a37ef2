/*
 * Renders a live room's audience as small avatars. With is_shadow 0 the real avatar loads, framed
 * by a noble frame when noble_id is positive, else by a level frame when level is 16 or more, else
 * left unframed and drawn larger. Any other is_shadow value hides the avatar and frame and shows a
 * fixed mysterious-person image. Avatar taps reach the child-click listener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveOnlineUserBean;
import com.calvevik.date.utils.NobleIcons;

/**
 * @Description: 观众列表adapter
 */
public class LiveOnlineUserAdapter extends BaseQuickAdapter<LiveOnlineUserBean.ListBean, BaseViewHolder> {

    /**
     * Used for image loading and for reading the dimension resources in setAvatarSize.
     */
    private Context context;

    public LiveOnlineUserAdapter(Context context) {
        super(R.layout.item_live_online_user);
        addChildClickViewIds(new int[]{R.id.iv_live_online_user_avatar});
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveOnlineUserBean.ListBean item) {
        // Each branch sets the visibility of all three image views, because recycled rows may come
        // from the other branch.
        if (item.getIs_shadow() == 0) {
            ImageLoader.loadImage(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_live_online_user_avatar), R.drawable.icon_user_default_avatar);
            helper.setGone(R.id.iv_live_online_user_mysterious_person_avatar , true);
            // The noble check runs first, so noble_id 3 with level 20 shows the NobleIcons frame,
            // not the level-16 frame.
            if (item.getNoble_id() > 0) {
                setAvatarSize(helper, true);
                helper.setGone(R.id.iv_live_online_user_avatar_frame, false);
                helper.setGone(R.id.iv_live_online_user_avatar, false);
                helper.setImageResource(R.id.iv_live_online_user_avatar_frame, NobleIcons.getNobleFrameIcon(item.getNoble_id()));
            } else if (item.getLevel() >= 16) {
                setAvatarSize(helper, true);
                helper.setGone(R.id.iv_live_online_user_avatar_frame, false);
                helper.setGone(R.id.iv_live_online_user_avatar, false);
                helper.setImageResource(R.id.iv_live_online_user_avatar_frame, R.drawable.user_level_16_frame);
            } else {
                setAvatarSize(helper, false);
                helper.setGone(R.id.iv_live_online_user_avatar_frame, true);
                helper.setGone(R.id.iv_live_online_user_avatar, false);
            }
        } else {
            // The real avatar is not loaded in this branch; the view is only hidden.
            helper.setGone(R.id.iv_live_online_user_avatar, true);
            helper.setGone(R.id.iv_live_online_user_avatar_frame, true);
            helper.setGone(R.id.iv_live_online_user_mysterious_person_avatar , false);
            helper.setImageResource(R.id.iv_live_online_user_mysterious_person_avatar , R.drawable.mysterious_person_white);
        }
    }

    /**
     * Given true, both width and height become sw_dp_17; given false, both become sw_dp_18. The
     * two ternaries are written in opposite order but pick the same dimension. The cast requires
     * the avatar's parent in the layout to be a FrameLayout.
     */
    private void setAvatarSize(BaseViewHolder helper, boolean hasAnim) {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) helper.getView(R.id.iv_live_online_user_avatar).getLayoutParams();
        layoutParam.width = context.getResources().getDimensionPixelSize(hasAnim ? R.dimen.sw_dp_17 : R.dimen.sw_dp_18);
        layoutParam.height = context.getResources().getDimensionPixelSize(!hasAnim ? R.dimen.sw_dp_18 : R.dimen.sw_dp_17);
        helper.getView(R.id.iv_live_online_user_avatar).setLayoutParams(layoutParam);
    }
}
