/*
 * Hosts the gift panel as a bottom dialog and hands all panel work to a GiftsHandle that shares
 * the activity's GiftViewModel. handleArguments builds that handle first and feeds it the target
 * user, the rid and the multi-host settings. initView then binds the panel views, initData wires
 * dismissal and clicks, and touch events go through the handle. The handle observes this
 * fragment's lifecycle until onDestroy removes it.
 */
package com.calvevik.date.main.live.gift.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.gift.GiftsHandle;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.util.ArrayList;

/**
 * 礼物面板
 */
public class GiftDialogFragment extends BaseDialogFragment {


    /**
     * Created in setupKeyListener at the start of handleArguments. initView and initData use it
     * without a null check, so handleArguments must run before them.
     */
    private GiftsHandle giftsHandle;
    private boolean multiHost, wishGift;
    private boolean multiHostIsAnchor;
    private int multiHostGiftType;
    /**
     * A copy of the passed list; it stays null unless multiHost is set and the bundle held a list.
     */
    private ArrayList<UserDetailBean> multiHostData;

    public GiftDialogFragment() {
    }

    /**
     * Single-host shortcut: no multi-host data, gift type -1 and not anchor.
     */
    public static GiftDialogFragment newInstance(String rId, String userId, boolean wishGift) {
        return GiftDialogFragment.newFullInstance(rId, userId, false, null, -1, false, wishGift);
    }

    public static GiftDialogFragment newFullInstance(String rId, String userId, boolean multiHost, ArrayList<UserDetailBean> multiHostData, int multiHostGiftType
            , boolean multiHostIsAnchor, boolean wishGift) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("rid", rId);
        bundle.putParcelableArrayList("multi_host_data", multiHostData);
        bundle.putBoolean("multi_host", multiHost);
        bundle.putBoolean("multi_host_is_anchor", multiHostIsAnchor);
        bundle.putBoolean("wish_gift", wishGift);
        // Type 1 is this factory's mode. newGiftToUserInstance writes 2 and an avatar but no rid,
        // so rid reads back as null there.
        bundle.putInt("type", 1);
        bundle.putInt("multi_host_gift_type", multiHostGiftType);
        GiftDialogFragment giftDialogFragment = new GiftDialogFragment();
        giftDialogFragment.setArguments(bundle);
        return giftDialogFragment;
    }

    public static GiftDialogFragment newGiftToUserInstance(String userId, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("to_user_avatar", avatar);
        bundle.putInt("type", 2);
        GiftDialogFragment giftDialogFragment = new GiftDialogFragment();
        giftDialogFragment.setArguments(bundle);
        return giftDialogFragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        setupKeyListener();
        String rid = bundle.getString("rid");
        String userId = bundle.getString("user_id");
        int type = bundle.getInt("type");
        multiHost = bundle.getBoolean("multi_host");
        wishGift = bundle.getBoolean("wish_gift");
        // The multi-host fields are read only when multiHost is true; otherwise they keep their
        // defaults (null, 0, false) when passed to setData.
        if (multiHost) {
            ArrayList<UserDetailBean> value = bundle.getParcelableArrayList("multi_host_data");
            if (value != null) {
                multiHostData = new ArrayList<>(value.size());
                multiHostData.addAll(value);
            }
            multiHostGiftType = bundle.getInt("multi_host_gift_type");
            multiHostIsAnchor = bundle.getBoolean("multi_host_is_anchor");
        }
        String toUserAvatar = bundle.getString("to_user_avatar");
        // Only the direct-to-user factory stores an avatar, so only that mode sets it on the
        // handle, and it does so before setData.
        if (!TextUtils.isEmpty(toUserAvatar)) {
            giftsHandle.setAvatarUrl(toUserAvatar);
        }
        giftsHandle.setData(rid, userId, type, multiHost, wishGift, multiHostData, multiHostGiftType, multiHostIsAnchor);
    }

    private void setupKeyListener() {
        // requireActivity throws if the fragment is not attached to an activity. Registering the
        // handle as an observer lets it follow this fragment's lifecycle events.
        giftsHandle = new GiftsHandle(requireActivity(), null, this,
                ViewModelProviders.of(requireActivity()).get(GiftViewModel.class), true);
        getLifecycle().addObserver(giftsHandle);
    }

    @Override
    protected void setNormalStyle() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Gift_DialogStyle);
    }

    @Override
    protected boolean handleTouchEvent(MotionEvent event) {
        // Until the handle exists, touches fall back to the base behaviour.
        if (giftsHandle != null) {
            return giftsHandle.onPanelTouch(event);
        }
        return super.handleTouchEvent(event);
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gift_layout;
    }

    @Override
    protected void initView(View view) {
        giftsHandle.bindPanelViews(view, getChildFragmentManager());
    }

    @Override
    protected void initData() {
        // Lets the handle close this dialog through dismiss.
        giftsHandle.setDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
        giftsHandle.bindClickListeners();
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (giftsHandle != null) {
            getLifecycle().removeObserver(giftsHandle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A wish-gift panel takes full width and a fixed height from sw_dp_311. Other panels pass
        // 1 and either 0.53 (multi-host) or 0.62 to setDialogSize.
        if (wishGift) {
            updateWindowLayout();
        } else {
            setDialogSize(1, multiHost ? 0.53f : 0.62f);
        }
    }

    private void updateWindowLayout() {
        // The dialog and its window may be null, so both are checked before the layout is set.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT
                    , getResources().getDimensionPixelSize(R.dimen.sw_dp_311));
        }
    }
}
