/*
 * Shows a promotion popup for the first activity in a list passed in through the arguments.
 * newInstance stores the list as a parcelable array list and handleArguments reads it back.
 * initView binds the close button, picture and countdown label, and initData then fills them and
 * wires the clicks, so initData needs the views bound first. Only item 0 is ever shown, and its
 * countdown appears only when is_down is 1 and the formatted down time is not empty. Tapping the
 * picture opens the item's URL in a web view if it has one, then closes the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.ActivitiesBean;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.message.util.TimeFormatUtil;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;

public class ActivitiesDialogFragment extends BaseDialogFragment {

    private ImageView closeButton;
    private ImageView picView;
    private TextView countdownView;
    /**
     * Starts empty but becomes null if the arguments lack the key, which is why every use checks
     * for null.
     */
    private ArrayList<ActivitiesBean.ListBean> activities = new ArrayList<>();

    public static ActivitiesDialogFragment newInstance(ArrayList<ActivitiesBean.ListBean> data) {
        Bundle args = new Bundle();
        // This key must match the one read back in handleArguments.
        args.putParcelableArrayList("activities_data", data);
        ActivitiesDialogFragment fragment = new ActivitiesDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        activities = arguments.getParcelableArrayList("activities_data");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_activities_layout;
    }

    @Override
    protected void initView(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.iv_activities_close_df);
        picView = (ImageView) rootView.findViewById(R.id.iv_activities_pic_df);
        countdownView = (TextView) rootView.findViewById(R.id.tv_activities_time_df);
    }

    @Override
    protected void initData() {
        // With a null or empty list nothing is loaded and the countdown label keeps its state from
        // the layout, but the click listeners are still set below.
        if (activities != null && activities.size() > 0) {
            ImageLoader.load(requireActivity(), activities.get(0).getIcon(), picView);

            if (activities.get(0).getIs_down() == 1) {
                // The result of formatHourMinute is passed into the countdown_flag_time string. An
                // empty result hides the label instead of showing the template without a time.
                String downTime = TimeFormatUtil.formatHourMinute(activities.get(0).getDown_time());
                if (!TextUtils.isEmpty(downTime)) {
                    countdownView.setText(getString(R.string.countdown_flag_time, downTime));
                } else {
                    countdownView.setVisibility(View.GONE);
                }
            } else {
                countdownView.setVisibility(View.GONE);
            }
        }
        setupKeyListener();
    }

    private void setupKeyListener() {
        // Closing needs no data, so the close button works even when the list is empty.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        picView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // With no activities, tapping the picture does nothing and the dialog stays open.
                if (activities != null && activities.size() > 0) {
                    if (!TextUtils.isEmpty(activities.get(0).getUrl())) {
                        WebViewActivity.startWebViewWithMode(requireActivity(), activities.get(0).getUrl(), "", true);
                    }
                    // Dismisses even when the URL is empty, so a picture with no link just closes
                    // the popup.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog window exists by onStart, so it is adjusted here. The transparent background
        // lets only the layout's own drawing show.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // The width is the dimension resource converted to pixels, and the height wraps the
        // content.
        float dialogWidth = getResources().getDimensionPixelSize(R.dimen.sw_dp_234);
        layoutParams.width = (int) dialogWidth;
        layoutParams.height = (int) (WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(layoutParams);
    }
}
