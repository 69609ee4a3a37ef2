/*
 * Supplies the pages of a banner carousel: each page inflates a single-image layout, and Glide
 * loads the entry's icon into it, center-cropped and with no fade-in.
 */
package com.calvevik.date.main.adapter.banner;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.viewholder.RecommendBannerViewHolder;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * 横幅
 */

public class RecommendBannerAdapter extends BannerAdapter<BlindDateBannerBean.ListBean, RecommendBannerViewHolder> {


    /**
     * The list passed here becomes the banner's first set of pages; BannerProvider later swaps in
     * new data through setDatas when the row is rebound.
     */
    public RecommendBannerAdapter(List<BlindDateBannerBean.ListBean> datas) {
        //设置数据，也可以调用banner提供的方法,或者自己在adapter中实现
        super(datas);
    }

    @Override
    public RecommendBannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the inflated view takes its layout params from the parent,
        // while the banner adds the view to the parent itself.
        return new RecommendBannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_blind_date_banner_image, parent, false));
    }

    @Override
    public void onBindView(RecommendBannerViewHolder holder, BlindDateBannerBean.ListBean data, int position, int size) {
        Glide.with(holder.itemView.getContext())
                .load(data.getIcon())
                .centerCrop()
                .dontAnimate()
                .into(holder.bannerImage);
    }

}
