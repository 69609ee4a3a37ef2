/*
 * Builds a reusable drop-down list menu from a RecyclerView inside a PopupWindow owned by one
 * Activity. Callers set items and a listener, then show it below an anchor. Item clicks pass the
 * tapped MenuItemData to the listener, and the menu does not close itself, so the listener calls
 * dismiss when needed. When shown with dimming, the activity window alpha animates from 1 to
 * dimAlpha over 300 ms, and the dismiss callback animates it back. A dark-background flag changes
 * the container background and the item text color.
 */
package com.calvevik.date.view.popup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.model.MenuItemData;

import java.util.ArrayList;
import java.util.List;

public class PopMenu implements PopupWindow.OnDismissListener {
    private final Activity activity;
    private PopupWindow popupWindow;
    private OnMenuItemClickListener listener;
    private List<MenuItemData> items;
    private MenuAdapter adapter;
    private float dimAlpha;
    private boolean dimOnShow;
    private boolean darkBackground;

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public PopMenu(Activity activity) {
        this(activity, false);
    }

    /**
     * @param darkBackground 背景是否深色,支持多主题支持处理黑色背景
     * */
    public PopMenu(Activity activity, boolean darkBackground) {
        this.activity = activity;
        items = new ArrayList<>(1);
        // Target alpha for dimming; the undim animation starts from the same value, so both halves
        // meet.
        dimAlpha = 0.5f;
        this.darkBackground = darkBackground;
        initView();
    }

    private void initView() {
        popupWindow = new PopupWindow();
        View root = LayoutInflater.from(activity).inflate(R.layout.pop_menu_list_layout, null);
        FrameLayout flRoot = root.findViewById(R.id.pop_menu_container_fl);
        if (darkBackground){
            flRoot.setBackgroundResource(R.drawable.pop_menu_black_bg);
        }
        RecyclerView list = root.findViewById(R.id.pop_menu_list_rv);
        adapter = new MenuAdapter(list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        popupWindow.setContentView(root);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Both sizes are WRAP_CONTENT, so the root is measured with unspecified specs before it is
        // ever shown.
        root.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
        popupWindow.setFocusable(true);
        // The menu itself is the dismiss listener, which reverses the dim in onDismiss.
        popupWindow.setOnDismissListener(this);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(List<MenuItemData> items) {
        // The adapter reads this field on every call, so replacing the list and calling
        // notifyDataSetChanged is enough to redraw; the list must not be null, because
        // getItemCount calls size on it.
        this.items = items;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // WRAP_CONTENT measures unspecified, any other size exactly
    private static int toMeasureSpec(int size) {
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), size == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY);
    }

    public void showDropDown(View anchor) {
        showDropDownWithDim(anchor, true);
    }

    public void showDropDownWithDim(View anchor, boolean dim) {
        // Stored so that onDismiss undims only if this show dimmed.
        dimOnShow = dim;
        // The negative offset moves the menu left of the anchor's start edge by the sw_dp_11
        // dimension.
        int dropX = -(int) activity.getResources().getDimension(R.dimen.sw_dp_11);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, dropX, 0, Gravity.START);
        if (dimOnShow) {
            animateWindowAlpha(1f, dimAlpha);
        }
    }

    private void setWindowAlpha(float alpha) {
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void animateWindowAlpha(float start, float end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(300);
        // Each animation frame writes the interpolated alpha to the activity window, e.g. 1.0,
        // then 0.75, then 0.5 on the way down.
        animator.addUpdateListener(this::onDimAnimationUpdate);
        animator.start();
    }

    private void onDimAnimationUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setWindowAlpha(alpha);
    }

    @Override
    public void onDismiss() {
        if (dimOnShow) {
            animateWindowAlpha(dimAlpha, 1f);
        }
    }

    private final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private RecyclerView recyclerView;

        MenuAdapter(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MenuViewHolder holder = new MenuViewHolder(LayoutInflater.from(activity).inflate
                    (R.layout.pop_menu_list_item, parent, false));
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // The position is looked up at click time rather than captured at bind, so it
                    // matches the current list after changes; NO_POSITION, as during a pending
                    // layout, is ignored.
                    int curPosition = recyclerView.getChildAdapterPosition((holder.itemView));
                    if (listener != null && curPosition != RecyclerView.NO_POSITION) {
                        listener.onPopMenuItemClick(items.get(curPosition));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position).text);
            // The item layout root must be a TextView for these casts to work. In dark mode the
            // text turns white and the item background is removed, and because darkBackground is
            // fixed for each menu, recycled holders need no reset.
            if (darkBackground){
                ((TextView) holder.itemView).setTextColor(AppUtils.getColorRes(activity,R.color.white));
                holder.itemView.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class MenuViewHolder extends RecyclerView.ViewHolder {

        MenuViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnMenuItemClickListener {
        void onPopMenuItemClick(MenuItemData itemData);
    }

}
