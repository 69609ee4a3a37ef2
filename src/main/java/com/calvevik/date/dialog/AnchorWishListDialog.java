/*
 * Shows a bottom dialog listing an anchor's wishes for a live room, fetched from the server when
 * the view is created, and lets the viewer send a wish gift or, depending on the dialog type,
 * submit, reset or finish the wishes. newInstance stores type, room id, anchor id and an expected
 * wish count in the arguments. readArguments copies them into fields before the title, tips and
 * adapter are set up, and the wish count picks the window height. A load result can switch the
 * dialog to type 1 when today's list is empty, or dismiss a type 2 dialog. List outcomes go to a
 * WishListListener, which is cleared in onDestroyView, while gift results are posted as EventBus
 * MsgEvents.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.bean.WishBean;
import com.calvevik.date.main.bean.WishListBean;
import com.calvevik.date.main.live.adapter.AnchorWishListAdapter;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.live.gift.dialog.PrivilegeTipsDialogFragment;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 主播心愿弹窗
 */
public class AnchorWishListDialog extends DialogFragment implements View.OnClickListener {

    /**
     * onYesterdayWishesFound and onNoWishesFound are only sent by a type 2 dialog whose today list
     * is empty. onWishesReset is always followed by onWishesFinished.
     */
    public interface WishListListener {
        void onYesterdayWishesFound();

        /**
         * Receives a copy made by a Gson round trip, so changing it does not touch the bean whose
         * list was handed to the adapter.
         */
        void onWishListLoaded(WishListBean wishListBean);

        /**
         * Called after the modify button dismisses the dialog, with the adapter's current list.
         */
        void onWishesModified(List<WishBean> wishBeans);

        void onNoWishesFound();

        void onWishesReset(List<WishBean> wishBeans);

        void onWishesFinished();
    }

    /**
     * Argument keys written by newInstance and read back in readArguments.
     */
    private static final String KEY_DIALOG_TYPE = "key_dialog_type";
    private static final String KEY_OPEN_LIVE_ID = "key_open_live_id";
    private static final String KEY_ANCHOR_ID = "key_anchor_id";
    private static final String KEY_WISH_COUNT = "key_wish_count";

    private View rootView;

    private TextView titleView;
    private TextView tipsView;
    private TextView modifyView;
    private RecyclerView wishRecyclerView;
    private LinearLayout resetFinishLayout;

    private AnchorWishListAdapter adapter;

    /**
     * 0 shows the modify button, 1 shows the reset/finish row and hides modify, and any other
     * value hides modify and shows the help tips. handleWishList can change it to 1 after loading.
     */
    private int dialogType;
    private int liveId;
    private String anchorId;
    /**
     * Expected number of wishes, used to size the window before the list arrives. handleWishList
     * replaces it with the adapter's real item count.
     */
    private int wishCount;

    /**
     * Cleared in onDestroyView, so responses that arrive after the view is gone notify no one.
     */
    private WishListListener listener;

    /**
     * The values are kept in the arguments so a re-created fragment still has them. They are
     * copied into fields in initViews, not in onCreate.
     */
    public static AnchorWishListDialog newInstance(int dialogType, int liveId, String anchorId, int wishCount) {
        Bundle args = new Bundle();
        args.putInt(KEY_DIALOG_TYPE, dialogType);
        args.putInt(KEY_OPEN_LIVE_ID, liveId);
        args.putString(KEY_ANCHOR_ID, anchorId);
        args.putInt(KEY_WISH_COUNT, wishCount);
        AnchorWishListDialog fragment = new AnchorWishListDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window's size and gravity are set later, in onStart, through updateWindowSize.
        setStyle(DialogFragment.STYLE_NO_FRAME, com.calvevik.date.R.style.BottomPopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(com.calvevik.date.R.layout.dialog_anchor_wish_list, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated has read the arguments, so wishCount already holds the
        // caller's value here.
        updateWindowSize();
    }

    private void updateWindowSize() {
        // With no dialog or no window there is nothing to size, and the call returns without
        // effect.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Height steps with the count: 3 wishes use the 414 dimension and 2 use 309. Any other
        // count, including 0 or more than 3, falls back to 204.
        if (wishCount == 3) {
            params.height = getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_414);
        } else if (wishCount == 2) {
            params.height = getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_309);
        } else {
            params.height = getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_204);
        }

        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // findViews must come first because the other two use the view fields. initViews must
        // precede bindListeners, since bindListeners sets the gift listener on the adapter that
        // initViews creates.
        findViews();
        initViews();
        bindListeners();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void findViews() {
        titleView = findView(com.calvevik.date.R.id.tv_anchor_wish_list_title);
        tipsView = findView(com.calvevik.date.R.id.tv_anchor_wish_list_top_tips);
        modifyView = findView(com.calvevik.date.R.id.tv_anchor_wish_list_modify);
        wishRecyclerView = findView(com.calvevik.date.R.id.rv_anchor_wish_list);
        resetFinishLayout = findView(com.calvevik.date.R.id.ll_anchor_wish_list_reset_finish_wish);
    }

