/*
 * Shows a bottom sheet with either the anchor's or the audience's live-room tools, picked once by
 * isAnchor, and turns each tap into a ToolBoxListener callback. The sing, vent and one-call
 * entries exist in both panels and share a handler. Wish list and manager exist only in the anchor
 * panel. Only one-call closes the dialog, while the other entries leave it open for further taps.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.date.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Bottom dialog showing the live room tool box for the anchor or the audience.
 */
public class LiveToolBoxDialog2 extends Dialog implements View.OnClickListener {

    private TextView audienceSingText;
    private TextView audienceOneCallText;
    private TextView audienceVentText;
    private TextView anchorSingText;
    private TextView anchorWishListText;
    private TextView anchorManagerText;
    private TextView anchorOneCallText;
    private TextView anchorVentText;
    private ConstraintLayout audienceLayout;
    private ConstraintLayout anchorLayout;
    /**
     * Fixed at construction, and it decides which of the two panels updateVisibility shows.
     */
    private boolean isAnchor;
    private ToolBoxListener listener;

    /**
     * The window layout must come first, because it sets the content view that findViews searches.
     * updateVisibility then needs the two panels that findViews found.
     */
    public LiveToolBoxDialog2(Context context, boolean isAnchor) {
        super(context, R.style.BottomPopupDialog);
        this.isAnchor = isAnchor;
        applyWindowLayout();
        findViews();
        updateVisibility();
        bindClickListeners();
    }

    /**
     * The window is set to full width with wrapped height and anchored to the bottom, so it grows
     * only as tall as the visible panel.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        window.setContentView(R.layout.dialog_voice_room_tool_box);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void findViews() {
        audienceSingText = findViewById(R.id.tv_personal_live_audience_tool_box_sing);
        audienceOneCallText = findViewById(R.id.tv_personal_live_audience_tool_box_one_call);
        audienceVentText = findViewById(R.id.tv_personal_live_audience_tool_box_vent);

        anchorSingText = findViewById(R.id.tv_personal_live_tool_box_sing);
        anchorWishListText = findViewById(R.id.tv_personal_live_tool_box_wish_list);
        anchorManagerText = findViewById(R.id.tv_personal_live_tool_box_manager);
        anchorOneCallText = findViewById(R.id.tv_personal_live_tool_box_one_call);
        anchorVentText = findViewById(R.id.tv_personal_live_tool_box_vent);

        audienceLayout = findViewById(R.id.constra_audience_tool);
        anchorLayout = findViewById(R.id.constra_anchor_tool);
    }

    /**
     * Exactly one panel is visible. The other is GONE, so its entries take no space and cannot be
     * tapped.
     */
    private void updateVisibility() {
        anchorLayout.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        audienceLayout.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
    }

    /**
     * All eight entries are bound whatever the role, and the hidden panel's entries stay
     * unreachable.
     */
    private void bindClickListeners() {
        audienceSingText.setOnClickListener(this);
        audienceOneCallText.setOnClickListener(this);
        audienceVentText.setOnClickListener(this);
        anchorSingText.setOnClickListener(this);
        anchorWishListText.setOnClickListener(this);
        anchorManagerText.setOnClickListener(this);
        anchorOneCallText.setOnClickListener(this);
        anchorVentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matching anchor and audience ids fall through to the same callback, so callers need not
        // know which panel was tapped.
        switch (v.getId()) {
            case R.id.tv_personal_live_tool_box_sing:
            case R.id.tv_personal_live_audience_tool_box_sing:
                if (listener != null) {
                    listener.onSing();
                }
                break;
            case R.id.tv_personal_live_tool_box_vent:
            case R.id.tv_personal_live_audience_tool_box_vent:
                if(listener != null){
                    listener.onVent();
                }
                break;
            // These two ids belong only to the anchor panel, so the audience never triggers them.
            case R.id.tv_personal_live_tool_box_wish_list:
                if (listener != null) {
                    listener.onWishList();
                }
                break;
            case R.id.tv_personal_live_tool_box_manager:
                if (listener != null) {
                    listener.onManager();
                }
                break;
            case R.id.tv_personal_live_tool_box_one_call:
            case R.id.tv_personal_live_audience_tool_box_one_call:
                if(listener != null){
                    listener.onOneCall();
                }
                // This dismiss runs even when no listener is set, unlike the callback above it.
                dismiss();
                break;
            default:
                break;
        }
        // Every tap is reported to analytics, whether or not a case matched or a listener exists.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ToolBoxListener {

        void onSing();

        void onWishList();

        void onManager();

        void onOneCall();

        void onVent();
    }

    /**
     * Until this is called, taps only reach analytics, except one-call, which still closes the
     * dialog.
     */
    public void setListener(ToolBoxListener toolBoxListener) {
        this.listener = toolBoxListener;
    }
}
