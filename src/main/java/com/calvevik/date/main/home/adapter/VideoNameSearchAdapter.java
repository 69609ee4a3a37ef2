/*
 * Lists users matched by a name search, one row each, with avatar, name and a formatted total. A
 * pulsing ring is shown when the user's room value is non-zero. Each row also holds a 3-column
 * grid of that user's videos, and a tap there opens PersonalShortVideoActivity at the tapped
 * position.
 */
package com.calvevik.date.main.home.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.VideoNameSearchBean;
import com.calvevik.date.main.home.shortvideo.PersonalShortVideoActivity;
import com.calvevik.date.view.WaveView;

public class VideoNameSearchAdapter extends BaseQuickAdapter<VideoNameSearchBean.ListBeanX, BaseViewHolder> implements LoadMoreModule {
    /**
     * Replaced on every row bind, so it only ever refers to the grid adapter of the row bound
     * last.
     */
    private VideoNameSearchDetailAdapter detailAdapter;
    private Context context;

    public VideoNameSearchAdapter(Context context) {
        super(R.layout.item_video_search_name);
        this.context = context;
        // Taps on the avatar frame go to the base adapter's child-click listener instead of the
        // row click.
        addChildClickViewIds(new int[]{R.id.fl_item_video_search_avatar});
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoNameSearchBean.ListBeanX item) {
        ImageLoader.loadWithPlaceholder(context, item.getAvatar(), (ImageView) helper.getView(R.id.item_video_search_head), R.drawable.icon_user_default_avatar);
        helper.setText(R.id.item_video_search_name, item.getName()).setText(R.id.item_video_search_total, context.getString(R.string.video_search_total, item.getTotal()));

        // A non-zero room shows the live frame and starts the wave as a stroke 10 pixels wide,
        // growing from sw_dp_16 to sw_dp_18. Otherwise the wave is stopped before hiding, so a
        // recycled row does not keep animating.
        if (item.getRoom() != 0) {
            helper.setVisible(R.id.fl_item_video_search_living, true);
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setStyle(Paint.Style.STROKE);
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setColor(ContextCompat.getColor(context, R.color.red_rose));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setStrokeWidth(10);
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setInterpolator(new LinearOutSlowInInterpolator());
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setInitialRadius(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_16));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).setMaxRadius(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_18));
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).start();
        } else {
            ((WaveView) helper.getView(R.id.waveview_item_video_search)).stop();
            helper.setVisible(R.id.fl_item_video_search_living, false);
        }
        // Expects getList() to be non-null; an empty list hides the grid.
        if (item.getList().size() > 0) {
            helper.setGone(R.id.item_search_rv, false);
            RecyclerView rv = helper.getView(R.id.item_search_rv);
            // A new grid adapter and layout manager are created on each bind of the row, not
            // reused from the previous bind.
            detailAdapter = new VideoNameSearchDetailAdapter(context);
            rv.setLayoutManager(new GridLayoutManager(context, 3));
            rv.setAdapter(detailAdapter);
            detailAdapter.setList(item.getList());
            // The lambda captures this row's item, so the click uses that user's id together with
            // the position inside the nested grid.
            detailAdapter.setOnItemClickListener((OnItemClickListener) (adapter, view, position) -> onSearchItemClick(item, adapter, view, position));

        } else {
            helper.setGone(R.id.item_search_rv, true);
        }
    }

    private void onSearchItemClick(VideoNameSearchBean.ListBeanX item, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter and view arguments are ignored. Only the user id, the grid position and the
        // constant 1 are passed on.
        PersonalShortVideoActivity.startWithPosition(context, item.getId(), position, 1);
    }
}
