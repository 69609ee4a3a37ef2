/*
 * Feeds a banner carousel with banner entries. It creates an ImageView holder per page and loads
 * each entry's icon URL with Glide, with no placeholder or error image.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.BlindDateBannerBean;
import com.calvevik.date.main.viewholder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class BlindDateBannerAdapter extends BannerAdapter<BlindDateBannerBean.ListBean,ImageHolder> {

    public BlindDateBannerAdapter(List<BlindDateBannerBean.ListBean> imgList){
        super(imgList);
    }
    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        // The layout's root is cast straight to ImageView, so it must be an ImageView.
        ImageView view = ( ImageView ) BannerUtils.getView(parent, R.layout.layout_blind_date_banner_image);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, BlindDateBannerBean.ListBean data, int position, int size) {
        bindImage(holder, data, position, size);
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    //绑定图片
    public void bindImage(ImageHolder holder, BlindDateBannerBean.ListBean requestUrl, int position, int size) {
        Context context = holder.imageView.getContext();
        // Skips loading for a finishing or destroyed activity, since Glide rejects requests for a
        // destroyed one. A null context passes this check and is stopped below.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = ( FragmentActivity ) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        if(context == null)
            return;

        Glide.with(context)
                .load(requestUrl.getIcon())
                .centerCrop().dontAnimate()
                .into(holder.imageView);
    }
}
