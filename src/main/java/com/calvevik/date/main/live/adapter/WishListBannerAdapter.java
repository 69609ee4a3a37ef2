/*
 * Feeds a banner carousel of wishes, where each page shows the gift icon and then either a
 * finished label when status is 1 or a current/target progress text with the current part colored.
 * Data arrives through setDatas, which refills the library's mDatas list and redraws every page.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.WishBean;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.ArrayList;
import java.util.List;

public class WishListBannerAdapter extends BannerAdapter<WishBean, WishListBannerAdapter.WishBannerViewHolder> {

    private Context context;

    public WishListBannerAdapter(Context context) {
        // Starts with an empty list, so the banner has no pages until setDatas is called.
        super(new ArrayList<>());

        this.context = context;
    }

    @Override
    public WishBannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = BannerUtils.getView(parent, R.layout.item_wish_list_banner);
        return new WishBannerViewHolder(view);
    }

    @Override
    public void onBindView(WishBannerViewHolder holder, WishBean data, int position, int size) {
        ImageLoader.loadImage(context, data.getGiftBean().getIcon(), holder.giftIconView);
        // Both text views are set on each bind so that exactly one is visible, even on a recycled
        // page.
        if (data.getStatus() == 1) {
            holder.progressView.setVisibility(View.GONE);
            holder.finishedView.setVisibility(View.VISIBLE);
        } else {
            holder.finishedView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            // Both counts are passed as strings and shown as given, without being parsed as
            // numbers.
            holder.progressView.setText(buildProgressText(data.getGiftCurrentCount(), data.getGiftTargetCount()));
        }
    }

    private CharSequence buildProgressText(String currentCount, String targetCount) {
        // String.valueOf turns a null currentCount into the text "null" instead of throwing, and
        // the concatenation below does the same for targetCount.
        String current = String.valueOf(currentCount);
        String target = "/" + targetCount;
        SpannableStringBuilder content = new SpannableStringBuilder();

        content.append(current).append(target);
        // Colors characters 0 to current.length(), such as the "3" in "3/10", while the slash and
        // the target keep the view's own text color.
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_f9d183)), 0, current.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return content;
    }

    @Override
    public void setDatas(List<WishBean> datas) {
        // a null list clears the banner
        List<WishBean> list = datas == null ? new ArrayList<>() : datas;
        // Copies the entries into the adapter's own list, so later changes to the caller's list do
        // not change the pages.
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    static class WishBannerViewHolder extends RecyclerView.ViewHolder {

        private ImageView giftIconView;
        private TextView progressView;
        private TextView finishedView;

        public WishBannerViewHolder(@NonNull View view) {
            super(view);
            giftIconView = view.findViewById(R.id.iv_wish_list_banner_gift);
            finishedView = view.findViewById(R.id.tv_wish_list_banner_finished);
            progressView = view.findViewById(R.id.tv_wish_list_banner_progress);
        }
    }
}
