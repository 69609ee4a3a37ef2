/*
 * Shows a bottom sheet listing voice-room guests except the signed-in account, and turns a tap on
 * an item's child view into an EventBus message. The guest list comes in through the constructor.
 * onViewCreated binds the RecyclerView, fills the adapter and wires the click, and onStart sizes
 * the window once the dialog exists. The no-argument constructor leaves the list null, so a sheet
 * the framework re-creates that way shows an empty list. Each lifecycle hook also forwards to
 * Sensors Data tracking.
 */
package com.calvevik.date.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.VoiceRoomGuestListAdapter;
import com.calvevik.date.main.bean.UserDetailBean;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomGuestListDialog extends DialogFragment {

    private RecyclerView recyclerView;
    /**
     * Null when built through the no-argument constructor. setupGuestList reads it once and copies
     * only the non-self entries into a new list for the adapter.
     */
    private List<UserDetailBean> guests;
    private VoiceRoomGuestListAdapter guestAdapter;

    public VoiceRoomGuestListDialog(List<UserDetailBean> guests) {
        this.guests = guests;
    }

    public VoiceRoomGuestListDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, and DialogFragment
        // sets the returned view as that content only after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With no parent, the root's own layout size is not applied here; the sheet's size comes
        // from configureWindow instead.
        View view = inflater.inflate(R.layout.dialog_voice_room_guset_list, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupGuestList();
        setupItemClick();

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog and its window exist, so the size and gravity set in
        // configureWindow take effect.
        configureWindow();
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Full screen width in pixels, a fixed height from the sw_dp_243 dimension, and bottom
        // gravity make this a bottom sheet.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_243);
        window.setAttributes(params);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_voice_room_guest_list);
    }

    private void setupGuestList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        guestAdapter = new VoiceRoomGuestListAdapter(requireContext());
        recyclerView.setAdapter(guestAdapter);

        if (guests != null) {
            List<UserDetailBean> list = new ArrayList<>();

            // leave the current user out of the guest list
            for (int i = 0; i < guests.size(); i++) {
                String guestId = guests.get(i).getId();
                // Read again for every guest. TextUtils.equals treats two nulls as equal, so a
                // guest with a null id is also dropped when no account is stored.
                String selfId = UserSession.getInstance().getAccount();

                if (!TextUtils.equals(guestId, selfId)) {
                    list.add(guests.get(i));
                }
            }

            // Reached only when guests is non-null; otherwise the adapter keeps its empty data.
            guestAdapter.setNewInstance(list);
        }

        configureLoadMore();
    }

    private void setupItemClick() {
        guestAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's filtered data, not the constructor list, so
                // self-removal cannot shift the lookup.
                UserDetailBean bean = (UserDetailBean) adapter.getData().get(position);

                MsgEvent event = new MsgEvent();
                // Posts type 101 with the tapped guest's id on the default EventBus, then closes
                // the sheet.
                event.setType(101);
                event.setUserId(bean.getId());
                EventBus.getDefault().post(event);

                dismiss();
            }
        });
    }

    private void configureLoadMore() {
        // Load-more fires automatically on scroll, but not while the first page is too short to
        // fill the list.
        guestAdapter.getLoadMoreModule().setAutoLoadMore(true);
        guestAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
