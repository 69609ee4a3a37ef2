/*
 * Lists map points of interest for choosing a location and reports the chosen entry's title and
 * coordinates to a listener. updateItems replaces the shown list. When a header is requested, it
 * first inserts two synthetic entries at the top of the caller's list: a "don't show location" row
 * and a row named after the current location. Those two use the compact name layout, and all other
 * rows use the detail layout with distance, snippet and keyword highlighting. saveItemsSnapshot
 * keeps the rows without the header, and restoreItemsSnapshot shows them again with the header
 * rebuilt from currentLocationName.
 */
package com.calvevik.date.main.dynamic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private static final int TYPE_LOCATION_NAME = 0;
    private static final int TYPE_LOCATION_INFO = 1;

    private Context context;
    /**
     * items is what is displayed, header rows included, while itemsSnapshot holds a copy with the
     * first two rows removed.
     */
    private List<PoiItem> items = new ArrayList<>();
    private List<PoiItem> itemsSnapshot = new ArrayList<>();
    private OnLocationSelectedListener listener;

    /**
     * Holds the regex-quoted form of the search text, or an empty or null value unchanged.
     */
    private String keyword;
    private boolean hasHeader;
    /**
     * Kept so restoreItemsSnapshot can rebuild the header's location row.
     */
    private String currentLocationName;


    public LocationInfoAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOCATION_NAME) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_location_name, parent, false);
            return new NameViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_location_info, parent, false);
            return new InfoViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_LOCATION_NAME:
                bindNameHolder((NameViewHolder) holder, position);
                break;
            case TYPE_LOCATION_INFO:
                bindInfoHolder((InfoViewHolder) holder, position);
                break;
        }
    }

    private void bindNameHolder(NameViewHolder holder, int position) {
        // Position 0 is the "don't show location" entry when a header is present, so it gets its
        // own icon and color; position 1 gets the regular location look.
        if (position == 0) {
            holder.iconView.setImageResource(R.drawable.item_no_location_icon);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_fb));
        } else {
            holder.iconView.setImageResource(R.drawable.item_location_icon);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_33));
        }
        holder.nameView.setText(items.get(position).getTitle());
        // The position is stored as the view tag so onClick can find the tapped entry.
        holder.itemView.setTag(position);
    }

    private void bindInfoHolder(InfoViewHolder holder, int position) {
        PoiItem item = items.get(position);
        if (TextUtils.isEmpty(keyword)) {
            holder.nameView.setText(item.getTitle());
        } else {
            int highlightColor = ContextCompat.getColor(context, R.color.color_fb);
            SpannableString highlightName = highlightKeyword(highlightColor, item.getTitle(), keyword);
            holder.nameView.setText(highlightName);
        }
        int distance = item.getDistance(); // 距离
        // A distance of -1 is shown as 0 in the formatted detail string next to the snippet.
        if (distance == -1) {
            distance = 0;
        }
        String formattedString = context.getString(R.string.dynamic_item_location_detail, distance, item.getSnippet());
        holder.distanceView.setText(formattedString);
        holder.itemView.setTag(position);
    }

    private SpannableString highlightKeyword(int highlightColor, String content, String keyword) {
        SpannableString span = new SpannableString(content);
        // The keyword is compiled as a regex that setKeyword has quoted to match literally. Every
        // match is colored, case-sensitively.
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(span);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
            span.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions 0 and 1 use the name layout, and only while hasHeader is set. For
        // example, a header plus five results gives name rows at 0–1 and info rows at 2–6.
        if (hasHeader && (position == 0 || position == 1)) {
            return TYPE_LOCATION_NAME;
        } else {
            return TYPE_LOCATION_INFO;
        }
    }

    public void updateItems(List<PoiItem> items, boolean showHeader, String keyword, String locationName) {
        // A null list clears the display but leaves hasHeader, the keyword and the location name
        // as they were.
        if (items == null) {
            this.items.clear();
            notifyDataSetChanged();
            return;
        }
        hasHeader = showHeader;
        currentLocationName = locationName;
        setKeyword(keyword);
        // The header rows are inserted into the caller's list itself before it is copied, so that
        // list must be mutable and ends up holding the two extra entries.
        if (hasHeader) {
            addHeaderItems(items, locationName);
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            // Quotes the whole keyword so every character, parentheses included, matches literally.
            this.keyword = Pattern.quote(keyword);
        }
    }

    // 加上两个 item
    private void addHeaderItems(List<PoiItem> src, String locationName) {
        // With no results nothing is inserted, so an empty result shows no header rows either.
        if (src.size() == 0) {
            return;
        }
        // Both synthetic entries reuse the first result's id, coordinates and snippet, so picking
        // either reports the first result's coordinates with the synthetic title.
        PoiItem item = src.get(0);
        src.add(0, new PoiItem(item.getPoiId(), item.getLatLonPoint(), locationName, item.getSnippet()));
        src.add(0, new PoiItem(item.getPoiId(), item.getLatLonPoint(),
                context.getString(R.string.dont_show_location)
                , item.getSnippet()));
    }

    // 保存历史选项
    public void saveItemsSnapshot() {
        itemsSnapshot.clear();
        itemsSnapshot.addAll(items);
        // 头两个 item 是 不显示位置、当前位置，不算在历史选项中
        if (itemsSnapshot.size() > 2) {
            itemsSnapshot.remove(0);
            itemsSnapshot.remove(0);
        }
    }

    public void restoreItemsSnapshot() {
        // A fresh copy is passed because updateItems inserts header rows into its argument;
        // passing the snapshot itself would add two rows to it on each restore. The null keyword
        // turns highlighting off.
        updateItems(new ArrayList<>(itemsSnapshot), true, null, currentLocationName);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root) {
            // The tag set during binding gives the position. Only the view with id root selects a
            // location, but every click is still passed to the analytics tracker.
            int position = (int) v.getTag();
            PoiItem item = items.get(position);
            notifyLocationSelected(item.getTitle(), item.getLatLonPoint());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void notifyLocationSelected(String name, LatLonPoint latLonPoint) {
        if (listener == null) {
            return;
        }
        listener.onLocationSelected(
                name,
                latLonPoint.getLatitude(),
                latLonPoint.getLongitude()
        );
    }


    public void setLocationListener(OnLocationSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(String name, double latitude, double longitude);
    }

    private class InfoViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView distanceView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_location_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            distanceView = itemView.findViewById(R.id.tv_distance_address);
            itemView.setOnClickListener(LocationInfoAdapter.this);
        }
    }

    private class NameViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;

        public NameViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_location_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(LocationInfoAdapter.this);
        }
    }
}
