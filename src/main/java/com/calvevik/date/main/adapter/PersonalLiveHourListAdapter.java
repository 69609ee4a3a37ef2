/*
 * Shows the hour ranking from a list the caller owns, with an optional header view at position 0.
 * Each data row is drawn by HourListViewHolder.bind, which finds its list item by subtracting
 * headerCount, copied in at bind time, from its adapter position. A follow tap sends a follow
 * request, and on success marks that list item followed and rebinds all rows. Avatar taps are
 * passed to OnItemClickListener2 with the raw adapter position, header included.
 */
package com.calvevik.date.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.DecimalFormatUtils;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.LiveStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

/**
 * Hour-ranking list with an optional header at adapter position 0. With a header, data rows map
 * to list index position minus one.
 */
public class PersonalLiveHourListAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener2 itemClickListener;
    private String currentUserId;
    private boolean hideFollowForSelf;
    private List<PersonalLiveHourListBean.ListBean> list;
    /**
     * Holds the holder being bound; it is only read inside onBindViewHolder right after it is set.
     */
    private HourListViewHolder currentHolder;

    private View headerView;

    /**
     * Reports one row inserted at 0, so existing rows shift down by one, and from then on
     * getItemCount adds one for the header.
     */
    public void setHeaderView(View headerView) {

        this.headerView = headerView;
        notifyItemInserted(0);
    }

    /**
     * Type 0 is the header and type 1 a data row. Without a header, every position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 1;
        } else if (position == 0) {
            return 0;
        }
        return 1;
    }

    public PersonalLiveHourListAdapter(Context context, List<PersonalLiveHourListBean.ListBean> list, String currentUserId, boolean hideFollowForSelf) {
        this.context = context;
        this.list = list;
        this.currentUserId = currentUserId;
        this.hideFollowForSelf = hideFollowForSelf;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is wrapped in a HourListViewHolder as well. Its row views stay null when the
        // header lacks those ids, which is fine because header rows return before bind.
        if (headerView != null && viewType == 0) {
            return new HourListViewHolder(headerView);
        }
        return new HourListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hour_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            return;
        }
        currentHolder = (HourListViewHolder) holder;
        // Must be set before bind, which subtracts it from getAdapterPosition to find the list
        // item.
        currentHolder.headerCount = headerView == null ? 0 : 1;

        currentHolder.bind(context, list, currentUserId, hideFollowForSelf);
        // The listener captures the position passed to this bind and reports it unchanged. With a
        // header, the first data row reports 1.
        currentHolder.avatarImage.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.itemView, position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        currentHolder.followButton.setOnClickListener(v -> {
            // Position minus the header count skips the header, when one is set, to reach the
            // list index.
            int index = position - (headerView == null ? 0 : 1);
            // For example, with a header set, a tap on position 3 follows list item 2.
            followUser(list.get(index).getUid(), index);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getItemCount() {
        return headerView == null ? list.size() : list.size() + 1;
    }

    public void setItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //关注用户
    private void followUser(String userId, final int position) {
        // The request sends the stored access token, the target uid and status "1".
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .param("access_token", accessToken)
                .param("user_id", userId)
                .param("status", "1");
        request.requestResult(new HttpCallback2<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                onFollowSuccess((CommonBean) data);
            }

            @Override
            public void onError(ApiException e) {
                // A failed request only shows its message; the list and the button are not
                // changed.
                ToastUtils.show((Object) e.getMessage());
            }

            public void onFollowSuccess(CommonBean data) {
                ToastUtils.show((Object) context.getString(R.string.attention_success));
                // position here is already a list index. Setting is_follow to 1 and rebinding
                // every row shows the followed label and disables the button.
                list.get(position).setIs_follow(1);
                notifyDataSetChanged();
            }
        });
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int position);
    }

    /**
     * Caches each row's views once in the constructor so bind only fills them.
     */
    static class HourListViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout rootLayout;
        //排名
        TextView rankText;
        //主播头像框
        RelativeLayout avatarContainer;
        //主播头像
        CircleImageView avatarImage;
        RelativeLayout blindDateView;
        //直播状态
        LiveStatusView statusView;
        //主播名称
        TextView nameText;
        //主播送出礼物数量
        TextView giftCountText;
        //关注按钮
        TextView followButton;

        /**
         * Keeps the last value returned by formatCoin.
         */
        private String formattedCoin;

        /**
         * 1 when the adapter has a header, 0 otherwise, set by onBindViewHolder before each bind.
         */
        int headerCount;

        public HourListViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.contra_hour_list_item);
            rankText = itemView.findViewById(R.id.tv_hour_list_ranking);
            avatarContainer = itemView.findViewById(R.id.rl_hour_list_anchor_avatar);
            avatarImage = itemView.findViewById(R.id.iv_hour_list_anchor_avatar);
            blindDateView = itemView.findViewById(R.id.rl_blind_date_view);
            statusView = itemView.findViewById(R.id.tv_item_living_status);
            nameText = itemView.findViewById(R.id.tv_hour_list_anchor_name);
            giftCountText = itemView.findViewById(R.id.tv_hour_list_anchor_gift_count);
            followButton = itemView.findViewById(R.id.tv_hour_list_anchor_follow);

        }

        public void bind(Context context, List<PersonalLiveHourListBean.ListBean> list,
                         String currentUserId, boolean hideFollowForSelf) {
            // getAdapterPosition minus headerCount skips the header row when one is set.
            PersonalLiveHourListBean.ListBean item = list.get(getAdapterPosition() - headerCount);
            // is_follow 1 shows the followed label, and the button is enabled only at 0. Any other
            // value shows the follow label on a disabled button.
            followButton.setText(context.getString(item.getIs_follow() == 1 ? R.string.already_attention :
                    R.string.attention));
            followButton.setEnabled(item.getIs_follow() == 0);
            // The button is hidden only when hideFollowForSelf is true and the row's uid equals
            // currentUserId.
            followButton.setVisibility(hideFollowForSelf && TextUtils.equals(item.getUid(), currentUserId) ? View.GONE : View.VISIBLE);
            blindDateView.setVisibility(item.getRoom() == 0 ? View.GONE : View.VISIBLE);
            // Ranks below 10 get a leading zero: 7 becomes "07" and 12 stays "12".
            rankText.setText(item.getRank() < 10 ? "0" + item.getRank() : String.valueOf(item.getRank()));
            // Room 0 gives status 1 and no avatar frame. Any other room value gives status 2, the
            // shape_ff358c_round_1 frame and a visible blind-date view.
            statusView.setPlaying(item.getRoom() == 0 ? 1 : 2);
            avatarContainer.setBackground(item.getRoom() == 0 ? null : context.getDrawable(R.drawable.shape_ff358c_round_1));
            nameText.setText(item.getName());
            giftCountText.setText(String.format(context.getString(R.string.flower), formatCoin(item.getCoin())));
            Glide.with(context).load(item.getAvatar()).into(avatarImage);
        }

        /**
         * coin must parse as an int. A string of 5 to 8 characters is divided by 10000, passed to
         * formatOneDecimal and given a "W" suffix, so "123456" becomes 12.3456 before formatting.
         * Shorter or longer strings are returned unchanged, so "9999" stays "9999".
         */
        private String formatCoin(String coin) {
            int coinInt = Integer.parseInt(coin);
            if (coin.length() < 9 && coin.length() >= 5) {
                float f = (float) coinInt * 1.0f / 10000f;
                formattedCoin = DecimalFormatUtils.formatOneDecimal(f) + "W";
            } else {
                formattedCoin = coin;
            }
            return formattedCoin;
        }
    }
}
