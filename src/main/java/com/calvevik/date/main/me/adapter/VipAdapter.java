/*
 * Drives the VIP screen's multi-type list: the constructor maps five item type ids to layouts, and
 * convert binds each row by the type of its position. Type 2 rows host a nested three-column grid
 * backed by one shared VipItemAdapter, whose selection the host reads through getSelectedItem and
 * sets through selectItem. Type 3 rows start a single endless scale pulse. Type 5 rows, when both
 * isReceived and mIsVip are set, start a single countdown to midnight whose finish clears
 * isReceived and rebinds the row. The timer and animator outlive binds, so release() should be
 * called when the list goes away.
 */
package com.calvevik.date.main.me.adapter;

import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.main.me.bean.VipBean;
import com.calvevik.date.main.me.bean.VipItem;
import com.calvevik.date.message.util.TimeFormatUtil;

import java.util.Calendar;
import java.util.List;

public class VipAdapter extends BaseMultiItemQuickAdapter<VipBean, BaseViewHolder> {

    /**
     * One nested adapter for the life of this adapter, so the plan selection survives rebinds of
     * the grid row and can be read or set from outside.
     */
    private final VipItemAdapter itemAdapter;
    /**
     * At most one timer exists at a time; onFinish and release() set this back to null so a later
     * bind can start a new one.
     */
    private CountDownTimer countDownTimer;

    /**
     * Created on the first bind of a type 3 row and bound to that row's view at that moment.
     */
    private ObjectAnimator pulseAnimator;

