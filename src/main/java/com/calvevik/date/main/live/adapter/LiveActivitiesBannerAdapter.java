/*
 * Feeds a banner with activity images. Each page is an ImageView inflated from the banner image
 * layout, filled by Glide with the item's icon. Binding is skipped when the view's context is a
 * finishing or destroyed activity, where starting a Glide load would throw.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.main.live.bean.LiveActivitiesBean;
import com.calvevik.date.main.viewholder.ImageHolder;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class LiveActivitiesBannerAdapter extends BannerAdapter<LiveActivitiesBean.ListBean, ImageHolder> {

    public LiveActivitiesBannerAdapter(List<LiveActivitiesBean.ListBean> datas) {
        super(datas);
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The layout's root must be an ImageView, because the result is cast directly.
        ImageView imageView = (ImageView) BannerUtils.getView(parent, R.layout.layout_blind_date_banner_image);
        ImageHolder holder = new ImageHolder(imageView);
        return holder;
    }

    @Override
    public void onBindView(ImageHolder holder, LiveActivitiesBean.ListBean data, int position, int size) {
        Context context = holder.imageView.getContext();
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // A null context is rejected here; the instanceof check above is simply false for null.
        if (context == null) {
            return;
        }
        Glide.with(context)
                .load(data.getIcon())
                .into(holder.imageView);
    }
}
