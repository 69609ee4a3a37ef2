/*
 * Binds each live room into item_more_live_layout as a compact card with a shortened name,
 * location, viewer count, a rank or PK label and a rounded cover image. The constructor's Context
 * serves both the Glide load and the rounded-corner transform.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.view.LiveStatusView;

public class PersonalMoreLiveAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public PersonalMoreLiveAdapter(Context context) {
        super(R.layout.item_more_live_layout);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean item) {
        String nickName = null;
        String jobTile = null;
        // Keeps the first four characters and adds "...", so a six-character title becomes four
        // characters plus "...". Title and user_name are dereferenced directly, so a null value
        // for either throws NullPointerException.
        if (item.getTitle().length() > 4) {
            nickName = item.getTitle().substring(0, 4) + "...";
        } else {
            nickName = item.getTitle();
        }
        if (item.getUser_name().length() > 4) {
            jobTile = item.getUser_name().substring(0, 4) + "...";
        } else {
            jobTile = item.getUser_name();
        }
        // The name shows the shortened title, or the shortened user_name when the title is empty.
        // When the address is empty, the location view is made gone, so its user_name fallback
        // text is not seen.
        helper.setText(R.id.tv_item_more_live_name, TextUtils.isEmpty(nickName) ? jobTile : nickName)
                .setText(R.id.tv_item_more_live_location, !TextUtils.isEmpty(item.getAddress()) ? item.getAddress() : jobTile)
                .setText(R.id.tv_item_more_live_num, String.valueOf(item.getUser_num()))
                .setGone(R.id.tv_item_more_live_location, TextUtils.isEmpty(item.getAddress()));
        // top_num "1", "2" and "3" pick the rank drawables. Any other non-empty value makes the
        // view visible and leaves its current image as it is.
        if (!TextUtils.isEmpty(item.getTop_num())) {
            helper.setGone(R.id.iv_item_more_live_label, false);
            if (TextUtils.equals(item.getTop_num(), "1")) {
                helper.setImageResource(R.id.iv_item_more_live_label, R.drawable.img_live_top_one);
            } else if (TextUtils.equals(item.getTop_num(), "2")) {
                helper.setImageResource(R.id.iv_item_more_live_label, R.drawable.img_live_top_two);
            } else if (TextUtils.equals(item.getTop_num(), "3")) {
                helper.setImageResource(R.id.iv_item_more_live_label, R.drawable.img_live_top_three);
            }
        } else {
            // With no rank, a non-zero pk_id shows the PK drawable, and zero hides the label.
            if (item.getPk_id() != 0){
                helper.setGone(R.id.iv_item_more_live_label, false);
                helper.setImageResource(R.id.iv_item_more_live_label, R.drawable.personal_live_pking);
            }else {
                helper.setGone(R.id.iv_item_more_live_label, true);
            }
        }
        ((LiveStatusView) helper.getView(R.id.tv_item_more_living_status)).setPlaying(2);
        //圆角裁剪
        Glide.with(context).load(item.getAvatar())
                .transform(new CenterCrop(), new RoundedCornersTransform(context, 6))
                .into((ImageView) helper.getView(R.id.iv_item_more_live_bg));

    }
}
