/*
 * Binds each image entry of the first-recharge configuration to an item showing its loaded picture
 * and caption text, using the Context passed to the constructor for image loading.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.http.comm.model.FirstRechargeConfig;

public class FirstRechargeAdapter extends BaseQuickAdapter<FirstRechargeConfig.ImageBean, BaseViewHolder> {
    private Context context;

    public FirstRechargeAdapter(Context context) {
        super(R.layout.item_first_recharge_df);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FirstRechargeConfig.ImageBean imageBean) {
        // The context stored at construction, not the adapter's own, is what ImageLoader receives.
        ImageLoader.loadImage(context, imageBean.getImg(), (ImageView) helper.getView(R.id.iv_item_first_recharge_gift));
        helper.setText(R.id.iv_item_first_recharge_gift_name, imageBean.getWords());
    }
}
