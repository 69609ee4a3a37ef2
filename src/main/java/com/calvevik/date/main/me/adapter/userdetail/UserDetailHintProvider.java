/*
 * Binds the placeholder row (view type 2) that appears when a user-detail section has no content.
 * The row shows a hint sentence whose suffix is coloured. On the viewer's own profile the hint can
 * be tapped, and the section's data type decides what happens. Type 4 opens basic info editing,
 * type 5 opens label editing, and type 6 (gift wall) posts an event and closes the current screen.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.me.CommActivity;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;

public class UserDetailHintProvider extends BaseItemProvider<UserDetailMultiEntity> {

    /**
     * Only the owner's hint is registered for clicks, so taps on another user's empty section do
     * nothing.
     */
    public UserDetailHintProvider(boolean isMySelf) {
        if (isMySelf) {
            addChildClickViewIds(R.id.user_detail_user_info_hint_tv);
        }
    }

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_empty_layout;
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, UserDetailMultiEntity data, int position) {
        super.onChildClick(helper, view, data, position);
        if (view.getId() == R.id.user_detail_user_info_hint_tv) {
            int dataType = data.getDataType();
            switch (dataType) {
                case 4:
                    CommActivity.startBasicInfo(context);
                    break;
                case 5:
                    CommActivity.startPersonalLabel(context);
                    break;
                case 6:
                    //礼物墙：发送事件并关闭当前页面
                    if (context instanceof FragmentActivity) {
                        // The event with code 121 is posted before finish, and only when the
                        // context is a FragmentActivity. With any other context, neither the event
                        // nor the finish happens.
                        EventBus.getDefault().post(new MsgEvent(121));
                        ((FragmentActivity) context).finish();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        TextView userInfoHintTv = baseViewHolder.getView(R.id.user_detail_user_info_hint_tv);

        // Both values stay null for data types other than 4, 5 and 6.
        String fullText = null;
        String suffix = null;
        int dataType = entity.getDataType();
        switch (dataType) {
            case 4:
                suffix = context.getString(R.string.complete_user_info_suffix);
                fullText = context.getString(R.string.complete_user_info_hint, suffix);
                break;
            case 5:
                suffix = context.getString(R.string.complete_label_suffix);
                fullText = context.getString(R.string.complete_label_hint, suffix);
                break;
            case 6:
                suffix = context.getString(R.string.complete_gift_wall_suffix);
                fullText = context.getString(R.string.complete_gift_wall_hint, suffix);
                break;
            default:
                break;
        }

        SpannableString spannable = null;
        // The span covers the last place the suffix appears in the formatted sentence. For
        // example, a 20-character text ending in a 4-character suffix gets a span from 16 to 20.
        if (fullText != null && !TextUtils.isEmpty(suffix)) {
            spannable = new SpannableString(fullText);
            int findIndex = fullText.lastIndexOf(suffix);
            int endIndex = findIndex + suffix.length();
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FF008A)), findIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // For unmatched data types spannable is still null. That clears the text instead of
        // leaving a recycled row's old hint in place.
        userInfoHintTv.setText(spannable);
    }
}
