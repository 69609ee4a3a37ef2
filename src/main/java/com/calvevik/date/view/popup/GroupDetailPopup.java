/*
 * Shows a small action popup for a group, with an exit entry and, for non-owners, a report entry.
 * The constructor inflates the layout, wires both entries to onClick and sizes the window, and
 * showAtAnchor then drops it below a view. Exit opens a confirm dialog whose text depends on
 * isOwner and which posts an event bus message when confirmed. Report opens the report list for
 * groupId, and either choice dismisses the popup.
 */
package com.calvevik.date.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvevik.date.R;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.view.AnimationCallback;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class GroupDetailPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private TextView exitView;
    private TextView reportView;
    private boolean isOwner;
    private String groupId;

    public GroupDetailPopup(Context context, boolean isOwner, String groupId) {
        super(context);
        this.context = context;
        this.isOwner = isOwner;
        this.groupId = groupId;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_group_detail, null);
        reportView = view.findViewById(R.id.tv_pop_group_detail_report);
        exitView = view.findViewById(R.id.tv_pop_group_detail_exit_group);
        reportView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        // Owners get only the exit entry; GONE removes the report entry from layout rather than
        // just hiding it.
        reportView.setVisibility(isOwner? View.GONE:View.VISIBLE);
        setContentView(view);
        setupPopup();
    }

    private void setupPopup() {
        // Width is fixed at 30% of the screen width, e.g. 324 px on a 1080 px screen, and
        // showAtAnchor reads it back through getWidth().
        setWidth((int)(context.getResources().getDisplayMetrics().widthPixels*0.3));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // context must be an Activity because it is cast here and again on dismiss; the window is
        // set to full opacity both now and when the popup closes.
        setWindowAlpha((Activity) context,1.0f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha((Activity)context,1.0f);
            }
        });
    }

    public void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
    }

    public void showAtAnchor(View anchor){
        // Shifts the popup right past the anchor: with a 100 px anchor and the 324 px width above,
        // xOffset is 100 + 162 = 262.
        int xOffset = Math.abs(anchor.getWidth()+getWidth()/2);
        showAsDropDown(anchor,xOffset,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_pop_group_detail_exit_group:
                showExitConfirm();
                // The dialog is its own window built on the same context, so dismissing the popup
                // right after showing it leaves the dialog open.
                dismiss();
                break;
            case R.id.tv_pop_group_detail_report:
                reportGroup();
                dismiss();
                break;
        }
        // Runs for every click, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showExitConfirm(){
        ConfirmDialog dialog;
        if (isOwner) {
            dialog = new ConfirmDialog(context, context.getText(R.string.group_master_exit_hint).toString(),1);
        }else {
            dialog = new ConfirmDialog(context, context.getText(R.string.group_member_exit_hint).toString(),1);
        }
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            // Only this callback acts; posting type 24 hands the exit off to whichever event bus
            // subscriber handles it.
            @Override
            public void onStop() {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(24);
                EventBus.getDefault().post(msgEvent);
            }
        });
        dialog.show();
    }

    private void reportGroup(){
        CommActivity.startReportList(context, "3",null,groupId);
    }
}
