/*
 * Shows a panel at the bottom of the screen with two tabs, each a user list for the same room,
 * switched by a ViewPager linked to a TabLayout. The room values travel in the arguments and are
 * read in onCreate. onCreateView then binds views, builds the tabs and sets the close listener, in
 * that order. onStart shapes the window into a fixed-height strip across the bottom. Clicks and
 * lifecycle events are also reported to the analytics helpers.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.main.adapter.AudienceManageVpAdapter;
import com.calvevik.date.main.fragment.InTheRoomUserFragment;
import com.calvevik.date.main.fragment.RecentActiveUserFragment;
import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * desc : 邀请管理弹框
 */
public class InviteManageDialogFragment extends DialogFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView closeIcon;
    private Window window;
    private String[] titles;
    private View rootView;
    /**
     * Holds the two tab fragments in page order: recent active users first, then users in the
     * room.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private AudienceManageVpAdapter adapter;
    private String roomRid;


    /**
     * Passed unchanged to both tab fragments; the values are read from the arguments in onCreate.
     */
    private int roomId;

    /**
     * Room and user values are kept in the arguments, so a dialog the framework re-creates after
     * the activity is re-created (through the no-argument constructor below) still has them.
     */
    public InviteManageDialogFragment(int roomId,String roomRid, int userType) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        args.putInt("userType", userType);
        args.putString("roomRid", roomRid);
        setArguments(args);
    }

    public InviteManageDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because setupViewPager passes roomId and roomRid to the
        // tab fragments.
        roomId = getArguments().getInt("roomId");
        userType = getArguments().getInt("userType");
        roomRid = getArguments().getString("roomRid");
    }

    private int userType;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog sets its content, which happens
        // after onCreateView returns.
        Dialog dialog = getDialog();
        //没有标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent; the window size comes from the attributes set in onStart,
        // not from layout params.
        rootView = inflater.inflate(R.layout.dialog_invite_manage, null);
        // bindViews must run first, since initTabs uses tabLayout and viewPager, and bindListeners
        // uses closeIcon.
        bindViews(rootView);
        initTabs();
        bindListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is shaped in onStart, where the dialog window exists. For example, a
        // 1080-pixel-wide screen gives a width of 1080, with the height fixed by sw_dp_280.
        window = getDialog().getWindow();
        //要求透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //动画效果
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams params = window.getAttributes();
        //显示的位置，下面
        params.gravity = Gravity.BOTTOM;
        //宽度充满
        params.width = getResources().getDisplayMetrics().widthPixels;
        //高度
        params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_280);
        window.setAttributes(params);
    }

    private void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tb_invite_manage);
        viewPager = rootView.findViewById(R.id.vp_invite_manage);
        closeIcon = rootView.findViewById(R.id.iv_invite_manage_close);
    }

    private void initTabs() {
        // Two titles from resources, one per tab, in the same order as the fragments added in
        // setupViewPager.
        CharSequence charSequenceRva = getText(R.string.recent_active_user);
        CharSequence charSequenceUir = getText(R.string.user_in_the_room);
        titles = new String[]{charSequenceRva.toString(), charSequenceUir.toString()};
        setupViewPager();
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
    }


    /**
     * Only the close icon is registered with this listener, so any click that reaches here closes
     * the panel, then is tracked.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * setupWithViewPager repopulates the tabs from the adapter, so the adapter's page count and
     * titles decide what finally appears, not the empty tabs added first.
     */
    private void setupViewPager() {
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab());
        }
        // Both fragments get the same roomId and 0 as their last argument. Using the child
        // fragment manager ties them to this dialog's lifecycle.
        Fragment firstFragment = new RecentActiveUserFragment(roomId, 0);
        Fragment secondFragment = new InTheRoomUserFragment(roomId, roomRid, 0);

        fragments.add(firstFragment);
        fragments.add(secondFragment);

        adapter = new AudienceManageVpAdapter(titles, fragments, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this,view,savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
