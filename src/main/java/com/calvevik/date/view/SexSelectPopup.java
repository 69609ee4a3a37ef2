/*
 * Dropdown popup offering three choices. It reports the chosen one to a listener as 0, 1 or 2 and
 * then dismisses itself. The constructor inflates the layout, routes each option's clicks to this
 * class's onClick and configures the window. Callers attach a listener with setListener and show
 * the popup with showBelow. Every click is also reported to an analytics tracker.
 */
package com.calvevik.date.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class SexSelectPopup extends PopupWindow implements View.OnClickListener {
    private TextView allView;
    private TextView manView;
    private TextView womanView;
    private Context  context;
    private SexSelectListener listener;

    public SexSelectPopup(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // The layout is inflated with a null parent because popup content has no parent view; its
        // size is set in initWindow.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_live_sex_select, null);
        allView = (TextView) view.findViewById(R.id.tv_pop_live_sex_select_all);
        manView = (TextView) view.findViewById(R.id.tv_pop_live_sex_select_man);
        womanView = (TextView) view.findViewById(R.id.tv_pop_live_sex_select_woman);
        allView.setOnClickListener(this);
        manView.setOnClickListener(this);
        womanView.setOnClickListener(this);
        setContentView(view);
        initWindow();
    }

    private void initWindow() {
        context.getResources().getDisplayMetrics();
        // Width is fixed from a dimension resource; height follows the content.
        setWidth(context.getResources().getDimensionPixelSize(R.dimen.sw_dp_48));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside the popup or the back key
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The background is transparent, so only the inflated layout's own styling shows.
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        // The context must be an Activity, or this cast throws ClassCastException. Alpha 1 leaves
        // the Activity window fully opaque both on show and on dismiss.
        setWindowAlpha((Activity) context, 1f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((Activity) context, 1f);
            }
        });
    }

    /**
     * Sets the opacity of the whole Activity window and adds the dim-behind flag on every call;
     * values below 1 make that window translucent.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void showBelow(View v) {
        // Drops 12 pixels below the anchor with no horizontal shift.
        this.showAsDropDown(v, 0, 12);
    }


    @Override
    public void onClick(View v) {
        // Ids other than the three options fall through without notifying or dismissing, but they
        // are still tracked.
        switch (v.getId()) {
            case R.id.tv_pop_live_sex_select_all:
                // The listener is optional; without one the popup simply closes.
                if (listener != null) {
                    listener.onSelected(0);
                }
                dismiss();
                break;
            case R.id.tv_pop_live_sex_select_man:
                if (listener != null) {
                    listener.onSelected(1);
                }
                dismiss();
                break;
            case R.id.tv_pop_live_sex_select_woman:
                if (listener != null) {
                    listener.onSelected(2);
                }
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(SexSelectListener listener) {
        this.listener = listener;
    }

    public interface SexSelectListener{
        void onSelected(int sex);
    }

}
