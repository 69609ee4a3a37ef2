/*
 * Binds the posts section (view type 3) of a user-detail list. When the item carries post data,
 * the row shows a horizontal strip of posts whose taps open the user's post list; otherwise it
 * shows a publish button. convert keeps the nested RecyclerView's adapter once it is created, and
 * re-sets its click listener and data on every bind. onChildClick routes the publish view and the
 * post views by id to the same two screens.
 */
package com.calvevik.date.main.me.adapter.userdetail;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailItem;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.adapter.UserDetailPostAdapter;
import androidx.core.content.ContextCompat;

import java.util.Collection;

public class UserDetailDynamicProvider extends BaseItemProvider<UserDetailMultiEntity> {

    public UserDetailDynamicProvider(boolean isMySelf) {

    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_user_detail_dynamic_layout;
    }


    @Override
    public void onChildClick(BaseViewHolder helper, View view, UserDetailMultiEntity data, int position) {
        super.onChildClick(helper, view, data, position);
        int id = view.getId();
        // The cast assumes that every entity the host routes to this view type is a
        // UserDetailItem.
        UserDetailItem userDetailItem = (UserDetailItem) data;

        if (id == R.id.item_publish_cl) {
            PublishActivity.start(context, null);
        } else if (id == R.id.item_post_container_cl || id == R.id.user_detail_dynamic_rv) {
            // When the post list is null or empty, a tap on the post area does nothing.
            if (userDetailItem.mPostData != null && userDetailItem.mPostData.size() > 0) {
                CommActivity.startPersonalDynamics(context, true, userDetailItem.userId, userDetailItem.nickname);
            }
        }

    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserDetailMultiEntity entity) {
        UserDetailItem userDetailItem = (UserDetailItem) entity;
        ConstraintLayout publishCl = baseViewHolder.getView(R.id.item_publish_cl);
        RecyclerView dynamicRv = baseViewHolder.getView(R.id.user_detail_dynamic_rv);
        // Nested scrolling is turned off so the inner strip does not join the outer list's nested
        // scroll.
        dynamicRv.setNestedScrollingEnabled(false);
        ImageView arrowIv = baseViewHolder.getView(R.id.user_detail_more_post_iv);
        arrowIv.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_c3c3), PorterDuff.Mode.SRC_IN);

        //是否有动态
        if (userDetailItem.mPostData != null && userDetailItem.mPostData.size() != 0) {

            //点击事件
            baseViewHolder.getView(R.id.item_post_container_cl).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    // Each listener captures the item of the current bind and is set again on
                    // every bind, so a recycled row opens the posts of the user it now shows.
                    CommActivity.startPersonalDynamics(context, true, userDetailItem.userId, userDetailItem.nickname);
                }
            });

            //有动态显示动态列表
            publishCl.setVisibility(View.GONE);
            arrowIv.setVisibility(View.VISIBLE);
            dynamicRv.setVisibility(View.VISIBLE);

            // A new layout manager is set on each bind, while the adapter below is reused once it
            // exists.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            dynamicRv.setLayoutManager(linearLayoutManager);

            // The nested adapter survives view recycling, so it is created only on the first bind
            // of this view.
            RecyclerView.Adapter adapter = dynamicRv.getAdapter();
            if (adapter == null) {
                adapter = new UserDetailPostAdapter();
                dynamicRv.setAdapter(adapter);
            }

            // The instanceof check skips the listener and data when some other adapter is already
            // attached to this RecyclerView.
            if (adapter instanceof UserDetailPostAdapter) {
                UserDetailPostAdapter postAdapter = (UserDetailPostAdapter) adapter;

                postAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        CommActivity.startPersonalDynamics(context, true, userDetailItem.userId, userDetailItem.nickname);
                    }
                });

                // The raw Collection cast hands the post list to setList, which replaces the
                // strip's contents rather than appending to them.
                postAdapter.setList((Collection) userDetailItem.mPostData);
            }

        } else {
            //没有动态显示发布动态按钮
            publishCl.setVisibility(View.VISIBLE);
            // The arrow and strip must be hidden here because a recycled row may still show them
            // from an earlier bind that had posts.
            arrowIv.setVisibility(View.GONE);
            dynamicRv.setVisibility(View.GONE);

            //发布按钮点击事件
            publishCl.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    PublishActivity.start(context, null);
                }
            });
        }

    }
}