    private void initViews() {
        // Arguments are read first because updateTips and the adapter mode depend on dialogType.
        // loadWishList runs last because it needs liveId, and its callback needs the adapter.
        readArguments();
        setupTitleStyle();
        updateTips();
        setupRecyclerView();
        loadWishList();
    }

    private void bindListeners() {
        modifyView.setOnClickListener(this);
        findView(com.calvevik.date.R.id.tv_anchor_wish_list_reset_wish).setOnClickListener(this);
        findView(com.calvevik.date.R.id.tv_anchor_wish_list_finish_wish).setOnClickListener(this);

        adapter.setListener(new AnchorWishListAdapter.OnGiftClickListener() {
            @Override
            public void onGiftSelected(GiftBean.ListBean gift) {
                sendWishGift(gift);
            }
        });
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: type 0, room 0, a null anchor id and a
        // count of 0.
        if (arguments == null) {
            return;
        }
        dialogType = arguments.getInt(KEY_DIALOG_TYPE);
        liveId = arguments.getInt(KEY_OPEN_LIVE_ID);
        anchorId = arguments.getString(KEY_ANCHOR_ID);
        wishCount = arguments.getInt(KEY_WISH_COUNT);
    }

    private void setupTitleStyle() {
        // The gradient runs vertically from y = 0 to the 15dp dimension and repeats past it,
        // moving from the first color to the second.
        float titleHeight = getResources().getDimensionPixelSize(com.calvevik.date.R.dimen.sw_dp_15);
        int startColor = ContextCompat.getColor(requireContext(), com.calvevik.date.R.color.color_fef1f9);
        int endColor = ContextCompat.getColor(requireContext(), com.calvevik.date.R.color.color_ffa4d4);

        LinearGradient gradient = new LinearGradient(
                0,
                0,
                0,
                titleHeight,
                startColor,
                endColor,
                Shader.TileMode.REPEAT
        );

        // Setting the shader on the TextView's own paint applies it to any text the view draws,
        // including the title set next.
        TextPaint paint = titleView.getPaint();
        paint.setShader(gradient);
        titleView.setText(com.calvevik.date.R.string.anchor_wish);
    }

