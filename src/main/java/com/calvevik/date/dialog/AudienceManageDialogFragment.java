/*
 * Shows a bottom dialog with two tabs that page between an AudienceApplyFragment and an
 * AudienceManageFragment, both built from the type and user list passed in. The values travel in
 * the arguments and are read back in onCreate. onCreateView builds the tabs and registers the
 * dialog on EventBus, and onDestroy unregisters it. MsgEvents of type 2 close the dialog, while
 * types 3 and 4 rewrite the apply and manage tab titles with a count.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.AudienceManageVpAdapter;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.fragment.AudienceApplyFragment;
import com.calvevik.date.main.fragment.AudienceManageFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudienceManageDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView mClose;

    private TabLayout mTab;

    private ViewPager mVp;

    private Window mWindow;

    private View mRootView;

    /**
     * Two entries, apply and manage. The manage title starts as its label followed by the initial
     * user count, so 5 users give the label plus "5".
     */
    private String[] titles;

    /**
     * The order matches titles: index 0 is the apply page and 1 is the manage page, the same
     * indexes onMsgEvent uses for setPageTitle.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private AudienceManageVpAdapter adapter;

    private int type;

    private List<UserDetailBean> users;

    /**
     * Both values are kept in the arguments, so a dialog the framework re-creates after the
     * activity is re-created (through the no-argument constructor below) still has them. users
     * must not be null, since it is copied here.
     */
    public AudienceManageDialogFragment(int type, List<UserDetailBean> users) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putParcelableArrayList("users", new ArrayList<>(users));
        setArguments(args);
    }

    /**
     * Used when the framework re-creates the dialog. The arguments saved by the other constructor
     * are restored with it.
     */
    public AudienceManageDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from the two-argument constructor or restored by the framework. users
        // is read here before onCreateView uses its size.
        type = getArguments().getInt("type");
        users = getArguments().getParcelableArrayList("users");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //去掉Dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = inflater.inflate(R.layout.dialog_audience_manage, null);
        // initViews must run before initTab, which fills mTab and mVp.
        initViews(mRootView);
        initTab();
        initListener();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is configured in onStart because the dialog's window exists by then. It sits
        // at the bottom, full screen width, with the fixed 280 dimension as height.
        mWindow = getDialog().getWindow();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

        mWindow.setWindowAnimations(R.style.picker_dialog_anim); //设置窗口动画
        //获得window窗口的属性
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        //设置窗口宽度为充满全屏
        lp.width = getResources().getDisplayMetrics().widthPixels;
        lp.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_280);
        //将属性设置给窗口
        mWindow.setAttributes(lp);
    }

    private void initViews(View view) {
        mClose = view.findViewById(R.id.iv_audience_manage_close);
        mTab = view.findViewById(R.id.tb_audience_manage);
        mVp = view.findViewById(R.id.vp_audience_manage);
    }


    private void initTab() {
        // Registering here means MsgEvents can arrive once the adapter below has been set in this
        // same call.
        EventBus.getDefault().register(this);
        titles = new String[]{getText(R.string.audience_apply).toString(), getText(R.string.audience_manage).toString() + users.size()};
        setTabVp();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon has this listener, so any click lands here and dismisses.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void setTabVp() {
        for (int i = 0; i < titles.length; i++) {
            mTab.addTab(mTab.newTab());
        }
        AudienceApplyFragment audienceApplyFragment = new AudienceApplyFragment(type);
        AudienceManageFragment audienceManageFragment = new AudienceManageFragment(users, type);
        fragments.add(audienceApplyFragment);
        fragments.add(audienceManageFragment);
        // Uses the child fragment manager, so the two pages belong to this dialog.
        adapter = new AudienceManageVpAdapter(titles, fragments, getChildFragmentManager());
        mVp.setAdapter(adapter);
        // setupWithViewPager takes the tab labels from the adapter's titles.
        mTab.setupWithViewPager(mVp);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Type 3 only renames the apply tab when the amount is above 0, so a 0 keeps the previous
        // title. Type 4 always renames the manage tab, so an amount of 0 gives the label followed
        // by "0".
        if (msgEvent.getType() == 2) {
            dismiss();
        } else if (msgEvent.getType() == 3) {
            if (msgEvent.getAmount() > 0) {
                adapter.setPageTitle(0, getText(R.string.audience_apply).toString() + msgEvent.getAmount());
            }
        } else if (msgEvent.getType() == 4) {
            adapter.setPageTitle(1, getText(R.string.audience_manage).toString() + msgEvent.getAmount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initTab. Without it, the bus would keep delivering events to
        // a destroyed dialog.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
