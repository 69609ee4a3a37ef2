/*
 * Shows a feed of gift banners as a RecyclerView that scrolls without end once it holds two or
 * more entries. It does this by reporting Integer.MAX_VALUE rows and mapping every adapter
 * position back into the real list around the midpoint 1073741823, which is Integer.MAX_VALUE / 2.
 * New banners are appended through addItem, which keeps at most 100 entries. Each holder widens
 * the tap area of its action text and opens the TV wall web page on click. The holder's bind and
 * applyTheme set icons, colors and the sender/receiver text with highlighted names.
 */
package com.calvevik.date.main.home.adapter;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.bean.TvWallBean;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.view.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class TvWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list that every position mapping divides by; its size decides whether looping is on.
     */
    private final List<TvWallBean> items = new ArrayList<>();
    /**
     * Used only to read dimension resources when the enlarged touch area is built.
     */
    private final RecyclerView recyclerView;

    public TvWallAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * A null or empty list clears the feed rather than being ignored, and the whole adapter is
     * refreshed.
     */
    public void setItems(List<TvWallBean> items) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * At 100 entries the oldest one at index 0 is dropped before the new one is appended, so the
     * list never grows past 100. Rows from 0 to the new size are then marked changed so each one
     * rebinds against the shifted data.
     */
    public void addItem(TvWallBean item) {
        if (items.size() >= 100) {
            items.remove(0);
            notifyItemRemoved(0);
            notifyItemRangeChanged(0, items.size());
        }
        items.add(item);
        notifyItemInserted(items.size() - 1);
        notifyItemRangeChanged(0, items.size());
    }

    /**
     * A holder is inflated, its action text gets a larger hit area and a click that opens the web
     * page. Both are wired here once per holder, not on each bind.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_wall_layout, parent, false);
        TvWallViewHolder holder = new TvWallViewHolder(inflate);
        // Posted so it runs after layout, when getHitRect returns real bounds. The rect is grown
        // by sw_dp_10 on every side and set as the parent's TouchDelegate, so taps near the text
        // also count.
        holder.actionTv.post(new Runnable() {
            @Override
            public void run() {
                View vg = (View) holder.actionTv.getParent();
                int p = recyclerView.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
                Rect bounds = new Rect();
                holder.actionTv.getHitRect(bounds);
                bounds.top -= p;
                bounds.bottom += p;
                bounds.left -= p;
                bounds.right += p;
                TouchDelegate delegate = new TouchDelegate(bounds, holder.actionTv);
                vg.setTouchDelegate(delegate);
            }
        });
        // The page URL is ApiUrls.inviteBaseUrl followed by "/#/goTV". The third argument is an
        // empty string and the fourth is true.
        holder.actionTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                WebViewActivity.startWebViewWithMode(parent.getContext(), ApiUrls.inviteBaseUrl + "/#/goTV", "", true);
            }
        });
        return holder;
    }

    /**
     * The virtual position is reduced to an index in the real list first. updateIcon is always
     * passed as true, so the lock state, avatar and start icon are not rebound here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TvWallViewHolder p = (TvWallViewHolder) holder;
        p.bind(items.get(toRealPosition(position)), true);
    }

    /**
     * Maps a real index into the middle of the virtual range, e.g. real index 2 becomes
     * 1073741825.
     */
    public int toVirtualPosition(int position) {
        return 1073741823 + toRealPosition(position);
    }

    /**
     * Requires a non-empty list, because items.size() is a divisor. Example with 3 items:
     * 1073741823 gives 0, 1073741822 gives 2 and 1073741821 gives 1, while 1073741824 gives 1.
     */
    public int toRealPosition(int position) {
        if (position < 1073741823) {// 首位前
            // Counts backwards from the midpoint and wraps, so an exact multiple of the size lands
            // on index 0.
            int mod = (1073741823 - position) % items.size();
            return mod == 0 ? 0 : items.size() - mod;
        } else {// 首位后
            // Counts forwards from the midpoint; 1073741826 with 3 items gives 3 % 3 = 0.
            return (position - 1073741823) % items.size();
        }
    }

    /**
     * Takes a real index, not an adapter position. Out-of-range values return null instead of
     * throwing.
     */
    public TvWallBean getItem(int realPosition) {
        if (realPosition < 0 || realPosition >= getRealItemCount()) return null;
        return items.get(realPosition);
    }

    /**
     * With zero or one item the real count is reported and no looping happens. With more, the
     * count is effectively endless.
     */
    @Override
    public int getItemCount() {
        return isLoopEnabled() ? Integer.MAX_VALUE : items.size();
    }

    public int getRealItemCount() {
        return items.size();
    }

    /**
     * True only while looping and within 100 rows of either end of the virtual range. This lets a
     * caller tell when the scroll position is close to running out.
     */
    public boolean isNearEdge(int position) {
        return isLoopEnabled() &&
                (position <= 100 || position >= Integer.MAX_VALUE - 100);
    }

    /**
     * Virtual position that maps to real index 0 when looping, otherwise plain index 0.
     */
    public int getStartPosition() {
        return isLoopEnabled() ? 1073741823 : 0;
    }

    public boolean isLoopEnabled() {
        return items.size() > 1;
    }

    /**
     * Holds the banner views plus the lock flag that setLockCountdown checks.
     */
    public static final class TvWallViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView avatarRiv;
        private final TextView givingGreetingsTv;
        public TextView givingInfoTv;
        public ImageView giftIv;
        public TextView actionTv;
        public TextView giftCountTv;
        private final TextView wallTv;
        public ImageView bgIv;
        /**
         * Updated only by bind with updateIcon false; otherwise it keeps its last value.
         */
        private boolean locked;

        public TvWallViewHolder(View itemView) {
            super(itemView);
            givingGreetingsTv = itemView.findViewById(R.id.wall_giving_greetings_tv);
            wallTv = itemView.findViewById(R.id.item_wall_tv);
            bgIv = itemView.findViewById(R.id.item_tv_wall_bg_iv);
            givingInfoTv = itemView.findViewById(R.id.wall_giving_info_tv);
            actionTv = itemView.findViewById(R.id.wall_action_tv);
            giftCountTv = itemView.findViewById(R.id.item_wall_gift_count_tv);
            giftIv = itemView.findViewById(R.id.item_wall_gift_iv);
            avatarRiv = itemView.findViewById(R.id.item_wall_avatar_riv);
        }

        public Context getContext() {
            return itemView.getContext();
        }

        /**
         * Changes nothing unless the last full bind saw a lock-type entry. The text is the
         * formatted tv_wall_lock string with "s" appended.
         */
        public void setLockCountdown(int secs) {
            if (locked) {
                String text = getContext().getString(R.string.tv_wall_lock, secs) + "s";
                actionTv.setText(text);
            }
        }

        /**
         * Dark mode clears the background image and makes the avatar and wall label INVISIBLE, so
         * they keep their layout space. Light mode restores them and the background shape. Text
         * colors and the end arrow follow the same flag.
         */
        public void applyTheme(boolean isDark) {
            if (isDark) {
                bgIv.setImageDrawable(null);
                avatarRiv.setVisibility(View.INVISIBLE);
                wallTv.setVisibility(View.INVISIBLE);
            } else {
                avatarRiv.setVisibility(View.VISIBLE);
                wallTv.setVisibility(View.VISIBLE);
                bgIv.setImageResource(R.drawable.shape_tv_wall_bg);
            }

            givingInfoTv.setTextColor(isDark ? getColor(R.color.color_333333) : getColor(R.color.white));
            giftCountTv.setTextColor(isDark ? getColor(R.color.color_FF7511) : getColor(R.color.white));
            wallTv.setTextColor(isDark ? getColor(R.color.color_BE60ED) : getColor(R.color.white));
            givingGreetingsTv.setTextColor(isDark ? getColor(R.color.color_333333) : getColor(R.color.white));
            actionTv.setTextColor(getColor(isDark ? R.color.color_C46DEF : R.color.color_FFEA2D));
            Drawable drawableStart = ContextCompat.getDrawable(getContext(), R.drawable.selector_tv_wall_action_icon);
            Drawable drawableEnd = isDark ? ContextCompat.getDrawable(getContext(), R.drawable.icon_tv_wall_right_arrow) : ContextCompat.getDrawable(getContext(), R.drawable.icon_tv_wall_right_arrow_white);
            actionTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, null, drawableEnd, null);
            // Selected state is true in light mode, which the start-icon selector drawable reads.
            actionTv.setSelected(!isDark);
        }

        /**
         * With updateIcon false the lock flag, avatar and lock or arrow start icon are set. With
         * true those are skipped and only shared content is refreshed.
         */
        public void bind(TvWallBean data, boolean updateIcon) {
            if (!updateIcon) {
                locked = data.isLockType();
                Glide.with(avatarRiv)
                        .load(data.avatar)
                        .placeholder(R.drawable.icon_user_default_avatar)
                        .into(avatarRiv);
                Drawable drawableStart = locked ? ContextCompat.getDrawable(getContext(), R.drawable.icon_tv_wall_lock) : ContextCompat.getDrawable(getContext(), R.drawable.icon_to_tv_wall_white);
                Drawable drawableEnd = ContextCompat.getDrawable(getContext(), R.drawable.icon_tv_wall_right_arrow_white);
                actionTv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, null, drawableEnd, null);
            }

            Glide.with(giftIv)
                    .load(data.giftIcon)
                    .into(giftIv);

            // The countdown replaces the action text only on a full bind of a lock-type entry;
            // every other case shows the to_tv_wall string.
            if (!updateIcon && data.isLockType()) {
                setLockCountdown(data.lockSecs);
            } else {
                actionTv.setText(getContext().getString(R.string.to_tv_wall));
            }

            giftCountTv.setText(data.giftName + " " + "x" + data.giftNum);

            String fromName = abbreviate(data.fromName);
            String toName = abbreviate(data.toName);
            String giving = getContext().getString(R.string.give_to);

            String fullText = fromName + giving + toName;
            SpannableString span = new SpannableString(fullText);

            // fullText starts with fromName, so fromIndex is 0. For "Ale..." (6 chars) the first
            // span covers 0 to 6.
            int fromIndex = fullText.indexOf(fromName);
            int fromLen = fromName.length();
            int fromEnd = fromIndex + fromLen;
            int color = 0;
            // updateIcon true highlights the names with color_FF5EA2; false uses color_FFEA2D.
            if (updateIcon) {
                color = ContextCompat.getColor(getContext(), R.color.color_FF5EA2);
            } else {
                color = ContextCompat.getColor(getContext(), R.color.color_FFEA2D);
            }
            span.setSpan(new ForegroundColorSpan(color), fromIndex, fromEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The receiver span starts right after the sender and the give_to text, computed from
            // lengths. indexOf could match inside the sender when both names are equal.
            int toIndex = fromName.length() + giving.length();
            int toLen = toName.length();
            int toEnd = toIndex + toLen;
            span.setSpan(new ForegroundColorSpan(color), toIndex, toEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            givingInfoTv.setText(span);
        }

        public int getColor(int colorId) {
            return ContextCompat.getColor(getContext(), colorId);
        }

        /**
         * Null or empty gives ""; anything longer than 3 chars keeps the first 3 plus "...", so
         * "Alexander" becomes "Ale..." and "Bob" stays "Bob".
         */
        private String abbreviate(String text) {
            if (TextUtils.isEmpty(text)) return "";
            final int MAX = 3;
            return text.length() > MAX ? text.substring(0, MAX) + "..." : text;
        }

    }


}