    public VipAdapter() {
        super();
        // The same ids are compared in convert, so a new type needs both a layout here and a
        // branch there.
        addItemType(1, R.layout.item_vip_menu_layout);
        addItemType(5, R.layout.item_vip_privilege_menu_layout);
        addItemType(3, R.layout.item_rechage_vip_layout);
        addItemType(4, R.layout.item_vip_privilege_layout);
        addItemType(2, R.layout.item_vip_item_container_layout);

        itemAdapter = new VipItemAdapter();
        // Tapping a plan moves the selection; setSelected2 rebinds the old and new cells so their
        // selected state is redrawn.
        itemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Logger.log("onItemClick===>" + position);
                itemAdapter.setSelected2(position);
            }
        });

        // Clicks on this view are reported as child clicks at the adapter's position, which the
        // host's child click listener can act on.
        addChildClickViewIds(new int[]{R.id.item_receiver_tv});
    }

    /**
     * Runs only when no timer exists. While one is running, later calls are ignored, so the first
     * position and duration stay in force until the timer finishes or release() clears it.
     */
    private void startCountDown(final int position, long millisInFuture) {
        if (countDownTimer == null) {
            // A 1000 ms interval refreshes the label once per second.
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {

                @Override
                public void onTick(final long millisUntilFinished) {
                    // The holder is looked up by position on every tick instead of being kept, so
                    // a row that is off screen gives no holder and that tick is simply skipped.
                    RecyclerView.ViewHolder holder = getRecyclerView().findViewHolderForAdapterPosition(position);
                    if (holder instanceof BaseViewHolder) {
                        TextView receiverTv = ((BaseViewHolder) holder).getView(R.id.item_receiver_tv);
                        receiverTv.setText(getContext().getString(R.string.vip_free_income_draw_time, TimeFormatUtil.formatHhMmSs(millisUntilFinished)));
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared first so that a later bind with isReceived true can start a fresh
                    // timer.
                    countDownTimer = null;
                    VipBean vipBean = getItem(position);
                    if (null != vipBean) {
                        // Flipping the flag makes the next bind of this row take the "receive"
                        // branch.
                        vipBean.isReceived = false;
                        // RecyclerView refuses change notifications while it computes layout; the
                        // rebind is skipped then, but the flag is already false for the next bind.
                        if (!getRecyclerView().isComputingLayout()) {
                            notifyItemChanged(position);
                        }
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * The animator is cancelled but its field is kept, so later binds do not create or start
     * another one.
     */
    public void release() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (null != pulseAnimator) {
            pulseAnimator.cancel();
        }
    }

    /**
     * Returns null when nothing is selected or the stored index lies outside the current plan
     * list.
     */
    public VipItem getSelectedItem() {
        return itemAdapter.getSelectedItem();
    }

    public void selectItem(int i) {
        itemAdapter.setSelected2(i);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position, List<Object> payloads) {
        // Payloads are passed through unchanged, so partial updates fall back to the library's
        // handling.
        super.onBindViewHolder(helper, position, payloads);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipBean vipBean) {
        VipBean uiData = vipBean;
        // The type is looked up from the bean's index in the data, and the same index is the
        // position the countdown later refreshes.
        int itemPosition = getItemPosition(uiData);
        int itemViewType = getItemViewType(itemPosition);
        if (itemViewType == 1) {
            // The root view of the type 1 layout is itself the TextView, so no child lookup is
            // needed.
            TextView view = (TextView) helper.itemView;
            view.setText(uiData.title);
        } else if (itemViewType == 2) {
            RecyclerView itemContainer = (RecyclerView) helper.itemView;
            int spanCount = 3;
            // A new three-column manager is set on every bind, but the adapter and its list are
            // attached only while the container has none, so later changes to mVipItems reach the
            // grid only through a fresh container.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
            itemContainer.setLayoutManager(gridLayoutManager);
            if (itemContainer.getAdapter() == null) {
                // With no item animator, the rebinds from setSelected2 redraw the cells without
                // RecyclerView's default change animation.
                itemContainer.setItemAnimator(null);
                itemContainer.setAdapter(itemAdapter);
                itemAdapter.setList(uiData.mVipItems);
            }
        } else if (itemViewType == 3) {
            TextView rechargeTv = (TextView) helper.itemView;
            rechargeTv.setText(uiData.mIsVip ? getContext().getString(R.string.renew_now_vip) : getContext().getString(R.string.dt_open_vip_to_pay));
            if (null == pulseAnimator) {
                // Grows from 1 to 1.05 and back over 800 ms each way (a 1600 ms cycle), repeating
                // forever; SCALE_X_PROPERTY scales both axes so the button keeps its proportions.
                pulseAnimator = ObjectAnimator.ofFloat(helper.itemView,
                        SCALE_X_PROPERTY, 1f, 1.05f);
                // Starting this animator cancels other running ObjectAnimators that target the
                // same view and property.
                pulseAnimator.setAutoCancel(true);
                pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                pulseAnimator.setDuration(800);
                pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                pulseAnimator.start();
            }
        } else if (itemViewType == 5) {
            TextView item_privilege_title_tv = helper.getView(R.id.item_privilege_title_tv);
            item_privilege_title_tv.setText(uiData.title);
            TextView item_free_income_tv = helper.getView(R.id.item_free_income_tv);
            String str = getContext().getString(R.string.vip_free_income, "5~100");
            // The span runs from the inserted range text to the end of the string, so any text
            // after the range is coloured too.
            int s = str.indexOf("5~100");
            int e = str.length();
            SpannableString spannableString = new SpannableString(str);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_FD5367));
            spannableString.setSpan(colorSpan, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item_free_income_tv.setText(spannableString);
            TextView item_receiver_tv = helper.getView(R.id.item_receiver_tv);
            // The countdown state needs both flags; otherwise the row offers "receive" with wider
            // horizontal padding.
            if (uiData.isReceived && uiData.mIsVip) {
                item_receiver_tv.setSelected(true);
                int paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_11);
                int paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                item_receiver_tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

                // 到当天24点的剩余时间
                Calendar calendar = Calendar.getInstance();
                // Setting hour 24 relies on the lenient Calendar rolling over to 00:00:00 of the
                // next day; milliseconds keep their current value. At 22:30:00 the difference is
                // 1.5 h, i.e. 5,400,000 ms.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
                        24, 0, 0);

                long millisInFuture = calendar.getTimeInMillis() - System.currentTimeMillis();

                // Ignored while a timer already runs, so the first bound position keeps the
                // countdown.
                startCountDown(itemPosition, millisInFuture);

                // Written at bind time so the row shows the remaining time even before the timer
                // updates it.
                item_receiver_tv.setText(getContext().getString(R.string.vip_free_income_draw_time, TimeFormatUtil.formatHhMmSs(millisInFuture)));
            } else {
                item_receiver_tv.setSelected(false);
                item_receiver_tv.setText(getContext().getString(R.string.receive));
                int paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_15);
                int paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
                item_receiver_tv.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }
        } else if (itemViewType == 4) {
            helper.getView(R.id.new_privilege_flag_tv).setVisibility(
                    uiData.mPrivilegeBean.newPrivilege ? View.VISIBLE : View.INVISIBLE);
            helper.setImageResource(R.id.vip_privilege_iv, uiData.mPrivilegeBean.resId);
            helper.setText(R.id.vip_privilege_name_tv, uiData.mPrivilegeBean.func);
            helper.setText(R.id.vip_privilege_des_tv, uiData.mPrivilegeBean.des);

        }
    }

    /**
     * Writes the value to both scaleX and scaleY but reads back only scaleX, which relies on the
     * two being kept equal by set.
     */
    public static final Property<View, Float> SCALE_X_PROPERTY = new Property(Float.class, "scaleX") {

        @Override
        public void set(Object o, Object newValue) {
            setScale((View) o, (Float) newValue);
        }

        @Override
        public Float get(Object o) {
            return getScale((View) o);
        }

        public void setScale(View view, Float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        public Float getScale(View view) {
            return view.getScaleX();
        }
    };
}
