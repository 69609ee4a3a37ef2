/*
 * Shows recharge packages in a RecyclerView, keeps one selected position and reports each new
 * choice to an OnRechargeSelectListener. The click handler built in onCreateViewHolder clears the
 * old bean's selected flag, sets the new one, rebinds both rows and passes the item's id and price
 * to the listener. onBindViewHolder then turns each bean's flags into view visibility, the gift
 * label and the selected state. The last item, when its id is -1, is drawn as the custom entry,
 * and tapping it again while it is selected reports (-1, ""). Call setChargeType before binding,
 * because it decides which gift label each row shows.
 */
package com.calvevik.date.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.model.RechargeBean;

import java.util.ArrayList;
import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Turns a clicked item view back into its adapter position and supplies the Context for
     * resources, so it must be the RecyclerView this adapter is attached to.
     */
    private RecyclerView recyclerView;
    private List<RechargeBean> items;
    /**
     * The click handler clears items.get(selectedPosition).selected, so this must be a valid index
     * into items once a row is tapped.
     */
    private int selectedPosition;
    /**
     * Defaults to 0, where the first three normal rows get the first-charge label; 1 hides labels
     * for first_give items.
     */
    private int chargeType;
    private RechargeAdapter.OnRechargeSelectListener listener;

    /**
     * items stays null until setItems runs, and until then getItemCount returns 0.
     */
    public RechargeAdapter(RecyclerView recyclerView, int selectIndex) {
        this.recyclerView = recyclerView;
        this.selectedPosition = selectIndex;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    /**
     * Moves only the index, without touching any bean's selected flag or refreshing rows, so
     * callers must keep the flags in line themselves.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A null list installs an empty list without notifying; a non-null list is stored as the same
     * reference, so later changes to it show through, and every row is refreshed.
     */
    public void setItems(List<RechargeBean> items) {
        if (null == items) {
            this.items = new ArrayList<>(6);
        } else {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Requires setItems to have been called first. A position at or past the end, or a null bean,
     * is ignored.
     */
    public void updateItem(int position, RechargeBean rechargeBean) {
        if (position < items.size() && null != rechargeBean) {
            items.set(position, rechargeBean);
            notifyItemChanged(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View child = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge_layout, parent, false);
        child.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                int pos = recyclerView.getChildAdapterPosition(v);
                // A tap on the selected row does nothing, except on the last row with id -1, which
                // reports (-1, "") to the listener.
                if (selectedPosition == pos) {
                    if (pos != (items.size() - 1) || items.get(pos).mRechargeItem.getId() != -1) {
                        return;
                    }
                    if (listener != null) {
                        listener.onSelected(-1, "");
                        return;
                    }
                }
                // Example: selected row 1, tap row 3. Bean 3 becomes true and bean 1 false, rows 1
                // and 3 rebind, selectedPosition becomes 3, and the listener gets bean 3's id and
                // its price as a string.
                RechargeBean rechargeBean = items.get(pos);
                rechargeBean.selected = true;
                items.get(selectedPosition).selected = false;
                notifyItemChanged(selectedPosition);
                notifyItemChanged(pos);
                selectedPosition = pos;
                if (listener != null) {
                    listener.onSelected(rechargeBean.mRechargeItem.getId(), String.valueOf(rechargeBean.mRechargeItem.getPrice()));
                }
            }
        });
        return new RechargeAdapter.RechargeViewHolder(child);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeBean rechargeBean = items.get(position);
        // The cast holds because onCreateViewHolder only creates RechargeViewHolder.
        RechargeAdapter.RechargeViewHolder rechargeViewHolder = (RechargeAdapter.RechargeViewHolder) holder;
        // Both tests are needed. An id of -1 anywhere but the last row is bound as a normal
        // package.
        if (position == (items.size() - 1) && rechargeBean.mRechargeItem.getId() == -1) {// 自定义充值
            // A nonzero coin shows the number and the price in the real_currency format. Zero
            // shows the customFlower and customPrice strings instead.
            if (rechargeBean.mRechargeItem.getCoin() != 0) {
                rechargeViewHolder.customText.setVisibility(View.GONE);
                rechargeViewHolder.coinText.setVisibility(View.VISIBLE);
                rechargeViewHolder.unitIcon.setVisibility(View.VISIBLE);
                rechargeViewHolder.coinText.setText(String.valueOf(rechargeBean.mRechargeItem.getCoin()));
                rechargeViewHolder.priceText.setText(recyclerView.getContext().getResources().getString(R.string.real_currency, String.valueOf(rechargeBean.mRechargeItem.getPrice())));
            } else {
                rechargeViewHolder.coinText.setVisibility(View.GONE);
                rechargeViewHolder.unitIcon.setVisibility(View.GONE);
                rechargeViewHolder.customText.setVisibility(View.VISIBLE);
                rechargeViewHolder.customText.setText(rechargeBean.mRechargeItem.getCustomFlower());
                rechargeViewHolder.priceText.setText(rechargeBean.mRechargeItem.getCustomPrice());
            }
            rechargeViewHolder.giveText.setVisibility(View.GONE);
        } else {
            // Every visibility is set again because holders are reused between the custom row and
            // normal rows.
            rechargeViewHolder.customText.setVisibility(View.GONE);
            rechargeViewHolder.unitIcon.setVisibility(View.VISIBLE);
            rechargeViewHolder.coinText.setVisibility(View.VISIBLE);
            rechargeViewHolder.coinText.setText(String.valueOf(rechargeBean.mRechargeItem.getCoin()));
            rechargeViewHolder.priceText.setText(recyclerView.getContext().getResources().getString(R.string.real_currency, String.valueOf(rechargeBean.mRechargeItem.getPrice())));
            // The label is chosen in this order: first-charge gift, then vip_give, then give,
            // otherwise hidden. Example: chargeType 1, position 0, vip_give 0, give 20, first_give
            // 0 gives the white normal-gift label with 20.
            if (chargeType == 0 && position < 3) {// 首充赠送
                rechargeViewHolder.giveText.setVisibility(View.VISIBLE);
                rechargeViewHolder.giveText.setBackgroundResource(R.drawable.shape_item_buy_flower_label_bg);
                rechargeViewHolder.giveText.setTextColor(recyclerView.getContext().getResources().getColor(R.color.white));
                rechargeViewHolder.giveText.setText(recyclerView.getContext().getResources().getString(R.string.first_charge_gift));
            } else if (rechargeBean.mRechargeItem.vip_give > 0) {// Vip赠送
                rechargeViewHolder.giveText.setVisibility(View.VISIBLE);
                rechargeViewHolder.giveText.setBackgroundResource(R.drawable.shape_item_first_buy_flower_label_bg);
                rechargeViewHolder.giveText.setTextColor(recyclerView.getContext().getResources().getColor(R.color.color_7E5002));
                rechargeViewHolder.giveText.setText(recyclerView.getContext().getResources().getString(R.string.vip_recharge_giving, rechargeBean.mRechargeItem.vip_give));
            } else if (rechargeBean.mRechargeItem.getGive() > 0) {
                if (rechargeBean.mRechargeItem.getFirst_give() == 1) {// 首充赠送
                    // With chargeType 1 a first_give item shows no label; any other chargeType
                    // shows the first-recharge label.
                    if (chargeType == 1) {
                        rechargeViewHolder.giveText.setVisibility(View.GONE);
                    } else {
                        rechargeViewHolder.giveText.setVisibility(View.VISIBLE);
                        rechargeViewHolder.giveText.setBackgroundResource(R.drawable.shape_item_first_buy_flower_label_bg);
                        rechargeViewHolder.giveText.setTextColor(recyclerView.getContext().getResources().getColor(R.color.color_7E5002));
                        rechargeViewHolder.giveText.setText(recyclerView.getContext().getResources().getString(R.string.first_recharge_giving_flower_number, rechargeBean.mRechargeItem.getGive()));
                    }
                } else {// 普通赠送
                    rechargeViewHolder.giveText.setVisibility(View.VISIBLE);
                    rechargeViewHolder.giveText.setBackgroundResource(R.drawable.shape_item_buy_flower_label_bg);
                    rechargeViewHolder.giveText.setTextColor(recyclerView.getContext().getResources().getColor(R.color.white));
                    rechargeViewHolder.giveText.setText(recyclerView.getContext().getResources().getString(R.string.recharge_giving_flower_number, rechargeBean.mRechargeItem.getGive()));
                }
            } else {
                rechargeViewHolder.giveText.setVisibility(View.GONE);
            }
        }
        // Pushing the selected flag onto the row, coin and price views lets their selector states
        // follow bean.selected.
        rechargeViewHolder.itemView.setSelected(rechargeBean.selected);
        rechargeViewHolder.coinText.setSelected(rechargeBean.selected);
        rechargeViewHolder.priceText.setSelected(rechargeBean.selected);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnSelectListener(OnRechargeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen item's id and price, or (-1, "") when the custom row is tapped again
     * while selected.
     */
    public interface OnRechargeSelectListener {
        void onSelected(int id, String price);
    }

    /**
     * Looks up the five item views once per holder so binding avoids repeated findViewById calls.
     */
    private static final class RechargeViewHolder extends RecyclerView.ViewHolder {
        private TextView coinText;
        private TextView priceText;
        private TextView giveText;
        private TextView customText;
        private ImageView unitIcon;

        RechargeViewHolder(View itemView) {
            super(itemView);
            coinText = itemView.findViewById(R.id.virtual_currency_tv);
            priceText = itemView.findViewById(R.id.real_currency_val_tv);
            giveText = itemView.findViewById(R.id.giving_flower_tv);
            customText = itemView.findViewById(R.id.virtual_currency_custom_tv);
            unitIcon = itemView.findViewById(R.id.currency_unit_tv);
        }
    }
}
