/*
 * Shows a bottom-anchored dialog with a single tab paging an AudienceApplyFragment for one live
 * room. The room id is read from the arguments in onCreate, then onCreateView binds the tab bar
 * and pager, registers for EventBus and builds the one-page adapter, and onStart sizes the window.
 * While registered, a type 2 MsgEvent closes the dialog and a type 3 MsgEvent writes the applicant
 * count into the tab title. Registration is undone in onDestroy, and the remaining lifecycle
 * overrides only forward to the analytics tracking helper.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.AudienceManageVpAdapter;
import com.calvevik.date.main.fragment.AudienceApplyFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PersonalLiveAudienceApplyListDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private List<Fragment> fragments = new ArrayList<>();
    private AudienceManageVpAdapter adapter;
    /**
     * Set in onCreate and handed to the AudienceApplyFragment created in initTabs.
     */
    private int roomId;

    /**
     * roomId is kept in the arguments, so a dialog re-created with its activity still has it.
     */
    public PersonalLiveAudienceApplyListDialog(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * Used when the fragment manager re-creates the dialog; the room id then comes back through
     * the restored arguments.
     */
    public PersonalLiveAudienceApplyListDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments written by the roomId constructor, or restored ones; with no
        // arguments at all getArguments() returns null here.
        roomId = getArguments().getInt("roomId");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before the dialog's content view is installed, which is why it happens in
        // onCreateView and not later.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_personal_live_audience_apply_list, null);
        // bindViews has to come first, because initTabs inside initData uses tabLayout and
        // viewPager.
        bindViews(rootView);
        initData();
        onViewsBound();
        return rootView;
    }

    private Window window;

    @Override
    public void onStart() {
        super.onStart();
        window = this.getDialog().getWindow();
        // A transparent window background lets only the inflated layout show; the window is then
        // pinned to the bottom at full display width and a fixed height. This is done in onStart
        // because the dialog window exists by then.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = this.getResources().getDimensionPixelSize(R.dimen.sw_dp_243);
        window.setAttributes(layoutParams);
    }

    private void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tb_audience_manage);
        viewPager = rootView.findViewById(R.id.vp_audience_manage);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // One title means one tab and one page; the adapter also uses this array for its page
        // titles.
        tabTitles = new String[]{getText(R.string.audience_apply).toString()};
        initTabs();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        AudienceApplyFragment audienceApplyFragment = new AudienceApplyFragment(roomId, false);
        fragments.add(audienceApplyFragment);

        // The child fragment manager makes the pages belong to this dialog rather than to the
        // hosting activity.
        adapter = new AudienceManageVpAdapter(tabTitles, fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the tab text follows the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Delivered on the main thread so dismiss and setPageTitle can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            case 2://关闭弹窗
                dismiss();
                break;
            case 3://上麦申请个数刷新
                // A count of zero or less leaves the current title untouched; for example, an
                // amount of 3 makes the first tab read the audience_apply text followed by " 3".
                if (event.getAmount() > 0) {
                    adapter.setPageTitle(0, getString(R.string.audience_apply) + " " + event.getAmount());
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * TODO:所有控件都已找到和赋值，在这里设置控件的显示内容和点击事件
     */
    private void onViewsBound() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(PersonalLiveAudienceApplyListDialog.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(PersonalLiveAudienceApplyListDialog.this);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(PersonalLiveAudienceApplyListDialog.this,view,savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
