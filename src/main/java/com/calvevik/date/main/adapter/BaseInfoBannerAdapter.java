/*
 * Feeds a banner carousel with image URLs. It creates one ImageView holder per page from a fixed
 * layout and loads each URL with Glide. The gender passed in picks the image shown while loading
 * and on error.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.viewholder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class BaseInfoBannerAdapter extends BannerAdapter<String,ImageHolder> {

    /**
     * A value of 1 selects the boy placeholder, and any other value selects the girl placeholder.
     */
    private int gender;

    public BaseInfoBannerAdapter(List<String> imgList, int gender){
        super(imgList);
        this.gender = gender;
    }
    /**
     * Inflates the banner layout and casts it straight to ImageView, so that layout's root must be
     * an ImageView.
     */
    public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
        ImageView view = ( ImageView ) BannerUtils.getView(parent, R.layout.layout_base_info_banner);
        return new ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        bindImage(holder, data, position, size);
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    //绑定图片
    public void bindImage(ImageHolder holder, String requestUrl, int position, int size) {
        Context context = holder.imageView.getContext();
        // Loading stops when the view sits in a finishing or destroyed activity, since Glide
        // rejects requests for a destroyed activity.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = ( FragmentActivity ) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // A null context is not a FragmentActivity, so it passes the first check and is caught
        // here.
        if(context == null)
            return;
        Glide.with(context).load(requestUrl)
                .placeholder(gender == 1? R.drawable.icon_recommend_empty_boy:R.drawable.icon_recommend_empty_girl)
                .error(gender == 1? R.drawable.icon_recommend_empty_boy:R.drawable.icon_recommend_empty_girl)
                .centerCrop().dontAnimate()
                .into(holder.imageView);
    }
}
