/*
 * Shows up to three wishes in a RecyclerView, each row bound from a WishBean: gift name, icon and
 * coin count, the return way, a nested horizontal contribution list, and a coloured progress text
 * and bar. The mode field decides which status views appear: the finish-state icon, or the reached
 * icon plus a finish button. The adapter itself is the click listener for every row's finish
 * button. Each bind stores the row position in the button's tag, and onClick reads it back, looks
 * up the wish and passes its gift to the registered OnGiftClickListener. setWishes replaces the
 * list only when given a non-empty one.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.WishBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

//主播心愿单
public class AnchorWishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Used to inflate rows, resolve strings and colours, and load gift icons, so it must outlive
     * the adapter's use.
     */
    private Context context;
    /**
     * Internal copy filled by setWishes; getWishes hands out this same list object.
     */
    private List<WishBean> wishes = new ArrayList<>();
    /**
     * Mode 0 shows the finish-state icon only for reached wishes. Mode 1 always shows it and
     * selects it when reached. Any other value hides it and shows the finish button and the
     * reached icon. setMode only stores the value, so rows already bound keep their old look until
     * they are bound again.
     */
    private int mode;
    private OnGiftClickListener listener;

    public interface OnGiftClickListener {
        void onGiftSelected(GiftBean.ListBean giftBean);
    }

    public AnchorWishListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes this adapter as the finish button's click listener, so every row reports its
        // clicks through onClick below.
        return new WishViewHolder(LayoutInflater.from(context).inflate(R.layout.item_anchor_wish_list, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWish((WishViewHolder) holder, position);
    }

    private void bindWish(WishViewHolder viewHolder, int position) {
        // The tag must be set on every bind, because holders are recycled and onClick uses it as
        // the index into wishes.
        viewHolder.finishButton.setTag(position);
        WishBean wishBean = wishes.get(position);
        // Only status 1 counts as reached; every other value is treated as not reached.
        boolean reached = wishBean.getStatus() == 1;
        if (mode == 0) {
            viewHolder.reachedIcon.setVisibility(View.GONE);
            viewHolder.finishButton.setVisibility(View.GONE);
            if (reached) {
                viewHolder.finishState.setVisibility(View.VISIBLE);
                viewHolder.finishState.setSelected(true);
            } else {
                viewHolder.finishState.setVisibility(View.GONE);
            }
        } else if (mode == 1) {
            viewHolder.reachedIcon.setVisibility(View.GONE);
            viewHolder.finishButton.setVisibility(View.GONE);
            viewHolder.finishState.setVisibility(View.VISIBLE);
            viewHolder.finishState.setSelected(reached);
        } else {
            viewHolder.reachedIcon.setVisibility(reached ? View.VISIBLE : View.GONE);
            viewHolder.finishButton.setVisibility(View.VISIBLE);
            viewHolder.finishState.setVisibility(View.GONE);
        }

        GiftBean.ListBean gift = wishBean.getGiftBean();
        // A null gift clears the gift views so that a recycled holder does not keep showing the
        // previous row's gift.
        if (gift == null) {
            viewHolder.giftName.setText("");
            viewHolder.giftIcon.setImageDrawable(null);
            viewHolder.giftCount.setText("");
        } else {
            viewHolder.giftName.setText(gift.getName());
            ImageLoader.loadImage(context, gift.getIcon(), viewHolder.giftIcon);
            viewHolder.giftCount.setText(context.getString(R.string.flower_count, gift.getCoin()));
        }

        // When the return way is null or empty, the auto_negotiate text fills the return_way_is
        // template instead.
        if (TextUtils.isEmpty(wishBean.getReturnWay())) {
            viewHolder.returnWay.setText(context.getString(R.string.return_way_is, context.getString(R.string.auto_negotiate)));
        } else {
            viewHolder.returnWay.setText(context.getString(R.string.return_way_is, wishBean.getReturnWay()));
        }
        viewHolder.contributionAdapter.setContributions(wishBean.getContributionList());
        viewHolder.progressText.setText(formatProgress(wishBean.getGiftCurrentCount(), wishBean.getGiftTargetCount()));

        // Counts arrive as strings. For example, target "10" and current "3" give a bar at 3 of
        // 10. A null or non-numeric value throws NumberFormatException, and the bar then falls
        // back to 0 of 100.
        try {
            int max = Integer.parseInt(wishBean.getGiftTargetCount());
            int progress = Integer.parseInt(wishBean.getGiftCurrentCount());
            viewHolder.progressBar.setMax(max);
            viewHolder.progressBar.setProgress(progress);
        } catch (NumberFormatException ignored) {
            ignored.printStackTrace();
            viewHolder.progressBar.setMax(100);
            viewHolder.progressBar.setProgress(0);
        }
    }

    /**
     * Builds "current/target" with only the current part coloured. For example, "3" and "10" give
     * "3/10", with "3" in color_fb.
     */
    private CharSequence formatProgress(String current, String target) {
        String positiveText = String.valueOf(current);
        String negativeText = "/" + target;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(positiveText).append(negativeText);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fb)),
                0, positiveText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    @Override
    public int getItemCount() {
        // Shows at most three rows. Any further wishes stay in the list but are never bound.
        return Math.min(wishes.size(), 3);
    }

    @Override
    public void onClick(View v) {
        // Only the finish button triggers a gift callback. Its tag holds the position stored by
        // the last bind of that row.
        if (v.getId() == R.id.tv_anchor_wish_list_help_anchor_finish) {
            notifyGiftSelected((Integer) v.getTag());
        }
        // Every click is also reported to the Sensors Data SDK for automatic click tracking.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Does nothing without a listener. The gift passed on may be null if the wish has none.
     */
    private void notifyGiftSelected(int position) {
        if (listener != null) {
            WishBean wishBean = wishes.get(position);
            listener.onGiftSelected(wishBean.getGiftBean());
        }
    }

    public void setListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public void setWishes(List<WishBean> wishes) {
        // A null or empty list is ignored, so the rows shown before stay on screen rather than
        // being cleared.
        if (wishes == null || wishes.size() == 0) {
            return;
        }
        this.wishes.clear();
        this.wishes.addAll(wishes);
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it affect what is bound next.
     */
    public List<WishBean> getWishes() {
        return wishes;
    }

    private static class WishViewHolder extends RecyclerView.ViewHolder {

        private TextView giftName;
        private ImageView giftIcon;
        private TextView giftCount;
        private TextView returnWay;
        private ImageView reachedIcon;
        private TextView finishButton;
        private ProgressBar progressBar;
        private ImageView finishState;//完成的小图标
        private TextView progressText;
        private RecyclerView contributionList;
        private WishContributionListAdapter contributionAdapter;

        /**
         * Looks up every row view once, then wires the nested contribution list, the rounded
         * progress bar and the shared click listener.
         */
        WishViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            giftName = itemView.findViewById(R.id.tv_anchor_wish_list_gift_name);
            giftIcon = itemView.findViewById(R.id.iv_anchor_wish_list_gift);
            giftCount = itemView.findViewById(R.id.tv_anchor_wish_list_gift_count);
            returnWay = itemView.findViewById(R.id.tv_anchor_wish_list_return_way);
            reachedIcon = itemView.findViewById(R.id.iv_anchor_wish_list_wish_has_reached);
            finishButton = itemView.findViewById(R.id.tv_anchor_wish_list_help_anchor_finish);
            finishState = itemView.findViewById(R.id.iv_anchor_wish_list_finish_state);
            progressBar = itemView.findViewById(R.id.pb_anchor_wish_list);
            contributionList = itemView.findViewById(R.id.rv_anchor_wish_list_contribution_list);
            progressText = itemView.findViewById(R.id.tv_anchor_wish_list_progress_text);
            setupContributionList();
            setupProgressOutline();
            finishButton.setOnClickListener(listener);
        }

        /**
         * Each holder owns one contribution adapter, reused across binds; bindWish only swaps its
         * data.
         */
        private void setupContributionList() {
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
            contributionList.setLayoutManager(layoutManager);
            contributionAdapter = new WishContributionListAdapter(itemView.getContext());
            contributionList.setAdapter(contributionAdapter);
        }

        /**
         * On API 21 and later the progress bar is clipped to a rounded rectangle with radius
         * sw_dp_3. The outline is recomputed from the bar's current size. Older versions keep
         * square corners.
         */
        private void setupProgressOutline() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int radius = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_3);
                progressBar.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                progressBar.setClipToOutline(true);
            }
        }
    }
}
