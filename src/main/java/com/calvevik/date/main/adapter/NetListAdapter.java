/*
 * Binds ranking rows: rank number, avatar, name, live state, a count line and a level badge chosen
 * by the row data and displayMode, plus a follow button. Every bound holder is remembered, and the
 * lifecycle callbacks push resume or pause to all of them through LiveStatusAware. Those callbacks
 * fire only once the adapter is added as an observer to a Lifecycle. Clicks on the follow button
 * go to the child-click listener registered in the constructor.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.main.home.shortvideo.comment.format.CommentState;
import com.calvevik.date.main.live.fragment.viewholder.ListViewHolder;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.LiveStatusView;

import java.util.ArrayList;
import java.util.List;

public class NetListAdapter extends BaseQuickAdapter<NetListBean.ListBean, ListViewHolder> implements LifecycleObserver, LoadMoreModule {

    private Context context;
    private int displayMode = 0;//显示标准：0=人气，2=送礼

    public NetListAdapter(Context context, int displayMode) {
        super(R.layout.item_net_list);
        this.context = context;
        this.displayMode = displayMode;
        // Follow-button clicks reach the adapter's child-click listener rather than the item
        // click.
        addChildClickViewIds(R.id.tv_item_net_list_focus);
        viewHolders = new ArrayList<>(10);
    }

    /**
     * Distinct holders bound so far; convert adds to it and nothing here removes from it, so it
     * grows up to the number of holders the RecyclerView creates. Storing ListViewHolder in it
     * requires that type to implement LiveStatusAware.
     */
    private List<LiveStatusAware> viewHolders;

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Reaches every remembered holder, including ones that are currently off screen.
        for (LiveStatusAware liveStatusAware : viewHolders) {
            liveStatusAware.setLiveStatus(true);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        for (LiveStatusAware liveStatusAware : viewHolders) {
            liveStatusAware.setLiveStatus(false);
        }
    }

    @Override
    protected void convert(ListViewHolder helper, NetListBean.ListBean item) {
        // contains compares with equals, so a rebound holder is added only once.
        if (!viewHolders.contains(helper)) {
            viewHolders.add(helper);
        }
        // The rank shown is position plus 4, and positions 0 to 5 get the R.string.zero prefix:
        // position 2 shows the prefix followed by 6, while position 6 shows plain 10.
        int number = helper.getAdapterPosition();
        ImageLoader.a(context, item.getAvatar(), helper.getView(R.id.iv_item_net_list_avatar), R.drawable.icon_user_default_avatar);
        TextView net_list_noun = helper.getView(R.id.tv_item_net_list_noun);
        // The font file must exist under assets, or createFromAsset throws.
        net_list_noun.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Oswald_DemiBold.ttf"));
        if (number > 5) {
            number += 4;
            net_list_noun.setText(number + "");
        } else {
            String zero = context.getString(R.string.zero);
            number += 4;
            net_list_noun.setText(zero + number);
        }
        helper.setText(R.id.tv_item_net_list_name, item.getName() + "");

        // Any nonzero room is treated as live: ring background, visible living badge and
        // setPlaying(2). Zero clears the ring, hides the badge and uses setPlaying(1).
        if (item.getRoom() != 0) {
            helper.getView(R.id.rl_item_net_list_avatar).setBackground(context.getResources().getDrawable(R.drawable.shape_ff358c_round_1));
            helper.setGone(R.id.rl_item_net_list_living, false);

            LiveStatusView liveView = helper.getView(R.id.tv_net_list_living_status);
            liveView.setPlaying(2);
        } else {
            helper.getView(R.id.rl_item_net_list_avatar).setBackground(null);
            helper.setGone(R.id.rl_item_net_list_living, true);
            LiveStatusView liveView = helper.getView(R.id.tv_net_list_living_status);
            liveView.setPlaying(1);
        }
        // Both badges start hidden so each branch below reveals at most one, whatever a recycled
        // row showed before.
        helper.setGone(R.id.rl_net_list_user_level, true);
        helper.setGone(R.id.rl_net_list_anchor_level, true);
        // Win/lose data outranks displayMode: when both values are non-null, the row shows both
        // counts and the anchor level in every mode.
        if (item.getWin()!=null&&item.getLose()!=null){
            helper.setGone(R.id.tv_item_net_list_lose, false);
            helper.setGone(R.id.vv_item_list_line,false);
            helper.setText(R.id.tv_item_net_list_victory, context.getString(R.string.win_number, item.getWin()))
                    .setText(R.id.tv_item_net_list_lose, context.getString(R.string.lose_number, item.getLose()));

            helper.setGone(R.id.rl_net_list_anchor_level,false);
            LevelBadgeHelper.setAnchorLevelBadge(helper.getView(R.id.rl_net_list_anchor_level), helper.getView(R.id.tv_net_list_anchor_level), item.getLive_level());

        }else if (displayMode == 0) {
            helper.setGone(R.id.vv_item_list_line, true);
            helper.setGone(R.id.tv_item_net_list_lose, true);
            // Long.parseLong throws NumberFormatException when getTotal() is null or not a whole
            // number, so modes 0 and 2 need total to hold digits.
            helper.setText(R.id.tv_item_net_list_victory, context.getString(R.string.get_flower_number, CommentState.getInstance().formatCount(Long.parseLong(item.getTotal()))));

            helper.setGone(R.id.rl_net_list_anchor_level,false);
            LevelBadgeHelper.setAnchorLevelBadge(helper.getView(R.id.rl_net_list_anchor_level), helper.getView(R.id.tv_net_list_anchor_level), item.getLive_level());
        } else {
            // Other modes without win/lose data set no count text and leave both badges hidden.
            if (displayMode == 2) {
                helper.setGone(R.id.vv_item_list_line, true);
                helper.setGone(R.id.tv_item_net_list_lose, true);
                helper.setText(R.id.tv_item_net_list_victory, context.getString(R.string.give_flower_number, CommentState.getInstance().formatCount(Long.parseLong(item.getTotal()))));
                //显示等级
                helper.setGone(R.id.rl_net_list_user_level, false);
                LevelBadgeHelper.setUserLevelBadge(helper.getView(R.id.rl_net_list_user_level), helper.getView(R.id.tv_net_list_user_level), item.getLevel());
            }
        }
        boolean isAccountChanged = UserSession.getInstance().isAccountChanged(item.getUid());
        if (isAccountChanged) {
            // setVisible(false) makes the button invisible, not gone, so its space stays and row
            // layout does not shift.
            helper.setVisible(R.id.tv_item_net_list_focus, true);
        } else {
            helper.setVisible(R.id.tv_item_net_list_focus, false);
        }

        // Only 1 counts as followed; any other value shows the follow text in the darker color.
        if (item.getIs_follow() == 1) {
            helper.setText(R.id.tv_item_net_list_focus, context.getResources().getString(R.string.already_attention));
            TextView net_list_focus = helper.getView(R.id.tv_item_net_list_focus);
            net_list_focus.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else {
            helper.setText(R.id.tv_item_net_list_focus, context.getResources().getString(R.string.attention));
            TextView net_list_focus = helper.getView(R.id.tv_item_net_list_focus);
            net_list_focus.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
    }
}
