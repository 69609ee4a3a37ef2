/*
 * Shows nobility purchase plans in a RecyclerView and reports which row was tapped. setPrices
 * labels each bean from its type code, replaces the adapter's own list and redraws.
 * onBindViewHolder then fills a row from that list and stores the row position as the item view's
 * tag. Every holder sends clicks back to the adapter, which reads that tag and forwards the
 * position to the registered OnItemClickListener2.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.NobilityPriceBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class NobilityPricesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    private OnItemClickListener2   itemClickListener;
    /**
     * setPrices copies entries into this list, so later changes to the caller's list itself don't
     * reach the adapter, though the beans are shared.
     */
    private List<NobilityPriceBean> prices = new ArrayList<>();

    public NobilityPricesAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_nobility_prices, parent, false);
        return new PriceViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NobilityPriceBean price = prices.get(position);
        PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
        // onClick reads this tag to know which row was tapped; it is rewritten on every bind
        // because holders are recycled across positions.
        priceViewHolder.itemView.setTag(position);
        priceViewHolder.validityView.setText(price.getValidity());
        priceViewHolder.priceView.setText(price.getPrice());
        // Both branches set visibility, so a recycled row that showed a badge doesn't keep it for
        // a plan without one.
        if (!TextUtils.isEmpty(price.getTag())){
            priceViewHolder.tagView.setVisibility(View.VISIBLE);
            priceViewHolder.tagView.setText(price.getTag());
        }else {
            priceViewHolder.tagView.setVisibility(View.GONE);
        }
        // The flower count shows only for a positive coin value; zero or negative hides it.
        if (price.getCoin() > 0){
            priceViewHolder.flowerView.setVisibility(View.VISIBLE);
            priceViewHolder.flowerView.setText(context.getString(R.string.giving_flower_number, price.getCoin()));
        }else {
            priceViewHolder.flowerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }

    /**
     * A null or empty list returns at once, leaving the previous plans on screen. Plans of type
     * "1m", "3m" or "12m" get a localized validity, and the last two also get a badge; other types
     * keep whatever validity and tag they already had. The beans are changed in place, so the
     * caller sees the new labels too.
     */
    public void setPrices(List<NobilityPriceBean> prices) {
        if (prices == null || prices.size() == 0){
            return;
        }
        for (int i = 0; i < prices.size(); i++) {
            NobilityPriceBean price = prices.get(i);
            if ("1m".equals(price.getType())){
                price.setValidity(context.getString(R.string.one_month));
            }else if ("3m".equals(price.getType())){
                price.setValidity(context.getString(R.string.three_months));
                price.setTag(context.getString(R.string.discounts));
            }else if ("12m".equals(price.getType())){
                price.setValidity(context.getString(R.string.one_year));
                price.setTag(context.getString(R.string.great_deal));
            }
        }
        this.prices.clear();
        this.prices.addAll(prices);
        notifyDataSetChanged();
    }
    public void setOnItemClickListener(OnItemClickListener2 itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root){
            // The tag holds the Integer set in onBindViewHolder; the cast unboxes it.
            dispatchItemClick((int) v.getTag());
        }
        // Analytics tracking runs for every click, whether or not the view was a row root.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void dispatchItemClick(int position) {
        if (itemClickListener != null){
            itemClickListener.onItemClick(position);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(int position);
    }

    /**
     * Looks up the four text views once and routes clicks on the whole row to the given listener,
     * which is the adapter itself.
     */
    private static class PriceViewHolder extends RecyclerView.ViewHolder{

        private TextView validityView;
        private TextView priceView;
        private TextView tagView;
        private TextView flowerView;

        PriceViewHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            validityView = itemView.findViewById(R.id.tv_nobility_prices_validity);
            priceView = itemView.findViewById(R.id.tv_nobility_prices_price);
            tagView = itemView.findViewById(R.id.tv_nobility_prices_tag);
            flowerView = itemView.findViewById(R.id.tv_nobility_price_flower);

            itemView.setOnClickListener(listener);
        }
    }
}
