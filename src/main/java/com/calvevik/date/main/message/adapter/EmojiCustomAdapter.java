/*
 * Grid of custom emoji image URLs. The row at layout position 0 is drawn as the add-emoji tile
 * with its checkbox hidden, whatever string sits there. Other rows load their image through
 * ImageLoader and show an unchecked checkbox only in select mode. setSelectMode only stores the
 * flag, so callers rebind, either fully or with a payload, to show the change. Checkbox taps
 * arrive as child clicks.
 */
package com.calvevik.date.main.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;

import java.util.List;

public class EmojiCustomAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private Context context;
    private boolean selectMode;

    public EmojiCustomAdapter(Context context) {
        super(R.layout.item_custom_emoji);
        // Makes the checkbox taps reach the adapter's child-click listener.
        addChildClickViewIds(R.id.cb_item_custom_emoji_select);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Goes by layout position, so the item string at index 0 is not loaded as an image.
        if (helper.getLayoutPosition() == 0) {
            helper.setGone(R.id.cb_item_custom_emoji_select, true);
            helper.setImageResource(R.id.iv_item_custom_emoji, R.drawable.chat_add_cus_emoji);
        } else {
            ImageLoader.loadImage(context, item, (ImageView) helper.getView(R.id.iv_item_custom_emoji));

            // Checkboxes are always reset to unchecked on bind; this adapter keeps no checked
            // state of its own.
            if (selectMode) {
                helper.setGone(R.id.cb_item_custom_emoji_select, false);
                ((CheckBox) helper.getView(R.id.cb_item_custom_emoji_select)).setChecked(false);
            } else {
                helper.setGone(R.id.cb_item_custom_emoji_select, true);
            }
        }
    }

    /**
     * For partial updates only the first payload is read. "calvevik0" shows an unchecked checkbox;
     * any other payload hides it.
     */
    @Override
    protected void convert(BaseViewHolder helper, String item, List<?> payloads) {
        // An empty payload list means a normal full bind.
        if (payloads.isEmpty()) {
            convert(helper, item);
        } else {
            if (TextUtils.equals(payloads.get(0).toString(), "calvevik0")) {
                //选择模式
                helper.setGone(R.id.cb_item_custom_emoji_select, false);
                ((CheckBox) helper.getView(R.id.cb_item_custom_emoji_select)).setChecked(false);
            } else {
                //非选择模式
                ((CheckBox) helper.getView(R.id.cb_item_custom_emoji_select)).setChecked(false);
                helper.setGone(R.id.cb_item_custom_emoji_select, true);
            }
        }
    }

    /**
     * Sends no notify; the caller triggers the rebind.
     */
    public void setSelectMode(boolean b) {
        selectMode = b;
    }
}
