/*
 * Shows a confirmation dialog for closing a private room, along with the room's current income
 * fetched from the server. onCreateDialog inflates the layout, binds the views, wires both buttons
 * and starts the income request. It then wraps the view in an AlertDialog with a transparent
 * window background that a tap outside does not close. The close button posts a MsgEvent of type 5
 * and dismisses; the give-up button only dismisses. The title argument is shown in the live-time
 * view, and the income request fills the two income views when it succeeds.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.LiveRealTimeIncomeBean;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 关闭私密房间 弹窗
 */
public class PrivateRoomCloseDialog extends DialogFragment {
    /**
     * Filled from the arguments in onCreate, which runs before onCreateDialog, so populateViews
     * and fetchIncome see these values.
     */
    private String title, subtitle, description, reason, roomId;
    private Context context;
    private View dialogView;
    private TextView liveTimeView, incomeView, incomeMessageView;
    private Button closeButton, giveUpButton;

    /**
     * roomId is kept as a String because it is only used as the "rid" request parameter. The values
     * are kept in the arguments, so a dialog re-created with its activity still has them.
     */
    public PrivateRoomCloseDialog(String title, String subtitle, String description, String reason, int roomId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putString("description", description);
        args.putString("reason", reason);
        args.putString("roomId", String.valueOf(roomId));
        setArguments(args);
    }

    /**
     * No-argument constructor the fragment framework uses when re-creating the dialog; the values
     * then come from the restored arguments.
     */
    public PrivateRoomCloseDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        subtitle = getArguments().getString("subtitle");
        description = getArguments().getString("description");
        reason = getArguments().getString("reason");
        roomId = getArguments().getString("roomId");
    }

    /**
     * The fixed tag lets the FragmentManager find this instance under "PrivateRoomCloseDialog".
     */
    public void showDialog(FragmentManager fm) {
        super.show(fm, "PrivateRoomCloseDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WeakReference<Activity> activityWeakReference = new WeakReference<>(getActivity());
        // Both the AlertDialog builder and the layout inflater take the host activity as their
        // context.
        context = activityWeakReference.get();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        // Inflated without a parent; the AlertDialog's view container decides the layout params.
        dialogView = activityWeakReference.get().getLayoutInflater().inflate(R.layout.dialog_close_private_room_layout, null);

        // findViews must run first because setClickListeners and populateViews use the fields it
        // sets.
        findViews();
        setClickListeners();
        populateViews();

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();

        // With the window background cleared, only the inflated layout's own background is
        // visible.
        makeBackgroundTransparent(dialog);

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void populateViews() {
        // The request is asynchronous, so the title is set at once while the income views stay as
        // inflated until a response arrives.
        fetchIncome();
        liveTimeView.setText(title);
    }

    private void fetchIncome() {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.ROOM_REAL_TIME_INCOME_PATH)
                .params("access_token", accessToken)
                .params("rid", roomId);
        // onStart, onError and onCompleted are empty, so a failed request leaves the income views
        // as they were inflated.
        request.requestResult(new ApiCallback<LiveRealTimeIncomeBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(LiveRealTimeIncomeBean data) {
                handleIncome(data);
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onCompleted() {
            }

            public void handleIncome(LiveRealTimeIncomeBean data) {
                // Prefixes a plus sign, for example an up_reward of 12.5 shows as "+12.5".
                incomeView.setText(String.format("+%s", data.getUp_reward()));
                // Builds two colored font runs; the second shows the money value followed by the
                // yuan unit.
                String html = "<font color='#1E1E1E'>每分钟后可再得</font><font color='#FB446F'>" + data.getMoney() + "元</font>";
                incomeMessageView.setText(Html.fromHtml(html));
            }
        });
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                MsgEvent msg = new MsgEvent();
                msg.setType(5);
                // The event is posted before dismiss; closing the room is left to whichever
                // subscriber handles type 5.
                EventBus.getDefault().post(msg);
                dismiss();
            }
        });

        giveUpButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    private void findViews() {
        liveTimeView = dialogView.findViewById(R.id.tv_live_time);
        incomeView = dialogView.findViewById(R.id.tv_live_income);
        incomeMessageView = dialogView.findViewById(R.id.tv_live_income_message);
        closeButton = dialogView.findViewById(R.id.btn_close);
        giveUpButton = dialogView.findViewById(R.id.btn_give_up);
    }

    private void makeBackgroundTransparent(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking override calls super first and then reports the lifecycle change to
        // FragmentTrackHelper for analytics.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
