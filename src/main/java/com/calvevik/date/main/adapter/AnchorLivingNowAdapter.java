/*
 * Binds each row to a single avatar image loaded with Glide into img_head, using the item layout
 * for live anchors; LoadMoreModule lets the list page in more rows.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.RoundedCornersTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;

public class AnchorLivingNowAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX, BaseViewHolder> implements LoadMoreModule {
    private Context context;

    public AnchorLivingNowAdapter(Context context) {
        super(R.layout.item_anchor_living_now);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean.MyFollowListBean.ListBeanX item) {
        ImageView imageView = helper.getView(R.id.img_head);
        // The same drawable serves as both placeholder and error image; the request is resized to
        // a sw_dp_110 square in pixels, then center-cropped before RoundedCornersTransform rounds
        // the corners with 12.
        RequestOptions requestOptions =
                new RequestOptions()
                        .error(R.drawable.icon_dynamic_placeholder)
                        .placeholder(R.drawable.icon_dynamic_placeholder)
                        .override(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110),
                                context.getResources().getDimensionPixelSize(R.dimen.sw_dp_110))
                        .transform(new CenterCrop(), new RoundedCornersTransform(context, 12));
        // requestOptions is applied last, so its CenterCrop plus rounded-corner transform replaces
        // the centerCrop set just before it; dontAnimate skips the fade-in.
        Glide.with(context)
                .load(item.getAvatar())
                .centerCrop()
                .dontAnimate()
                .apply(requestOptions)
                .into((ImageView) helper.getView(R.id.img_head));
    }
}
