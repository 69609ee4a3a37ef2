/*
 * Renders message templates that can hold audio, text and image parts, with a title, an audit
 * state and a use button. convert shows or hides each part by whether it is present. It then
 * chooses between a checkbox and an edit icon from the item's status and editor flag. Five row
 * views are registered as child click views for the host, and updateVoiceSecond lets the host
 * rewrite one row's duration text without a rebind.
 */
package com.calvevik.date.main.me.adapter;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.NewTemplateBean;

import java.util.List;

public class NewTemplateAdatper extends BaseQuickAdapter<NewTemplateBean.ListBean, BaseViewHolder> {

    /**
     * Holds the last formatted duration; it is rebuilt on each bind that has audio.
     */
    private CharSequence mVoiceSecondText;

    public NewTemplateAdatper(@Nullable List<NewTemplateBean.ListBean> data) {
        super(R.layout.item_new_template, data);
        addChildClickViewIds(R.id.checkbox_template, R.id.iv_template_editor, R.id.ll_play_voice, R.id.iv_template, R.id.tv_template_using);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewTemplateBean.ListBean item) {

        if (item.getData().getAudio() != null) {
            // The duration is divided by 1000 with integer division before formatting, so 15800 is
            // shown as 15.
            Long del = Long.valueOf(item.getData().getAudio().getExt().getDur());
            mVoiceSecondText = getContext().getString(R.string.new_template_voice_second, del / 1000);
            helper.setText(R.id.tv_new_template_item_num, mVoiceSecondText);
            // setGone with false shows the view and with true hides it; every part is set both
            // ways so recycled rows do not keep another item's parts.
            helper.setGone(R.id.ll_play_voice, false);
        } else {
            helper.setGone(R.id.ll_play_voice, true);
        }
        if (item.getData().getText() != null) {
            helper.setText(R.id.tv_template_content, item.getData().getText().getContent());
            helper.setGone(R.id.tv_template_content, false);
        } else {
            helper.setGone(R.id.tv_template_content, true);
        }
        helper.setText(R.id.tv_template_title, item.getName());

        CheckBox checkbox_template = helper.findView(R.id.checkbox_template);
        checkbox_template.setChecked(item.isCheck());

        int index = helper.getLayoutPosition();
        int radius = helper.itemView.getContext().getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_4);
        // The pixel size of sw_dp_4 is converted back to dp before it is given to
        // RoundedCornersTransform.
        int round = com.calvevik.date.utils.ScreenUtils.pxToDp(helper.itemView.getContext(), radius);

        if (item.getData().getImg() != null) {
            Glide.with(helper.itemView.getContext())
                    .load(item.getData().getImg().getContent())
                    .transform(new Transformation[]{
                            new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new RoundedCornersTransform(helper.itemView.getContext(), round)
                    }).into((ImageView) helper.getView(R.id.iv_template));
            helper.setGone(R.id.iv_template, false);
        } else {
            helper.setGone(R.id.iv_template, true);
        }

        // Status 1 paints the audit tag white, 2 shows audit_failure and any other status
        // audit_centre. For 1 and 2, editor mode shows the checkbox and hides the edit icon and
        // normal mode does the reverse; other statuses always show the edit icon.
        if (item.getStatus() == 1) {
            helper.setBackgroundColor(R.id.iv_template_audit, Color.parseColor("#FFFFFF"));
            if (item.isEditor()) {
                helper.setGone(R.id.iv_template_editor, true);
                helper.setGone(R.id.checkbox_template, false);
            } else {
                helper.setGone(R.id.checkbox_template, true);
                helper.setGone(R.id.iv_template_editor, false);
            }
        } else if (item.getStatus() == 2) {
            helper.setBackgroundResource(R.id.iv_template_audit, R.drawable.audit_failure);
            if (item.isEditor()) {
                helper.setGone(R.id.iv_template_editor, true);
                helper.setGone(R.id.checkbox_template, false);
            } else {
                helper.setGone(R.id.checkbox_template, true);
                helper.setGone(R.id.iv_template_editor, false);
            }
        } else {
            helper.setBackgroundResource(R.id.iv_template_audit, R.drawable.audit_centre);
            helper.setGone(R.id.checkbox_template, true);
            helper.setGone(R.id.iv_template_editor, false);
        }
        // Only status 1 shows the use button. An is_default of 1 marks it as in use, with white
        // text on shape_call_set_using_bg; any other value offers it with grey text.
        if (item.getStatus() == 1) {
            helper.setGone(R.id.tv_template_using, false);
            if (item.getIs_default() == 1) {
                helper.setBackgroundResource(R.id.tv_template_using, R.drawable.shape_call_set_using_bg);
                helper.setText(R.id.tv_template_using, R.string.bgm_in_user);
                helper.setTextColor(R.id.tv_template_using, ContextCompat.getColor(getContext(), R.color.white));
            } else {
                helper.setBackgroundResource(R.id.tv_template_using, R.drawable.shape_call_set_use_bg);
                helper.setText(R.id.tv_template_using, R.string.bgm_user);
                helper.setTextColor(R.id.tv_template_using, ContextCompat.getColor(getContext(), R.color.color_999999));
            }
        } else {
            helper.setGone(R.id.tv_template_using, true);
        }

    }

    /**
     * The value is shown as given, with no division by 1000, in the row of the given item. A row
     * not on screen is left as it is.
     */
    public void updateVoiceSecond(NewTemplateBean.ListBean item, long second) {
        // The item is found in the adapter's data first, and then the duration view of its row is
        // fetched.
        TextView number = (TextView) getViewByPosition(getItemPosition(item), R.id.tv_new_template_item_num);
        if (number != null) {
            // The same format string as convert is used, so both paths render the duration text
            // the same way.
            number.setText(getContext().getString(R.string.new_template_voice_second, second));
        }
    }
}
