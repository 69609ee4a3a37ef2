/*
 * Shows a fixed list of noble rights built in the constructor and dims the ones not owned.
 * initRights pairs icon and name arrays by index into beans. ownedCount decides for each position
 * whether a row is drawn full or dimmed, and mode picks between two styling schemes: whole-row
 * alpha for mode 0, icon alpha plus name colour otherwise. The last entry is a "more rights" tile
 * with its own styling and is never forwarded on click. setSelection updates ownedCount and the
 * remembered selection, which reaches the listener as the previous selection.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.NobleRightBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class NobleRightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    private Context context;
    /**
     * ownedCount: rows with an index below it count as owned. selectedIndex is -1 until
     * setSelection is called and is only passed on to the listener, never used when drawing.
     */
    private int ownedCount, selectedIndex = -1;
    /**
     * 0 selects row-level alpha styling; any other value selects icon alpha and name text colour.
     */
    private int mode;
    private List<NobleRightBean> rights = new ArrayList<>();
    private OnRightClickListener rightClickListener;

    public NobleRightsAdapter(Context context, int ownedCount, int mode){
        this.context = context;
        this.ownedCount = ownedCount;
        this.mode = mode;
        initRights();
    }

    /**
     * rightIcons and rightNames must stay the same length and order, since index i of each forms
     * one bean. viewTypes has one fewer entry, and the loop guard leaves the right type unset on
     * the final "more rights" bean, so that index is never read.
     */
    private void initRights(){
        int[] rightIcons = {R.drawable.noble_right_nobility_icon, R.drawable.noble_right_avatar_frame, R.drawable.noble_right_gift,
                R.drawable.noble_right_enter_effect, R.drawable.noble_right_message_bg, R.drawable.noble_right_nobility_info_card, R.drawable.noble_right_luxury_car,
                R.drawable.noble_right_danmaku, R.drawable.noble_right_world_broadcast, R.drawable.noble_right_invisibility, R.drawable.noble_right_cant_block,
                R.drawable.noble_right_more_rights};
        int[] rightNames = {R.string.nobility_icon, R.string.avatar_frame, R.string.noble_gift,
                R.string.enter_effect, R.string.message_background, R.string.nobility_info_card, R.string.luxury_car,
                R.string.danmaku, R.string.world_broadcast, R.string.invisibility, R.string.cant_block,
        R.string.more_rights};
        int[] viewTypes = {0,1,2,3,4,5,6,7,8,9,10};
        NobleRightBean right;
        for (int i = 0; i < rightIcons.length; i++){
            right = new NobleRightBean();
            right.setIcon(rightIcons[i]);
            right.setName(context.getString(rightNames[i]));
            // Example: with 12 icons, i runs from 0 to 11 and right types 0 to 10 go to the first
            // 11 beans.
            if (i < rightIcons.length - 1){
                right.setRightType(viewTypes[i]);
            }
            rights.add(right);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_noble_rights, parent, false);
        return new RightViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NobleRightBean right = rights.get(position);
        RightViewHolder rightViewHolder = (RightViewHolder) holder;
        rightViewHolder.itemView.setTag(position);
        rightViewHolder.iconView.setImageResource(right.getIcon());
        rightViewHolder.nameView.setText(right.getName());
        // Each branch sets the same pair of properties that updateItemAlpha sets for its mode, so
        // a recycled holder never keeps styling from its previous position.
        if (position == rights.size() - 1){
            //更多特权单独显示
            if (mode == 0) {
                rightViewHolder.itemView.setAlpha(1);
                rightViewHolder.nameView.setAlpha(0.3f);
            } else {
                rightViewHolder.iconView.setAlpha(1f);
                rightViewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            }
        }else {
            // Example: ownedCount 3 draws rows 0 to 2 at full strength and rows 3 to 10 dimmed.
            if (position < ownedCount){
                updateItemAlpha(rightViewHolder, false);
            }else {
                updateItemAlpha(rightViewHolder, true);
            }
        }
    }

    /**
     * Passing true gives the dimmed look (30% row alpha, or a faded icon with a grey name in the
     * other mode), and false gives the full look; onBindViewHolder passes true for positions at or
     * beyond ownedCount.
     */
    private void updateItemAlpha(RightViewHolder viewHolder, boolean available){
        if (available) {
            if (mode == 0) {
                viewHolder.nameView.setAlpha(1);
                viewHolder.itemView.setAlpha(0.3f);
            } else {
                viewHolder.iconView.setAlpha(0.3f);
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            }
        } else {
            if (mode == 0) {
                viewHolder.nameView.setAlpha(1);
                viewHolder.itemView.setAlpha(1f);
            } else {
                viewHolder.iconView.setAlpha(1f);
                viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_1e));
            }
        }
    }

    @Override
    public int getItemCount() {
        return rights.size();
    }

    /**
     * This also replaces ownedCount, so choosing a different level redraws which rights show as
     * owned; the whole list rebinds.
     */
    public void setSelection(int position, int ownedCount) {
        this.ownedCount = ownedCount;
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.root){
            dispatchItemClick((int) v.getTag());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void dispatchItemClick(int position) {
        // The last position is the "more rights" tile and is excluded here, so tapping it reaches
        // no listener.
        if (rightClickListener != null && position < rights.size() - 1){
            rightClickListener.onRightClick(rights.get(position), selectedIndex);
        }
    }
    public void setOnRightClickListener(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }

    public interface OnRightClickListener {
        void onRightClick(NobleRightBean right, int prevSelection);
    }

    private static class RightViewHolder extends RecyclerView.ViewHolder{

        private ImageView iconView;
        private TextView nameView;

        RightViewHolder(@NonNull View itemView, View.OnClickListener listener) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_noble_rights_icon);
            nameView = itemView.findViewById(R.id.tv_noble_rights_name);

            itemView.setOnClickListener(listener);
        }
    }
}
