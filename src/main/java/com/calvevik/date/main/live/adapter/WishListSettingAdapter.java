/*
 * Shows up to three editable wishes in a RecyclerView, each with a gift name, icon, cost, a
 * target-count field and a return-way field, followed by an add row while fewer than three wishes
 * exist. Typing writes straight into the WishBean objects held in the adapter's own list, which
 * getWishes hands out. Each of the three row positions owns one preallocated count watcher and one
 * return-way watcher, and binding moves that pair onto whichever recycled EditTexts now show that
 * position. Taps on the delete icon and on the add row come back to the adapter's single onClick,
 * which reports them to the Listener.
 */
package com.calvevik.date.main.live.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.WishBean;
import com.calvevik.date.main.dynamic.b.SimpleTextWatcher;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class WishListSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<WishBean> wishes = new ArrayList<>();
    /**
     * One watcher per visible wish row, indexed by adapter position; three of each is enough
     * because getItemCount never shows more than three wish rows.
     */
    private List<GiftCountWatcher> giftCountWatchers = new ArrayList<>();
    private List<ReturnWayWatcher> returnWayWatchers = new ArrayList<>();
    private Listener listener;
    public WishListSettingAdapter(Context context) {
        this.context = context;
        initWatchers();
    }

    private void initWatchers() {
        for (int i = 0; i < 3; i++) {
            giftCountWatchers.add(new GiftCountWatcher());
        }
        for (int i = 0; i < 3; i++) {
            returnWayWatchers.add(new ReturnWayWatcher());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is the trailing add row chosen by getItemViewType; every other position is a
        // wish row.
        if (viewType == 1) {
            return new AddWishViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_wish_list, parent, false));
        } else {
            return new WishViewHolder(LayoutInflater.from(context).inflate(R.layout.item_wish_list_setting_wish_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind, so only wish rows are filled in.
        if (getItemViewType(position) == 0) {
            bindItem((WishViewHolder) holder, position);
        }
    }

    private void bindItem(WishViewHolder holder, int position) {
        // The delete icon carries its position as a tag so onClick knows which wish to remove; the
        // full refresh after each removal rebinds these tags.
        holder.deleteButton.setTag(position);
        GiftBean.ListBean giftInfo = wishes.get(position).getGiftBean();
        holder.giftNameView.setText(giftInfo.getName());
        ImageLoader.load(context, giftInfo.getIcon(), holder.giftIconView);
        holder.giftCountView.setText(context.getString(R.string.flower_count, giftInfo.getCoin()));
        // Every watcher is detached first because a recycled EditText may still hold the watcher
        // of the position it showed before; without this, typing here would also write into that
        // other wish.
        for (int i = 0; i < giftCountWatchers.size(); i++) {
            holder.giftCountInput.removeTextChangedListener(giftCountWatchers.get(i));
        }
        GiftCountWatcher giftCountWatcher = giftCountWatchers.get(position);
        giftCountWatcher.position = position;
        giftCountWatcher.editText = holder.giftCountInput;
        // The watcher is attached before setText, so binding itself fires afterTextChanged, which
        // stores the same text back into the wish and calls onWishEdited.
        holder.giftCountInput.addTextChangedListener(giftCountWatcher);
        holder.giftCountInput.setText(wishes.get(position).getGiftTargetCount());
        holder.giftCountInput.setSelection(holder.giftCountInput.length());
        for (int i = 0; i < returnWayWatchers.size(); i++) {
            holder.returnWayInput.removeTextChangedListener(returnWayWatchers.get(i));
        }
        ReturnWayWatcher returnWayWatcher = returnWayWatchers.get(position);
        returnWayWatcher.editText = holder.returnWayInput;
        returnWayWatcher.position = position;
        holder.returnWayInput.addTextChangedListener(returnWayWatcher);
        holder.returnWayInput.setText(wishes.get(position).getReturnWay());
        holder.returnWayInput.setSelection(holder.returnWayInput.length());
    }

    @Override
    public int getItemCount() {
        // Example: two wishes give three rows, the last being the add row; three wishes give
        // exactly three rows and no add row, and wishes beyond the third stay in the list but are
        // not shown.
        if (wishes.size() < 3) {
            return wishes.size() + 1;
        } else {
            return Math.min(wishes.size(), 3);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions past the last wish become the add row, and only while the list holds
        // fewer than three.
        if (wishes.size() < 3 && position >= wishes.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_wish_list_setting_delete_wish) {
            // The tag is the position that bindItem stored on the delete icon.
            deleteWish((Integer) v.getTag());
        } else if (id == R.id.root) {
            dispatchAddWish();
        }
        // The click is reported to the analytics SDK whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void dispatchAddWish() {
        if (listener != null) {
            listener.onAddWish();
        }
    }

    private void deleteWish(int position) {
        wishes.remove(position);
        // The full refresh shifts the later wishes up one position and rebinds their tags and
        // watcher positions; onWishesEmpty fires only when the last wish goes.
        notifyDataSetChanged();
        if (wishes.size() == 0 && listener != null) {
            listener.onWishesEmpty();
        }
    }

    public void setWishes(List<WishBean> wishes) {
        // Null or empty input is ignored and the current wishes are kept, so this method cannot
        // clear the list.
        if (wishes == null || wishes.size() == 0) return;
        this.wishes.clear();
        this.wishes.addAll(wishes);
        notifyDataSetChanged();
    }

    public void addWish(@Nullable WishBean wish) {
        if (wish == null) return;
        // No cap is applied here; a fourth wish is stored but getItemCount hides it and the add
        // row disappears.
        wishes.add(wish);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list rather than a copy, so it reflects every edit the watchers
     * have written.
     */
    public List<WishBean> getWishes() {
        return wishes;
    }

    private class AddWishViewHolder extends RecyclerView.ViewHolder {

        public AddWishViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(WishListSettingAdapter.this);
        }
    }

    private class WishViewHolder extends RecyclerView.ViewHolder {

        private TextView giftNameView;
        private ImageView deleteButton;
        private ImageView giftIconView;
        private TextView giftCountView;
        private EditText giftCountInput;
        private EditText returnWayInput;

        WishViewHolder(@NonNull View itemView) {
            super(itemView);
            giftNameView = itemView.findViewById(R.id.tv_wish_list_setting_gift_name);
            deleteButton = itemView.findViewById(R.id.iv_wish_list_setting_delete_wish);
            giftIconView = itemView.findViewById(R.id.iv_wish_list_setting_gift);
            giftCountView = itemView.findViewById(R.id.tv_wish_list_setting_gift_count);
            giftCountInput = itemView.findViewById(R.id.et_wish_list_setting_count);
            returnWayInput = itemView.findViewById(R.id.et_wish_list_setting_return_way);
            deleteButton.setOnClickListener(WishListSettingAdapter.this);
        }
    }

    private class ReturnWayWatcher extends SimpleTextWatcher {
        /**
         * Stays -1 until first bound, and an unbound watcher writes into no wish.
         */
        private int position = -1;
        private EditText editText;

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Over ten characters the text is cut to ten and put back; that setText re-enters this
            // method with ten characters, which is what gets stored. Example: twelve typed
            // characters leave the first ten, trimmed, in the wish.
            if (text.length() > 10) {
                editText.setText(text.substring(0, 10));
                editText.setSelection(editText.length());
                ToastUtils.show(context.getString(R.string.only_can_enter_ten_words));
                return;
            }
            if (position != -1) {
                // The wish gets the trimmed text while the field keeps what was typed.
                wishes.get(position).setReturnWay(text.trim());
            }
        }
    }

    private class GiftCountWatcher extends SimpleTextWatcher {
        private int position = -1;
        private EditText editText;

        @Override
        public void afterTextChanged(Editable s) {
            // The raw text is stored and onWishEdited fires before any check, so a cleared or
            // capped value only reaches the wish through the re-entry its setText causes.
            if (position != -1) {
                wishes.get(position).setGiftTargetCount(s.toString());
                dispatchWishEdited();
            }
            String count = s.toString();
            if (TextUtils.isEmpty(count)) {
                return;
            }
            // A lone zero is cleared and the re-entry stores an empty count. Example: typing 12345
            // instead reaches the next check, is replaced by 9999, and the re-entry stores 9999.
            if ("0".equals(count)) {
                editText.setText("");
                return;
            }
            // Text that does not parse as an int stays as typed and stored, except a number of
            // digits beyond int range, which is capped like any count over 9999.
            try {
                if (Integer.parseInt(count) > 9999) {
                    editText.setText("9999");
                    editText.setSelection(editText.length());
                    ToastUtils.show(context.getString(R.string.only_can_set_to_9999));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (TextUtils.isDigitsOnly(count)) {
                    editText.setText("9999");
                    editText.setSelection(editText.length());
                    ToastUtils.show(context.getString(R.string.only_can_set_to_9999));
                }
            }
        }
    }

    /**
     * Only count edits call this; return-way edits never notify the listener.
     */
    private void dispatchWishEdited() {
        if (listener != null) {
            listener.onWishEdited();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives add-row taps, the removal of the last wish, and every gift-count change, including
     * the ones fired while rows are bound.
     */
    public interface Listener {
        void onAddWish();
        void onWishesEmpty();
        void onWishEdited();
    }
}
