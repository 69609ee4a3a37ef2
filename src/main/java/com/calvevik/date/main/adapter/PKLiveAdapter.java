/*
 * Binds PK match cards, each with a left and a right player: avatar, name, number, live status,
 * match-state icon, result icon and a voting bar scaled from both players' coin values. Each
 * holder it binds is recorded in a shared list, so startAll and pauseAll can switch live status on
 * every recorded card at once. Taps on either player's frame go to the child-click listener, and
 * one custom font, loaded in the constructor, is reused for both number views.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.PKListBean;
import com.calvevik.date.main.fragment.viewholder.LiveStatusAware;
import com.calvevik.date.main.fragment.viewholder.PKListViewHolder;
import com.calvevik.date.view.LiveStatusView;
import com.calvevik.date.view.VotingListView;

import java.util.ArrayList;
import java.util.List;

public class PKLiveAdapter extends BaseQuickAdapter<PKListBean.ListBean, PKListViewHolder> implements LoadMoreModule {

    /**
     * Created once per adapter and reused on every bind, so the font asset is not read for each
     * row.
     */
    private Typeface typeface;
    /**
     * Holds each PKListViewHolder that has been bound, as LiveStatusAware, for startAll and
     * pauseAll. The capacity of 10 only sizes the first backing array.
     */
    private List<LiveStatusAware> holders;
    private Context context;

    public PKLiveAdapter(Context context) {
        super(R.layout.item_pk_live);
        addChildClickViewIds(R.id.fl_item_pk_live_right, R.id.fl_item_pk_live_left);
        this.context = context;
        // Typeface.createFromAsset fails if the font file is not present in assets, so
        // construction depends on it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald_DemiBold.ttf");
        holders = new ArrayList<>(10);
    }

    /**
     * Detaching only forwards to the base class through detachHolder. The holder stays in holders,
     * so startAll and pauseAll still reach cards that are off screen.
     */
    @Override
    public void onViewDetachedFromWindow(PKListViewHolder holderR) {
        PKListViewHolder holder = (PKListViewHolder) holderR;
        detachHolder(holder);
    }

    @Override
    protected void convert(PKListViewHolder helper, PKListBean.ListBean item) {
        bindLiveItem((PKListViewHolder) helper, (PKListBean.ListBean) item);
    }

    public void detachHolder(PKListViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Reaches every holder recorded by bindLiveItem, whether or not it is attached right now.
     */
    public void startAll() {
        for (LiveStatusAware holder : holders) {
            holder.setLiveStatus(true);
        }
    }

    public void pauseAll() {
        for (LiveStatusAware holder : holders) {
            holder.setLiveStatus(false);
        }
    }

    protected void bindLiveItem(final PKListViewHolder holder, PKListBean.ListBean listBean) {

        // Holders are recycled and rebound to other positions, so the contains check keeps one
        // entry per holder.
        if (!holders.contains(holder)) {
            holders.add(holder);
        }

        ((TextView) holder.getView(R.id.tv_item_pk_live_num_right)).setTypeface(typeface);
        ((TextView) holder.getView(R.id.tv_item_pk_live_num_left)).setTypeface(typeface);

        // Outline clipping exists only from API 21. Older devices draw the card with square
        // corners.
        if (Build.VERSION.SDK_INT >= 21) {
            int radius = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            holder.getView(R.id.fl_item_pk_live_root).setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline reads the view's current width and height on each call, so the
                    // rounded clip follows size changes. The radius is the sw_dp_4 dimension in
                    // pixels.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            holder.getView(R.id.fl_item_pk_live_root).setClipToOutline(true);
        }

        ((LiveStatusView)holder.getView(R.id.statusview_item_pk_live_left)).setPlaying(1);
        ((LiveStatusView)holder.getView(R.id.statusview_item_pk_live_right)).setPlaying(1);

        ((VotingListView)holder.getView(R.id.voting_list_view_item_pk_live)).setScores(0, 0);

        ((ImageView) holder.getView(R.id.iv_item_pk_live_pic_right)).setImageDrawable(null);
        // Resets the right player's name, number and result icon, with the image cleared just
        // above. A recycled card whose pk_info has only one entry then shows an empty right slot
        // and not the previous match's player.
        holder.setText(R.id.tv_item_pk_live_name_right, "");
        holder.setText(R.id.tv_item_pk_live_num_right, "");
        holder.setGone(R.id.iv_item_pk_live_result_right, true);

        // Index 0 fills the left side and index 1 the right side; any further entries are ignored.
        // Each player present moves its status view from the default 1 set above to 2.
        for (int i=0; i<listBean.getPk_info().size(); i++) {
            if (i==0)
            {
                ImageLoader.load(context, listBean.getPk_info().get(i).getAvatar(),(ImageView) holder.getView(R.id.iv_item_pk_live_pic_left));
                holder.setText(R.id.tv_item_pk_live_name_left, listBean.getPk_info().get(i).getUser_name());
                ((LiveStatusView)holder.getView(R.id.statusview_item_pk_live_left)).setPlaying(2);
                holder.setText(R.id.tv_item_pk_live_num_left, listBean.getPk_info().get(i).getUser_num()+"");
                // The shared match-state icon is set only from the left player's status. Status
                // "1" shows the in-progress icon and hides the result. Status "2" shows the
                // punishment icon and reveals a result chosen by is_winner.
                if (TextUtils.equals(listBean.getPk_info().get(i).getStatus(),"1")){
                    holder.setImageResource(R.id.iv_item_pk_live_status,R.drawable.live_list_pk_pking);
                    holder.setGone(R.id.iv_item_pk_live_result_left,true);
                }else if ((TextUtils.equals(listBean.getPk_info().get(i).getStatus(),"2"))){
                    holder.setImageResource(R.id.iv_item_pk_live_status,R.drawable.live_list_pk_punishment);
                    holder.setGone(R.id.iv_item_pk_live_result_left,false);
                    // is_winner 0 shows the failure icon, 1 the win icon and 2 the draw icon. Any
                    // other value leaves the result view showing whatever image it last held.
                    if (listBean.getPk_info().get(i).getIs_winner() == 0){
                        holder.setImageResource(R.id.iv_item_pk_live_result_left,R.drawable.live_list_pk_failure);
                    }else if (listBean.getPk_info().get(i).getIs_winner() == 1){
                        holder.setImageResource(R.id.iv_item_pk_live_result_left,R.drawable.live_list_pk_win);
                    }else if (listBean.getPk_info().get(i).getIs_winner() == 2){
                        holder.setImageResource(R.id.iv_item_pk_live_result_left,R.drawable.live_list_pk_draw);
                    }
                }
            }else if (i==1){
                ImageLoader.load(context, listBean.getPk_info().get(i).getAvatar(),(ImageView) holder.getView(R.id.iv_item_pk_live_pic_right));
                holder.setText(R.id.tv_item_pk_live_name_right, listBean.getPk_info().get(i).getUser_name());
                ((LiveStatusView)holder.getView(R.id.statusview_item_pk_live_right)).setPlaying(2);
                holder.setText(R.id.tv_item_pk_live_num_right, listBean.getPk_info().get(i).getUser_num()+"");
                // The right player's status only controls its own result icon; it never changes
                // the shared match-state icon.
                if (TextUtils.equals(listBean.getPk_info().get(i).getStatus(),"1")){
                    holder.setGone(R.id.iv_item_pk_live_result_right,true);
                }else if ((TextUtils.equals(listBean.getPk_info().get(i).getStatus(),"2"))){
                    holder.setGone(R.id.iv_item_pk_live_result_right,false);
                    if (listBean.getPk_info().get(i).getIs_winner() == 0){
                        holder.setImageResource(R.id.iv_item_pk_live_result_right,R.drawable.live_list_pk_failure);
                    }else if (listBean.getPk_info().get(i).getIs_winner() == 1){
                        holder.setImageResource(R.id.iv_item_pk_live_result_right,R.drawable.live_list_pk_win);
                    }else if (listBean.getPk_info().get(i).getIs_winner() == 2){
                        holder.setImageResource(R.id.iv_item_pk_live_result_right,R.drawable.live_list_pk_draw);
                    }
                }
            }
        }

        // Scores are set only when there are at least two players; otherwise the bar stays at the
        // 0, 0 reset above. Each coin string must parse as an int. For example, coins "120" and
        // "80" call setScores(120, 80).
        if (listBean.getPk_info().size()>1){
            ((VotingListView)holder.getView(R.id.voting_list_view_item_pk_live)).setScores(Integer.parseInt(listBean.getPk_info().get(0).getCoin()),
                    Integer.parseInt(listBean.getPk_info().get(1).getCoin()));
        }
    }
}
