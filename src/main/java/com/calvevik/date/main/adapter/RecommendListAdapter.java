/*
 * Binds recommended-user rows for a paged list: each call to convert fills one recycled row from a
 * ListBean with the avatar, name, level badge, age or sex icon, city, declaration, a horizontal
 * photo strip, a verification label, an online dot and a greet or chat button. Because rows are
 * recycled, every branch sets visibility for the views it hides as well as the ones it shows. The
 * bean's greet_action flag links convert to the SVGA callbacks: a value of 1 plays the greet
 * animations once, convert then sets it to 0, and the finish callbacks bring the greet button
 * back.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.RecommendPageListBean;
import com.calvevik.date.main.me.preview.PicVideoPreviewActivity;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.HorizontalRecyclerView;
import com.calvevik.date.view.WaveView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * LoadMoreModule lets the base adapter attach its load-more footer for paging.
 */
public class RecommendListAdapter extends BaseQuickAdapter<RecommendPageListBean.ListBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private SVGAParser svgaParser;

    public RecommendListAdapter(Context context) {
        super(R.layout.item_recommend_list);
        // Registering these ids sends clicks on the avatar, the user info block and the greet
        // container to the adapter's child-click listener.
        this.addChildClickViewIds(new int[]{R.id.fl_item_homepage_list_avatar, R.id.rl_item_homepage_list_userinfo, R.id.rl_commend_greet});
        this.context = context;
        // One shared parser is reused for the asset decoding of every row.
        svgaParser = SVGAParser.Companion.shareParser();
    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendPageListBean.ListBean bean) {
        ImageLoader.loadWithPlaceholder(context, bean.getAvatar(), holder.getView(R.id.iv_item_homepage_list_avatar), R.drawable.icon_user_default_avatar);
        holder.setText(R.id.tv_item_homepage_list_name, bean.getName());

        LevelBadgeHelper.setUserLevelBadge(holder.getView(R.id.rl_recommend_list_level), holder.getView(R.id.tv_recommend_list_level), bean.getLevel());

        //贵族标示
        holder.setGone(R.id.iv_item_homepage_list_noble, true);

        //性别+年龄(两样不同时存在)
        if (bean.getAge() != 0) {
            // A nonzero age shows the age text and hides the standalone sex icon. Sex 1 and 2 each
            // pick their own shape background and selected state, and any other value clears the
            // background. Example: age 24 and sex 2 give the text "24" on the ff79b9 shape with
            // selected set to true.
            holder.setGone(R.id.tv_item_homepage_list_age, false);
            holder.setGone(R.id.iv_item_homepage_list_sex, true);
            if (bean.getSex() == 1) {
                holder.getView(R.id.tv_item_homepage_list_age).setBackgroundResource(R.drawable.all_3ab2f9_eight_shape);
                // Selected state is set in every branch, so state-dependent resources of the age
                // view follow the sex and a recycled view never keeps the previous row's state.
                holder.getView(R.id.tv_item_homepage_list_age).setSelected(false);
            } else if (bean.getSex() == 2) {
                holder.getView(R.id.tv_item_homepage_list_age).setBackgroundResource(R.drawable.all_ff79b9_eight_shape);
                holder.getView(R.id.tv_item_homepage_list_age).setSelected(true);
            } else {
                holder.getView(R.id.tv_item_homepage_list_age).setBackgroundResource(0);
                holder.getView(R.id.tv_item_homepage_list_age).setSelected(false);
            }
            ((TextView) holder.getView(R.id.tv_item_homepage_list_age)).setText(bean.getAge() + "");
        } else {
            // With age 0 the sex icon takes the place of the age text. Resource 0 clears the image
            // for an unknown sex, so the row does not show the icon of a previously bound user.
            holder.setGone(R.id.tv_item_homepage_list_age, true);
            holder.setGone(R.id.iv_item_homepage_list_sex, false);
            if (bean.getSex() == 1) {
                holder.setImageResource(R.id.iv_item_homepage_list_sex, R.drawable.sex_male_with_background);
            } else if (bean.getSex() == 2) {
                holder.setImageResource(R.id.iv_item_homepage_list_sex, R.drawable.sex_female_with_background);
            } else {
                holder.setImageResource(R.id.iv_item_homepage_list_sex, 0);
            }
        }

        //地区
        if (!TextUtils.isEmpty(bean.getCity())) {
            holder.setGone(R.id.tv_item_homepage_list_location, false);
            holder.setText(R.id.tv_item_homepage_list_location, bean.getCity());
        } else {
            holder.setGone(R.id.tv_item_homepage_list_location, true);
        }

        // An empty or null recommendation hides the declaration and also clears its text.
        if (TextUtils.isEmpty(bean.getRecommend())) {
            ((TextView) holder.getView(R.id.tv_item_homepage_list_declaration)).setVisibility(View.GONE);
            holder.setText(R.id.tv_item_homepage_list_declaration, "");
        } else {
            ((TextView) holder.getView(R.id.tv_item_homepage_list_declaration)).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_item_homepage_list_declaration, bean.getRecommend());

        }

        // A non-null photo list, even an empty one, shows the strip. A new horizontal layout
        // manager and HomePageListAlbumAdapter are created and attached on every bind, replacing
        // the ones the recycled view held.
        if (bean.getPhotos() != null) {

            holder.setVisible(R.id.rv_item_homepage_list_album, true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            ((HorizontalRecyclerView) holder.getView(R.id.rv_item_homepage_list_album)).setLayoutManager(layoutManager);
            HomePageListAlbumAdapter adapter = new HomePageListAlbumAdapter(context);
            ((HorizontalRecyclerView) holder.getView(R.id.rv_item_homepage_list_album)).setAdapter(adapter);
            adapter.setNewInstance(bean.getPhotos());
            // Tapping a photo opens the preview with the strip's whole data list and the tapped
            // index. The casts require the adapter's context to be a FragmentActivity and the
            // album data to be an ArrayList; otherwise a ClassCastException is thrown.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    List data = adapter.getData();
                    PicVideoPreviewActivity.start3((FragmentActivity) context, (ArrayList) data, position, false);
                }
            });
        } else {
            // setVisible(false) hides the strip but keeps its space in the layout, unlike setGone.
            holder.setVisible(R.id.rv_item_homepage_list_album, false);
        }

        // The label checks a different field for each sex: sex 1 needs is_identified equal to "1",
        // and sex 2 needs is_real_auth equal to "1". TextUtils.equals returns false for null, so a
        // missing value hides the label, and so does any other sex value.
        if (bean.getSex() == 1) {
            if (TextUtils.equals("1", bean.getIs_identified())) {
                holder.setVisible(R.id.iv_item_recommend_real_people_label, true);
                holder.setImageResource(R.id.iv_item_recommend_real_people_label, R.drawable.icon_identified_label);
            } else {
                holder.setVisible(R.id.iv_item_recommend_real_people_label, false);
            }
        } else if (bean.getSex() == 2) {
            if (TextUtils.equals("1", bean.getIs_real_auth())) {
                holder.setVisible(R.id.iv_item_recommend_real_people_label, true);
                holder.setImageResource(R.id.iv_item_recommend_real_people_label, R.drawable.icon_recommend_list_real_people);
            } else {
                holder.setVisible(R.id.iv_item_recommend_real_people_label, false);
            }
        } else {
            holder.setVisible(R.id.iv_item_recommend_real_people_label, false);
        }


        ((WaveView) holder.getView(R.id.waveview_item_homepage_list)).stop();
        // The live indicator is off for every row in this list: the wave is stopped and its frame
        // hidden on each bind.
        holder.setVisible(R.id.fl_item_homepage_list_living, false);


        if (bean.getIs_online() == 1) {
            holder.setGone(R.id.view_item_homepage_list_online, false);
        } else {
            holder.setGone(R.id.view_item_homepage_list_online, true);
        }

        // When is_chat is 1, the chat icon replaces the greet icon; any other value shows the
        // greet icon.
        if (bean.getIs_chat() == 1) {
            holder.setVisible(R.id.iv_recommend_list_greet, false);
            holder.setVisible(R.id.iv_recommend_list_chat, true);
        } else {
            holder.setVisible(R.id.iv_recommend_list_greet, true);
            holder.setVisible(R.id.iv_recommend_list_chat, false);
        }

        // When greet_action is 1, both SVGA assets play. They are decoded asynchronously and
        // started in onComplete, and the greet container stays hidden while they play.
        if (bean.getGreet_action() == 1) {
            holder.setVisible(R.id.svga_item_recommend, true);
            svgaParser.decodeFromAssets("chat_up.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {
                    ((SVGAImageView) holder.getView(R.id.svga_item_recommend)).setVideoItem(videoEntity);
                    ((SVGAImageView) holder.getView(R.id.svga_item_recommend)).startAnimation();
                }

                @Override
                public void onError() {
                }
            });

            holder.setVisible(R.id.svga_item_greet, true);
            svgaParser.decodeFromAssets("chat_up_btn.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {
                    ((SVGAImageView) holder.getView(R.id.svga_item_greet)).setVideoItem(videoEntity);
                    ((SVGAImageView) holder.getView(R.id.svga_item_greet)).startAnimation();
                }

                @Override
                public void onError() {
                }
            });

            holder.setVisible(R.id.rl_commend_greet, false);
            // The flag is reset right after the animations are started, so a later rebind of the
            // same bean, such as scrolling back to it, shows the plain greet container instead of
            // playing the animation again.
            bean.setGreet_action(0);
        } else {
            holder.setVisible(R.id.rl_commend_greet, true);
            holder.setVisible(R.id.svga_item_recommend, false);
            holder.setVisible(R.id.svga_item_greet, false);
        }

        ((SVGAImageView) holder.getView(R.id.svga_item_greet)).setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // The callbacks are reassigned on every bind, so they capture the bean and holder
                // of the current bind. When the greet animation finishes, the flag is cleared
                // again and the greet container comes back in place of the animation.
                bean.setGreet_action(0);
                holder.setVisible(R.id.svga_item_greet, false);
                holder.setVisible(R.id.rl_commend_greet, true);
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });

        ((SVGAImageView) holder.getView(R.id.svga_item_recommend)).setCallback(new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // When it finishes, the recommend animation only hides itself; the greet container
                // is restored by the greet animation's callback.
                bean.setGreet_action(0);
                holder.setVisible(R.id.svga_item_recommend, false);
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });



    }
}
