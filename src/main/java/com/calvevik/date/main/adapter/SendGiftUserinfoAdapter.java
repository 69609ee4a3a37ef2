/*
 * Binds user entries into rows with an avatar and an identity label for choosing who receives a
 * gift. Each entry's select flag sets the avatar border colour and the label's selected state. The
 * mode and singleLine values, both fixed at construction, decide the label text and the avatar
 * source. Modes 2 and 3 share one branch, mode 0 labels by host status and sex, and any other mode
 * shows the user's name. Shadowed entries (is_shadow not 0) get a fixed drawable and the
 * mysterious-person text, except on the singleLine path.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.view.CircleImageView;

public class SendGiftUserinfoAdapter extends BaseQuickAdapter<UserDetailBean, BaseViewHolder> {
    private Context context;
    /**
     * This only matters when mode is neither 0, 2 nor 3, and it makes the name always show as one
     * truncated line.
     */
    private boolean singleLine;
    /**
     * Fixed per adapter instance, so every row in one list takes the same branch in convert.
     */
    private int mode;

    /**
     * Modes 2 and 3 get a narrow fixed-width label and the voice-room background selector.
     */
    private boolean isSpecialMode() {
        return mode == 2 || mode == 3;
    }

    public SendGiftUserinfoAdapter(Context context, int mode, boolean singleLine) {
        super(R.layout.item_send_gift_userinfo);
        this.context = context;
        this.mode = mode;
        this.singleLine = singleLine;
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDetailBean userInfoBean) {
        // The avatar lookup can return null, so each border-colour change below is guarded.
        CircleImageView avatar = (CircleImageView) helper.getViewOrNull(R.id.iv_item_send_gift_userinfo_avatar);
        TextView tvName = helper.getView(R.id.tv_item_send_gift_userinfo_identity);
        if (isSpecialMode()) {
            ViewGroup.LayoutParams lp2 = tvName.getLayoutParams();
            // getDimension returns a float in pixels, and the cast truncates it; for example,
            // 18.75 becomes 18.
            lp2.width = (int) context.getResources().getDimension(R.dimen.sw_dp_18);
            tvName.setLayoutParams(lp2);
            // This background is a selector, so the setSelected calls below switch how it looks.
            helper.getView(R.id.tv_item_send_gift_userinfo_identity).setBackgroundResource(R.drawable.selector_voice_room_gift_box_anchor_name_bg);
            // A selected entry gets a red_rose border and a selected label; otherwise it gets a
            // black border and an unselected label.
            if (userInfoBean.isSelect()) {
                if (null != avatar)  {
                    avatar.setBorderColor(context.getResources().getColor(R.color.red_rose));
                }
                helper.getView(R.id.tv_item_send_gift_userinfo_identity).setSelected(true);
            } else {
                if (null != avatar) {
                    avatar.setBorderColor(context.getResources().getColor(R.color.black));
                }
                helper.getView(R.id.tv_item_send_gift_userinfo_identity).setSelected(false);
            }

            // For a host, the host label wins over the seat and name text and the avatar is always
            // loaded.
            if (userInfoBean.isAnchor()) {
                helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.connection_user_host));
                ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
            } else {
                // A shadowed non-host gets the voice-room shadow drawable instead of the remote
                // avatar.
                if (userInfoBean.getIs_shadow() == 0) {
                    ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
                } else {
                    helper.setImageResource(R.id.iv_item_send_gift_userinfo_avatar, R.drawable.ic_voice_room_shadow);
                }

                // A guest's label is the seat-number format string filled with the entry's
                // position, whatever its shadow flag is.
                if (userInfoBean.isGuest) {
                    helper.setText(R.id.tv_item_send_gift_userinfo_identity,context.getString(R.string.voice_room_seat_num_text,userInfoBean.position));
                } else {
                    if (userInfoBean.getIs_shadow() == 0) {
                        helper.setText(R.id.tv_item_send_gift_userinfo_identity, userInfoBean.getName());
                    } else {
                        helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.mysterious_person).toString());
                    }
                }
            }
        } else {
            // Outside modes 2 and 3 the label keeps its layout width and uses the gift-box
            // selector background.
            helper.getView(R.id.tv_item_send_gift_userinfo_identity).setBackgroundResource(R.drawable.selector_gift_box_anchor_name_bg);
            if (userInfoBean.isSelect()) {
                if (null != avatar) {
                    avatar.setBorderColor(context.getResources().getColor(R.color.red_rose));
                }
                helper.getView(R.id.tv_item_send_gift_userinfo_identity).setSelected(true);
            } else {
                if (null != avatar) {
                    avatar.setBorderColor(context.getResources().getColor(R.color.black));
                }
                helper.getView(R.id.tv_item_send_gift_userinfo_identity).setSelected(false);
            }
            // In mode 0, non-host labels come from sex rather than from the user's name.
            if (mode == 0) {
                if (userInfoBean.isAnchor()) {
                    helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.connection_user_host).toString());
                    ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
                } else {
                    if (userInfoBean.getIs_shadow() == 0) {
                        ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
                        // Sex values other than 1 or 2 leave the label text empty.
                        if (userInfoBean.getSex() == 1) {
                            helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.man_guests).toString());
                        } else if (userInfoBean.getSex() == 2) {
                            helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.woman_guests).toString());
                        } else {
                            helper.setText(R.id.tv_item_send_gift_userinfo_identity, "");
                        }
                    } else {
                        // In mode 0 the shadow avatar is mysterious_person_circle, not the
                        // voice-room shadow drawable used in other modes.
                        helper.setImageResource(R.id.iv_item_send_gift_userinfo_avatar, R.drawable.mysterious_person_circle);
                        helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.mysterious_person).toString());
                    }
                }

            } else {
                // The singleLine path ignores is_shadow, so a shadowed user still shows their real
                // avatar and name.
                if (singleLine) {
                    ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
                    ((TextView) helper.getView(R.id.tv_item_send_gift_userinfo_identity)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    ((TextView) helper.getView(R.id.tv_item_send_gift_userinfo_identity)).setMaxLines(1);
                    helper.setText(R.id.tv_item_send_gift_userinfo_identity, userInfoBean.getName());
                } else {
                    if (userInfoBean.getIs_shadow() == 0) {
                        ImageLoader.loadWithPlaceholder(context, userInfoBean.getAvatar(), (ImageView) helper.getView(R.id.iv_item_send_gift_userinfo_avatar), R.drawable.icon_user_default_avatar);
                        ((TextView) helper.getView(R.id.tv_item_send_gift_userinfo_identity)).setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                        ((TextView) helper.getView(R.id.tv_item_send_gift_userinfo_identity)).setMaxLines(1);
                        helper.setText(R.id.tv_item_send_gift_userinfo_identity, userInfoBean.getName());
                    } else {
                        helper.setImageResource(R.id.iv_item_send_gift_userinfo_avatar, R.drawable.ic_voice_room_shadow);
                        helper.setText(R.id.tv_item_send_gift_userinfo_identity, context.getText(R.string.mysterious_person).toString());
                    }
                }
            }
        }
    }
}
