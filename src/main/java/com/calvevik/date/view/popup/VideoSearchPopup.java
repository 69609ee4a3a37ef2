/*
 * Shows a two-entry search popup below an anchor, offering a choice between searching by name and
 * searching by title. A click on either entry goes to an optional VideoSearchListener, after which
 * the popup dismisses and the click is reported to the analytics tracker.
 */
package com.calvevik.date.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class VideoSearchPopup extends PopupWindow implements View.OnClickListener {
    private AppCompatActivity activity;
    private TextView nameView;
    private TextView titleView;
    private VideoSearchListener listener;

    public VideoSearchPopup(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
        initView();
    }

    public void setListener(VideoSearchListener listener) {
        this.listener = listener;
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_video_search, null);
        nameView = view.findViewById(R.id.tv_video_search_name);
        titleView = view.findViewById(R.id.tv_video_search_title);
        nameView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        setContentView(view);
        setupPopup();
    }

    private void setupPopup() {
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The popup is focusable and outside-touchable with a background set, so a tap outside
        // closes it and runs the dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window alpha is pinned to 1.0 here and again on dismiss, so the activity stays at full
        // opacity.
        setWindowAlpha(activity, 1.0f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(activity, 1.0f);
            }
        });
    }

    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void showAtAnchor(View anchor) {
        // getDimensionPixelSize gives whole pixels: the popup moves right by sw_dp_10 and, through
        // the negated value, up by sw_dp_2 from the anchor's bottom.
        int xOffset = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
        int yOffset = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_2);
        showAsDropDown(anchor, xOffset, -yOffset);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_search_name:
                // The listener is optional; the popup closes even when none is set.
                if (listener != null) {
                    listener.onNameClick();
                }
                dismiss();
                break;
            case R.id.tv_video_search_title:
                if (listener != null) {
                    listener.onTitleClick();
                }
                dismiss();
                break;
        }
        // Runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface VideoSearchListener {
        void onNameClick();

        void onTitleClick();
    }
}
