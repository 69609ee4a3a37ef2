/*
 * Shows a dialog anchored to the bottom, with two tabs (whiteness and ruddiness), one slider from
 * 0 to 9 and a reset label, and reports user actions to an OnBeautyChangeListener. selectedTab
 * ties these together and stays -1 until a tab is picked. Until then the slider is invisible.
 * After that, each progress change is reported against the selected tab, and reset re-sends that
 * tab through onTabSelected. Views are built in the constructor, while window size, position and
 * animation are applied in onCreate when the dialog is first shown.
 */
package com.tencent.qcloud.ugckit.custom.beauty.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.MoveTextSeekBar;
import com.tencent.qcloud.ugckit.utils.ScreenUtils;

public class BeautyDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    private OnBeautyChangeListener listener;
    /**
     * 当前选中的 TabId
     */
    private int selectedTab = -1;

    private MoveTextSeekBar seekBar;
    private TextView resetText;

    private RelativeLayout whiteContainer;
    private View whiteRedBg;
    private TextView whiteText;

    private RelativeLayout ruddyContainer;
    private View ruddyRedBg;
    private TextView ruddyText;

    public BeautyDialog(Context context) {
        super(context, R.style.video_capture_filter_dialog);
        initViews();
    }

    public void setListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside cancels the dialog, which fires any OnCancelListener the caller has set.
        setCanceledOnTouchOutside(true);

        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.video_capture_dialog_animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;

            // The window spans the full screen width at content height and is pinned to the bottom
            // by the gravity above.
            lp.width = ScreenUtils.getScreenWidth(this.getContext());
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }


    private void initViews() {
        // The content is set in the constructor, so selectTab and setSeekBarProgress find their
        // views even before show.
        setContentView(R.layout.layout_beautiful);

        seekBar = findViewById(R.id.item_beauty_white_seekbar);
        // Dragging yields progress values from 0 to 9 only, and that is the range the listener
        // receives from the user.
        seekBar.setMax(9);
        seekBar.setIsNeedText(false); //不显示实时信息设置的进度
        resetText = findViewById(R.id.item_beauty_reset_tv);

        whiteContainer = findViewById(R.id.item_beauty_white_rl);
        whiteRedBg = findViewById(R.id.item_beauty_white_red_bg);
        whiteText = findViewById(R.id.item_beauty_white_tv);

        ruddyContainer = findViewById(R.id.item_beauty_ruddy_rl);
        ruddyRedBg = findViewById(R.id.item_beauty_ruddy_red_bg);
        ruddyText = findViewById(R.id.item_beauty_ruddy_tv);

        whiteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset with no tab chosen only records the click.
                if (selectedTab == -1) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (BeautyDialog.this.listener != null) {
                    // onTabSelected serves here as the reset request for the current tab.
                    BeautyDialog.this.listener.onTabSelected(selectedTab);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        ruddyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        seekBar.setOnSeekBarChangeListener(this);

        setSeekBarVisible(false);
    }

    public void selectTab(int tabId) {
        // Selecting the current tab again does nothing, so the listener is not asked for the
        // progress a second time.
        if (selectedTab == tabId) {
            return;
        }
        selectedTab = tabId;

        switch (tabId) {
            case 0:
                whiteRedBg.setVisibility(View.VISIBLE);
                whiteText.setTextColor(this.getContext().getResources().getColor(R.color.colorAccent));
                ruddyRedBg.setVisibility(View.GONE);
                ruddyText.setTextColor(this.getContext().getResources().getColor(R.color.white));
                break;
            case 1:
                ruddyRedBg.setVisibility(View.VISIBLE);
                ruddyText.setTextColor(this.getContext().getResources().getColor(R.color.colorAccent));
                whiteRedBg.setVisibility(View.GONE);
                whiteText.setTextColor(this.getContext().getResources().getColor(R.color.white));
                break;
            default:
                break;


        }

        // The first selection reveals the slider. The listener is then asked, through
        // updateProgress, to load this tab's stored value.
        setSeekBarVisible(true);
        if (listener != null) {
            listener.updateProgress(selectedTab);
        }
    }

    private void setSeekBarVisible(boolean visibility) {
        if (seekBar != null) {
            // INVISIBLE keeps the slider's space in the layout, so the dialog height does not
            // change when the slider appears.
            seekBar.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSeekBarProgress(int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so a setSeekBarProgress call that changes the value is reported
        // just like a drag.
        if (listener != null) {
            listener.onValueChanged(selectedTab, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // One analytics event is sent per drag, when the touch ends, rather than one per progress
        // step.
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
    }

    /**
     * onValueChanged carries the tab and its progress, onTabSelected is sent by the reset label,
     * and updateProgress carries the selected tab id.
     */
    public interface OnBeautyChangeListener {
        void onValueChanged(int index, int progress);

        void onTabSelected(int index);

        void updateProgress(int progress);
    }
}