    private void updateTips() {
        // Type 0 changes neither the modify button nor the reset/finish row, so they keep whatever
        // visibility they already have.
        if (dialogType == 0) {
            tipsView.setText(com.calvevik.date.R.string.make_your_wish_come_true);
        } else if (dialogType == 1) {
            tipsView.setText(com.calvevik.date.R.string.wish_has_finished);
            modifyView.setVisibility(View.GONE);
            resetFinishLayout.setVisibility(View.VISIBLE);
        } else {
            tipsView.setText(com.calvevik.date.R.string.help_anchor_finish_wish_and_get_return);
            modifyView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        // The adapter takes the initial type here. When handleWishList later changes the type, the
        // adapter is updated through setMode.
        adapter = new AnchorWishListAdapter(requireContext(), dialogType);
        wishRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        wishRecyclerView.setAdapter(adapter);
    }

    private void loadWishList() {
        // Supplies a LoadingDialog to the response callback. requireContext throws if the fragment
        // is no longer attached when the dialog is requested.
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        // The token is read from preferences on each request rather than kept in a field.
        String token = PreferenceStore.getString2("access_token");

        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomWishIndexPath)
                .addParam("access_token", token)
                .addParam("rid", "" + liveId)
                .execute(new ResponseCallback<WishListBean>(provider, true, true) {
                    @Override
                    public void onSuccess(WishListBean data) {
                        handleResult((WishListBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleResult(WishListBean wishListBean) {
                        // Only a list that actually reached the adapter is passed on to the
                        // listener.
                        if (handleWishList(wishListBean)) {
                            notifyWishListLoaded(wishListBean);
                        }
                    }
                });
    }

    /**
     * Returns true only when the adapter received a list. Returns false if the view is not set up
     * yet or the dialog is already taken down, or if type 2 found no wishes for today and the
     * dialog was dismissed. wishListBean must not be null.
     */
    public boolean handleWishList(WishListBean wishListBean) {
        if (adapter == null || !isAdded()) {
            return false;
        }

        // Example: today's list is empty and yesterday's has 2 wishes. With type 0 the dialog
        // becomes type 1 and shows those 2 wishes with the reset/finish row. With type 2 it
        // dismisses and calls onYesterdayWishesFound.
        List<WishBean> wishes = wishListBean.getTodayWishList();
        if (wishes == null || wishes.isEmpty()) {
            wishes = wishListBean.getYesterdayWishList();
            if (dialogType == 2) {
                dismiss();
                if (listener != null) {
                    if (wishes != null && wishes.size() > 0) {
                        listener.onYesterdayWishesFound();
                    } else {
                        listener.onNoWishesFound();
                    }
                }
                return false;
            }
            // Every type other than 2 becomes 1 here, and the tips and adapter mode are refreshed
            // to match.
            dialogType = 1;
            updateTips();
            adapter.setMode(dialogType);
        }

        // wishes can still be null here when both lists are empty and the type is not 2.
        adapter.setWishes(wishes);
        // Example: the dialog was created with wishCount 3 but 2 wishes arrive, so wishCount
        // becomes 2 and the window shrinks to the 309 height. An equal count leaves the size set
        // in onStart.
        if (wishCount != adapter.getItemCount()) {
            wishCount = adapter.getItemCount();
            updateWindowSize();
        }
        return true;
    }

    private void notifyWishListLoaded(WishListBean wishListBean) {
        if (listener != null) {
            // Serialising and parsing back gives the listener a separate bean.
            Gson gson = new Gson();
            String json = gson.toJson(wishListBean);
            WishListBean clone = gson.fromJson(json, WishListBean.class);
            listener.onWishListLoaded(clone);
        }
    }

    @Override
    public void onClick(View view) {
        // A fast repeated click is dropped, but it is still reported to the tracker, like an
        // accepted click at the end.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        int id = view.getId();
        if (id == com.calvevik.date.R.id.tv_anchor_wish_list_modify) {
            submitWishes();
        } else if (id == com.calvevik.date.R.id.tv_anchor_wish_list_reset_wish) {
            // Reset and finish call the same endpoint. isReset only decides whether onWishesReset
            // is sent before onWishesFinished.
            requestResetOrFinish(true);
        } else if (id == com.calvevik.date.R.id.tv_anchor_wish_list_finish_wish) {
            requestResetOrFinish(false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Dismisses before notifying. The listener gets the list as edited in the adapter.
     */
    private void submitWishes() {
        dismiss();

        if (listener != null) {
            listener.onWishesModified(adapter.getWishes());
        }
    }

    private void requestResetOrFinish(final boolean isReset) {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String token = PreferenceStore.getString2("access_token");

        // The same end-wish endpoint serves both reset and finish, with only the token and room id
        // as parameters.
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomWishEndPath)
                .addParam("access_token", token)
                .addParam("rid", "" + liveId)
                .execute(new ResponseCallback<CommonBean>(provider, true, true) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleResult((CommonBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleResult(CommonBean commonBean) {
                        // A dialog already taken down (e.g. by a rotation while the request was
                        // pending) has no fragment manager to dismiss through and does nothing.
                        if (!isAdded()) {
                            return;
                        }
                        AnchorWishListDialog.this.dismiss();
                        if (listener != null) {
                            if (isReset) {
                                // onWishesReset receives the adapter's current list.
                                // onWishesFinished then follows for both actions.
                                listener.onWishesReset(adapter.getWishes());
                            }
                            listener.onWishesFinished();
                        }
                    }
                });
    }

    /**
     * Sends the chosen gift to the anchor, with the anchor id as uid, in this room. Unlike the two
     * list requests, it is built without a loading dialog.
     */
    private void sendWishGift(final GiftBean.ListBean gift) {
        String token = PreferenceStore.getString2("access_token");

        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath)
                .addParam("access_token", token)
                .addParam("id", "" + gift.getId())
                .addParam("uid", anchorId)
                .addParam("rid", "" + liveId)
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleResult((CommonBean) data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // With no listener, either never set or cleared in onDestroyView, the
                        // error is ignored. The success path below applies the same check.
                        if (listener == null) {
                            return;
                        }

                        int errorCode = e.getCode();
                        // Code 600100 shows nothing to the user and posts a type 16 MsgEvent
                        // instead. Codes 700006, 700007 and 700008 open the privilege tips with
                        // types 1, 2 and 3 and the server message. Any other code is shown as a
                        // toast.
                        if (errorCode != 600100) {
                            switch (errorCode) {
                                case 700006:
                                    showPrivilegeTips(1, e.getMessage());
                                    break;
                                case 700007:
                                    showPrivilegeTips(2, e.getMessage());
                                    break;
                                case 700008:
                                    showPrivilegeTips(3, e.getMessage());
                                    break;
                                default:
                                    ToastUtils.show(e.getMessage());
                                    break;
                            }
                        } else {
                            MsgEvent msgEvent = new MsgEvent();
                            msgEvent.setType(16);
                            EventBus.getDefault().post(msgEvent);
                        }
                    }

                    public void handleResult(CommonBean commonBean) {
                        if (listener == null) {
                            return;
                        }
                        // A successful send shows a thank-you toast and posts a type 85 MsgEvent
                        // that carries the gift that was sent.
                        ToastUtils.show(getString(com.calvevik.date.R.string.thanks_for_your_gift));

                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.giftBean = gift;
                        msgEvent.setType(85);
                        EventBus.getDefault().post(msgEvent);
                    }
                });
    }

    private void showPrivilegeTips(int type, String message) {
        String mAvatarUrl = null;
        // Looks up the anchor's avatar among the link-mic users by matching id. If the list is
        // null or has no match, the tips dialog receives a null avatar.
        ArrayList<UserDetailBean> data = LiveLinkMicData.getInstance().getLinkMicData();
        if (data != null) {
            for (UserDetailBean u : data) {
                Logger.log("getGiftRecipientInfo ==>" + u.getName() + "; id =" + u.getId() + "; mToUserId =  " + anchorId);
                if (u.getId().equals(anchorId)) {
                    mAvatarUrl = u.getAvatar();
                    break;
                }
            }
        }

        PrivilegeTipsDialogFragment fragment = PrivilegeTipsDialogFragment.newInstance(type, mAvatarUrl, -1, -1);
        fragment.setTipsText(message);
        // Shown through the child fragment manager, so the tips dialog is managed by this dialog
        // rather than by the activity.
        fragment.show(getChildFragmentManager(), "PrivilegeTipsDialogFragment");
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so callbacks from requests still pending skip the
        // listener.
        listener = null;
        super.onDestroyView();
    }

    public boolean isDialogShowing() {
        // Returns false both before a dialog exists and once it is no longer showing.
        return getDialog() != null && getDialog().isShowing();
    }

    public final <T extends View> T findView(int viewId) {
        // Only valid after onCreateView has set rootView. An earlier call dereferences null.
        return rootView.findViewById(viewId);
    }

    /**
     * Can be set before or after the dialog is shown, because every callback checks the listener
     * at the time it fires.
     */
    public void setWishListListener(WishListListener listener) {
        this.listener = listener;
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
