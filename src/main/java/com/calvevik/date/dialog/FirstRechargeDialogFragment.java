/*
 * Shows a first-recharge promotion dialog whose prompt, two labels and horizontal gift list are
 * filled from the global first-recharge config once that config's loading LiveData reports a
 * result. If loading failed, the dialog closes itself. The caller's source string goes through the
 * arguments bundle into an analytics event sent during data setup. Each of the three buttons
 * closes the dialog: one first opens the recharge dialog, one first opens the task center web
 * page, and one only closes.
 */
package com.calvevik.date.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.AppConfig;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.adapter.FirstRechargeAdapter;
import com.calvevik.date.main.http.comm.model.FirstRechargeConfig;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.webview.TaskCenterWebViewActivity;
import com.calvevik.date.view.UserDetailHorizontalRecyclerView;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class FirstRechargeDialogFragment extends BaseDialogFragment {

    private TextView rechargePrompt;
    private UserDetailHorizontalRecyclerView giftList;
    private ImageView rechargeButton;
    private TextView rechargeText;
    private TextView taskCenterText;
    private ImageView closeButton;

    /**
     * Source label given to newInstance; read back in handleArguments and passed as the last
     * argument of the first-charge popup analytics event.
     */
    private String from;

    /**
     * Stores the source under the "from" key so it survives fragment recreation; handleArguments
     * reads that same key back.
     */
    public static FirstRechargeDialogFragment newInstance(String from) {
        Bundle args = new Bundle();
        args.putString("from", from);
        FirstRechargeDialogFragment fragment = new FirstRechargeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        from = arguments.getString("from");
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_first_recharge_layout;
    }

    @Override
    protected void initView(View rootView) {
        rechargePrompt = rootView.findViewById(R.id.tv_first_recharge_prompt_df);
        giftList = rootView.findViewById(R.id.rv_first_recharge_gift_df);
        rechargeButton = rootView.findViewById(R.id.iv_first_recharge_recharge_df);
        rechargeText = rootView.findViewById(R.id.tv_first_recharge_recharge_text_df);
        taskCenterText = rootView.findViewById(R.id.tv_first_recharge_task_center_df);
        closeButton = rootView.findViewById(R.id.iv_first_recharge_close_df);
    }

    @Override
    protected void initData() {
        // Relies on initView having already bound giftList; the gift images scroll horizontally in
        // a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(layoutManager);

        FirstRechargeAdapter adapter = new FirstRechargeAdapter(requireActivity());
        giftList.setAdapter(adapter);
        // The observer is tied to this fragment's lifecycle, so updateView runs for each loading
        // result delivered while the dialog is active, including a value the LiveData already
        // holds when observation starts.
        GlobalConfigManager.getInstance().getLoadingLiveData().observe(this, success -> updateView(adapter, success));
        setupKeyListener();
        trackUserLevel();
    }

    /**
     * On success the config is copied into the views; a missing AppConfig or first-recharge config
     * returns early and leaves the layout's default text and an empty gift list.
     */
    private void updateView(FirstRechargeAdapter adapter, Boolean success) {
        if (success) {
            AppConfig appConfig = GlobalConfigManager.getInstance().getAppConfig();
            if (appConfig == null) return;

            FirstRechargeConfig firstRechargeConfig = appConfig.getFirstRechargeConfig();
            if (firstRechargeConfig == null) return;

            rechargePrompt.setText(firstRechargeConfig.getMsg());
            // The input list is positional: element 0 labels the task center link and element 1
            // the recharge button, so a one-element list such as ["Tasks"] sets only the task
            // center text.
            if (firstRechargeConfig.getInput().size() > 0) {
                taskCenterText.setText(firstRechargeConfig.getInput().get(0));
            }
            if (firstRechargeConfig.getInput().size() > 1) {
                rechargeText.setText(firstRechargeConfig.getInput().get(1));
            }
            // An empty image list leaves the adapter untouched rather than clearing it.
            if (firstRechargeConfig.getImage().size() > 0) {
                adapter.setList(firstRechargeConfig.getImage());
            }
        } else {
            // Config failed to load: retry in the background when online, then close
            if (NetworkUtils.isNetworkAvailable(requireContext())) {
                GlobalConfigManager.getInstance().loadGlobalConfig(false);
            }
            dismiss();
        }
    }

    private void setupKeyListener() {
        rechargeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The recharge dialog is shown before this one is dismissed; it is attached to the
                // top activity, so it does not depend on this fragment staying added.
                showRechargeDialog();
                dismiss();
            }
        });
        taskCenterText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                TaskCenterWebViewActivity.start(requireActivity(), ApiUrls.taskUrl);
                dismiss();
            }
        });
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    /**
     * Uses whichever activity is on top of the app's activity stack; if that is not a
     * FragmentActivity nothing is shown, yet the click still closes this dialog.
     */
    private void showRechargeDialog() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) topActivity;
            RechargeDialogFragment.newInstance(1).show(activity.getSupportFragmentManager(), "RechargeDialogFragment");
        }
    }

    /**
     * Sends the popup event only when a user with a level object is in the session; the level
     * string must be numeric, e.g. "12" becomes 12, since Integer.parseInt throws
     * NumberFormatException otherwise.
     */
    private void trackUserLevel() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null && user.getUser_level() != null) {
            AnalyticsTracker.trackFirstChargePopup(user.getId(), user.getName(), user.getSex(), Integer.parseInt(user.getUser_level().getLevel()), user.getSex(), from);
        }
    }

    /**
     * Runs on every start, after the dialog window exists, so getDialog() is expected to be
     * non-null here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent window background plus match-parent width and height leave the layout
        // itself to supply everything visible across the whole screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

}
