/*
 * Supplies the banner's noble-class pages: each MyNobilityBean is bound to one item_my_nobility
 * view, whose icon and name views NobilityViewHolder looks up once. The adapter is built with a
 * null data list, so no pages appear until data is given to it.
 */
package com.calvevik.date.main.me.nobility.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.MyNobilityBean;
import com.calvevik.date.utils.NobleIcons;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

/********************
 * 贵族等级 banner 适配器
 ********************/
public class MyNobilityBannerAdapter extends BannerAdapter<MyNobilityBean, MyNobilityBannerAdapter.NobilityViewHolder> {
    private Context context;


    public MyNobilityBannerAdapter(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public NobilityViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = BannerUtils.getView(parent, R.layout.item_my_nobility);
        return new NobilityViewHolder(view);
    }

    @Override
    public void onBindView(NobilityViewHolder holder, MyNobilityBean data, int position, int size) {
        // Ids above zero show the large icon from NobleIcons. Zero or negative ids hide the icon
        // with GONE so it takes no space, and the class name is set in every case.
        if (data.getNobleId() > 0) {
            holder.classIcon.setVisibility(View.VISIBLE);
            holder.classIcon.setImageResource(NobleIcons.getNobleBigIcon(data.getNobleId()));
        } else {
            holder.classIcon.setVisibility(View.GONE);
        }
        holder.className.setText(data.getNobleClassName());
    }


    static class NobilityViewHolder extends RecyclerView.ViewHolder {
        private ImageView classIcon;
        private TextView className;

        public NobilityViewHolder(View v) {
            super(v);
            classIcon = v.findViewById(R.id.iv_my_nobility_class_icon);
            className = v.findViewById(R.id.tv_my_nobility_class_name);
        }
    }
}
