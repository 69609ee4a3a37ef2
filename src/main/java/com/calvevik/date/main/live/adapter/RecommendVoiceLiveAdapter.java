/*
 * Binds each voice live room to a card showing the host avatar, an online count, the room title or
 * the host name when the title is empty, and a nested horizontal row of online user avatars. Card
 * backgrounds cycle through three drawables by adapter position, and each bind gives the nested
 * list a fresh LiveListOnlineUserAdapter.
 */
package com.calvevik.date.main.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.LiveRoomListBean;

import java.util.ArrayList;
import java.util.List;

public class RecommendVoiceLiveAdapter extends BaseQuickAdapter<LiveRoomListBean.ListBean, BaseViewHolder> {

    private Context context;


    public RecommendVoiceLiveAdapter(Context context) {
        super(R.layout.item_recommend_voice_live);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, LiveRoomListBean.ListBean item) {
        ImageLoader.loadAvatar(context, item.getAvatar(), (ImageView) helper.getView(R.id.iv_item_recommend_voice_live_avatar),R.drawable.icon_user_default_avatar);
        // The count is joined straight to the localized suffix with no separator, which is the
        // concatenation the lint suppression covers.
        helper.setText(R.id.tv_item_recommend_voice_live_online_num, item.getUser_num() + context.getString(R.string.people_online));
        if (TextUtils.isEmpty(item.getTitle())) {
            helper.setText(R.id.tv_item_recommend_voice_live_name, item.getUser_name());
        } else {
            helper.setText(R.id.tv_item_recommend_voice_live_name, item.getTitle());
        }
        // Positions cycle through remainders 0, 1 and 2, which map to the one, two and three
        // shapes; for example, position 4 gives 4 % 3 = 1 and takes the two shape.
        if (helper.getAdapterPosition() % 3 == 1) {
            helper.setBackgroundResource(R.id.view_item_recommend_voice_live_bg, R.drawable.voice_live_item_two_bg_shape);
        } else if (helper.getAdapterPosition() % 3 == 2) {
            helper.setBackgroundResource(R.id.view_item_recommend_voice_live_bg, R.drawable.voice_live_item_three_bg_shape);
        } else if (helper.getAdapterPosition() % 3 == 0) {
            helper.setBackgroundResource(R.id.view_item_recommend_voice_live_bg, R.drawable.voice_live_item_one_bg_shape);
        }
        RecyclerView rvUser = helper.getView(R.id.rv_item_recommend_voice_live_online_user);
        // A new layout manager is set on every bind, replacing the one left on a recycled view.
        rvUser.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Decorations accumulate on a RecyclerView, so this check adds the offset decoration only
        // once per nested list instead of once per bind.
        if (rvUser.getItemDecorationCount() == 0) {
            rvUser.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildAdapterPosition(view) != 0) {
                        // Each avatar after the first gets a negative left offset of sw_dp_5, so
                        // neighbouring avatars overlap.
                        outRect.left = -context.getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                    }
                }
            });
        }
        LiveListOnlineUserAdapter onlineUserAdapter = new LiveListOnlineUserAdapter(context);
        rvUser.setAdapter(onlineUserAdapter);
        // With no online users, three empty UserListBean entries are supplied, so the nested list
        // still has three items.
        if (item.getUser_list().size() > 0) {
            onlineUserAdapter.setNewInstance(item.getUser_list());
        } else {
            List<LiveRoomListBean.ListBean.UserListBean> aList = new ArrayList<>();
            for (int n = 0; n < 3; n++) {
                aList.add(new LiveRoomListBean.ListBean.UserListBean());
            }
            onlineUserAdapter.setNewInstance(aList);
        }
    }
}
