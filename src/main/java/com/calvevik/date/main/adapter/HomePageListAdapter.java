/*
 * Binds the home-page user list, where rows of view type 1 use a top layout and get nothing bound
 * here, and all other rows show a user's profile summary. A full bind fills avatar, name, noble
 * badge, age or sex, city, distance, height, declaration, follow icon, album strip and live/online
 * status. A partial refresh with any payload only redraws the follow icon, so a caller can change
 * the follow state and call notifyItemChanged with a payload to avoid rebinding the album. Clicks
 * on the registered child views go to the adapter's child-click listener.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.HomePageListBean;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.view.HorizontalRecyclerView;
import com.calvevik.date.view.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LoadMoreModule so the library's load-more support can be attached to this list.
 */
public class HomePageListAdapter extends BaseMultiItemQuickAdapter<HomePageListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    /**
     * Used for image loading, resources, and as the FragmentActivity that the album preview starts
     * from.
     */
    private Context context;

    public HomePageListAdapter(Context context) {
        super();
        // View type 0 is the full user row and type 1 is the top row; item types come from
        // HomePageListBean.ListBean.
        addItemType(0, R.layout.item_homepage_list);
        addItemType(1, R.layout.item_homepage_list_top);
        // Only these views report child clicks, so a new clickable view in either layout must be
        // added here.
        addChildClickViewIds(R.id.fl_item_homepage_list_avatar, R.id.rl_item_homepage_list_userinfo, R.id.iv_item_homepage_list_like,
                R.id.ll_home_page_list_top_video_item, R.id.ll_home_page_list_top_voice_item);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageListBean.ListBean item) {
        // Every type other than 1 is treated as a full user row.
        if (helper.getItemViewType() != 1) {

            ImageLoader.loadWithPlaceholder(context, item.getAvatar(), helper.getView(R.id.iv_item_homepage_list_avatar), R.drawable.icon_user_default_avatar);

            helper.setText(R.id.tv_item_homepage_list_name, item.getName());

            // A positive noble id shows its small icon; zero or negative hides the badge.
            if (item.getNoble_id() > 0) {
                helper.setGone(R.id.iv_item_homepage_list_noble, false);
                ((ImageView) helper.getView(R.id.iv_item_homepage_list_noble)).setImageResource(NobleIcons.getNobleSmallIcon(item.getNoble_id()));
            } else {
                helper.setGone(R.id.iv_item_homepage_list_noble, true);
            }

            //设置年龄
            if (item.getAge() != 0) {
                // With a known age the age label replaces the sex icon, and its background and
                // selected state carry the sex. For example age 25 and sex 2 give a pink label
                // reading "25" with selected set to true.
                helper.setGone(R.id.tv_item_homepage_list_age, false);
                helper.setGone(R.id.iv_item_homepage_list_sex, true);
                if (item.getSex() == 1) {
                    helper.getView(R.id.tv_item_homepage_list_age).setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                    ((TextView) helper.getView(R.id.tv_item_homepage_list_age)).setSelected(false);
                } else if (item.getSex() == 2) {
                    //女
                    helper.getView(R.id.tv_item_homepage_list_age).setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                    ((TextView) helper.getView(R.id.tv_item_homepage_list_age)).setSelected(true);
                }
                ((TextView) helper.getView(R.id.tv_item_homepage_list_age)).setText(item.getAge() + "");
            } else {
                //显示性别
                helper.setGone(R.id.tv_item_homepage_list_age, true);
                // With age 0 the sex icon is shown instead; sex values other than 1 or 2 set no
                // image.
                helper.setGone(R.id.iv_item_homepage_list_sex, false);
                if (item.getSex() == 1) {
                    ((ImageView) helper.getView(R.id.iv_item_homepage_list_sex)).setImageResource(R.drawable.sex_male_with_background);
                } else if (item.getSex() == 2) {
                    ((ImageView) helper.getView(R.id.iv_item_homepage_list_sex)).setImageResource(R.drawable.sex_female_with_background);
                }
            }

            //城市
            if (!TextUtils.isEmpty(item.getCity())) {
                // The city label is hidden when the city is null or empty.
                helper.setGone(R.id.tv_item_homepage_list_location, false);
                helper.setText(R.id.tv_item_homepage_list_location, item.getCity());
            } else {
                helper.setGone(R.id.tv_item_homepage_list_location, true);
            }
            //距离
            helper.setText(R.id.tv_item_homepage_list_distance, item.getDistance() > 0 ? item.getDistanceStr() : "");

            //身高
            if (item.getHeight() != 0) {
                // A height of 170 shows as "170cm"; 0 hides the label.
                helper.setGone(R.id.tv_item_homepage_list_height, false);
                helper.setText(R.id.tv_item_homepage_list_height, item.getHeight() + "cm");
            } else {
                helper.setGone(R.id.tv_item_homepage_list_height, true);
            }

            //个性宣言
            if (TextUtils.isEmpty(item.getRecommend())) {
                // Text is cleared as well as hidden so a recycled row shows no stale declaration.
                helper.getView(R.id.tv_item_homepage_list_declaration).setVisibility(View.GONE);
                helper.setText(R.id.tv_item_homepage_list_declaration, "");
            } else {
                helper.getView(R.id.tv_item_homepage_list_declaration).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_item_homepage_list_declaration, item.getRecommend());
            }

            //是否关注
            if (item.getIs_follow() == 0) {
                // Is_follow 0 shows the follow icon; any other value shows the send-message icon.
                // The payload bind below repeats this rule.
                helper.setImageResource(R.id.iv_item_homepage_list_like, R.drawable.homepage_list_attention);
            } else {
                helper.setImageResource(R.id.iv_item_homepage_list_like, R.drawable.homepage_list_send_message);
            }

            // The strip is shown whenever photos is non-null, even for an empty list. A new layout
            // manager and album adapter are made on every bind.
            if (item.getPhotos() != null) {
                helper.setVisible(R.id.rv_item_homepage_list_album, true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                ((HorizontalRecyclerView) helper.getView(R.id.rv_item_homepage_list_album)).setLayoutManager(layoutManager);

                HomePageListAlbumAdapter albumAdapter = new HomePageListAlbumAdapter(context);
                ((HorizontalRecyclerView) helper.getView(R.id.rv_item_homepage_list_album)).setAdapter(albumAdapter);
                albumAdapter.setNewInstance(item.getPhotos());
                albumAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The preview gets the album adapter's own data list and the tapped index;
                        // the cast requires context to be a FragmentActivity.
                        List mDatas = adapter.getData();
                        PicVideoPreviewActivity.start3((FragmentActivity) context, (ArrayList) mDatas, position, false);
                    }
                });
            } else {
                // setVisible(false) leaves the strip's space in place, while setGone would remove
                // it.
                helper.setVisible(R.id.rv_item_homepage_list_album, false);
            }

            //水波纹
            if (item.getIs_date() == 1) {
                // Is_date 1 marks a live user: the wave ring is restyled and started, the online
                // dot hidden and the status shows the live text in rose.
                helper.setVisible(R.id.fl_item_homepage_list_living, true);
                //水波纹
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).setStyle(Paint.Style.STROKE);
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).setColor(ContextCompat.getColor(context, R.color.red_rose));
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).setStrokeWidth(10);
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).setInterpolator(new LinearOutSlowInInterpolator());
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).start();
                //在线状态
                helper.setGone(R.id.view_item_homepage_list_online, true);
                helper.setVisible(R.id.tv_item_homepage_list_status, true);
                helper.setText(R.id.tv_item_homepage_list_status, context.getText(R.string.living).toString());
                helper.setTextColor(R.id.tv_item_homepage_list_status, ContextCompat.getColor(context, R.color.red_rose));
            } else {
                ((WaveView) helper.getView(R.id.waveview_item_homepage_list)).stop();
                helper.setVisible(R.id.fl_item_homepage_list_living, false);
                //是否在线
                if (item.getIs_online() == 1) {
                    // Online users get the dot plus a gray online label; offline users get
                    // neither.
                    helper.setGone(R.id.view_item_homepage_list_online, false);
                    helper.setVisible(R.id.tv_item_homepage_list_status, true);
                    helper.setText(R.id.tv_item_homepage_list_status, context.getText(R.string.on_line).toString());
                    helper.setTextColor(R.id.tv_item_homepage_list_status, ContextCompat.getColor(context, R.color.gray_text));
                } else {
                    helper.setGone(R.id.tv_item_homepage_list_status, true);
                    helper.setGone(R.id.view_item_homepage_list_online, true);
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, HomePageListBean.ListBean item, List<?> payloads) {
        // An empty payload list means a full bind; any payload, whatever it holds, is treated as a
        // follow-state change.
        if (payloads.isEmpty()) {
            convert(helper, item);
        } else {
            if (item.getIs_follow() == 0) {
                helper.setImageResource(R.id.iv_item_homepage_list_like, R.drawable.homepage_list_attention);
            } else {
                helper.setImageResource(R.id.iv_item_homepage_list_like, R.drawable.homepage_list_send_message);
            }
        }
    }
}
