/*
 * Renders a paged list of users from LikeBean items in the item_like layout. Each row gets a name,
 * a summary joined from age, height, industry and job, a place line, a sex icon and a rounded
 * avatar, and the lly_item_like section is hidden. convert builds the summary and place for each
 * item and writes them through the holder.
 */
package com.calvevik.date.main.me.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageSizeTransform;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.LikeBean;

public class LikeMeAdapter extends BaseQuickAdapter<LikeBean.ListItemBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Reset to empty at the start of the place step on every bind, so a row with no province shows
     * no place.
     */
    private String cityText;

    public LikeMeAdapter() {
        super(R.layout.item_like);
    }

    @Override
    protected void convert(BaseViewHolder holder, LikeBean.ListItemBean item) {

        StringBuilder builder = new StringBuilder();
        // A zero age or height, or an empty industry or job, is skipped; the else branches append
        // an empty string, which adds nothing.
        if (item.getAge() != 0)
            builder.append(item.getAge() + getContext().getString(R.string.years_of_age));
        else
            builder.append("");

        if (item.getHeight() != 0)
            builder.append((builder.length() > 0 ? getContext().getString(R.string.dot) : "") + item.getHeight() + getContext().getString(R.string.cm));
        else
            builder.append("");

        if (!TextUtils.isEmpty(item.getIndustry()))
            builder.append(getContext().getString(R.string.dot) + item.getIndustry());
        else
            builder.append("");

        if (!TextUtils.isEmpty(item.getJob()))
            builder.append(getContext().getString(R.string.xie_gang) + item.getJob());
        else
            builder.append("");

        cityText = "";
        // A city that contains the province is shown alone; otherwise the province is put in
        // front, so A and B give AB. getCity must be non-null whenever a province is present.
        if (!TextUtils.isEmpty(item.getProvince())) {
            if (item.getCity().contains(item.getProvince()))
                cityText = item.getCity();
            else
                cityText = item.getProvince() + item.getCity();
        }

        holder.setText(R.id.tv_item_like_name, item.getName())
                .setText(R.id.tv_item_like_person_message, builder)
                .setText(R.id.tv_item_like_city, cityText);

        // The sw_dp_4 size, in pixels, is handed to ImageSizeTransform after CenterCrop to round
        // the avatar.
        int radius = holder.itemView.getContext().getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_4);
        int round = radius;


        // The section is hidden on every bind, so no row in this list shows it.
        holder.findView(R.id.lly_item_like).setVisibility(View.GONE);

        // Sex 2 shows the girl icon; any other value shows the boy icon.
        if (item.getSex() == 2) {
            holder.findView(R.id.iv_item_like_sex).setBackgroundResource(R.drawable.girl);
        } else {
            holder.findView(R.id.iv_item_like_sex).setBackgroundResource(R.drawable.boy);
        }

        Glide.with(holder.itemView.getContext())
                .load(item.getHeadImg())
                .transform(new Transformation[]{
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new ImageSizeTransform(round)
                })
                .into((ImageView) holder.findView(R.id.iv_item_like));
    }


}
