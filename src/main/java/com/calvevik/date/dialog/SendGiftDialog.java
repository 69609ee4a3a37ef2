/*
 * Shows a gift panel for a live room: a row of users who can receive gifts, a paged grid of gifts,
 * the coin balance, a profile link and a recharge link. When the dialog is built, initData picks a
 * default recipient from the given users according to the mode, the current user's role and sex
 * codes 1 and 2, then loads the first gift page. Later pages load as the grid scrolls. Tapping a
 * gift either sends it at once or opens SendFlowerDialog2, depending on the "send_flower_not_hint"
 * preference. The sendingGift flag, shared by the gift click, the confirmation callbacks and
 * sendGift, blocks a second send while one is pending. Both a successful send and error 600100
 * close the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.common.config.TrackConstants;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.SendGiftAdapter;
import com.calvevik.date.main.adapter.SendGiftUserinfoAdapter;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.LogHelper;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.CustomLoadMoreView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SendGiftDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String ownerUid;
    private List<UserDetailBean> users;
    private int roomId;
    /**
     * 0 runs the multi-user default choice and 1 takes the first user. Any other value leaves
     * selectedUid empty and selects no one.
     */
    private int mode;
    private boolean showAnchor;    // 是否展示主播
    private boolean hasMale;       // 是否含男性
    private boolean hasFemale;     // 是否含女性
    private boolean selfIsAnchor;  // 是否主播本人
    private boolean selfIsUser;    // 是否用户本人
    private int loginSex;          // 当前登陆者的性别信息
    private PageInfo pageInfo;
    /**
     * Set when a gift tap starts a send or opens the confirmation. Cleared by sendGift's
     * callbacks, the confirmation's callbacks and its dismiss listener. While it is true, gift
     * taps are ignored.
     */
    private boolean sendingGift;

    private SendGiftAdapter giftAdapter;
    private SendGiftUserinfoAdapter userInfoAdapter;
    private List<UserDetailBean> selectableUsers = new ArrayList<>();
    /**
     * The single recipient used for sending, for the self check and for the profile link. It
     * starts empty until initData or a user tap sets it.
     */
    private String selectedUid = "";        // 当前选中人的uid

    private TextView dataCardText;             // 资料卡
    private RecyclerView giftList;               // 礼物面板
    private TextView flowerText;               // 鲜花
    private TextView rechargeText;             // 充值
    private RecyclerView userInfoList;           // 选中用户列表

    public SendGiftDialog(Context context, String ownerUid, List<UserDetailBean> users, int roomId, int mode, boolean showAnchor) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_send_gift);
        this.context = context;
        this.users = users;
        this.roomId = roomId;
        this.mode = mode;
        this.ownerUid = ownerUid;
        this.showAnchor = showAnchor;

        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        dataCardText = findViewById(R.id.tv_send_gift_userinfo_data_card);
        giftList = findViewById(R.id.rv_send_gift_giftlist);
        flowerText = findViewById(R.id.tv_send_gift_flower);
        rechargeText = findViewById(R.id.tv_send_gift_recharge);
        userInfoList = findViewById(R.id.rv_send_gift_userinfo);
    }

    private void initData() {
        // Read once while building the dialog. It is only compared against codes 1 and 2 when the
        // default recipient is picked.
        loginSex = PreferenceStore.getInt("login_sex");

        pageInfo = new PageInfo();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        userInfoList.setLayoutManager(linearLayoutManager);
        userInfoAdapter = new SendGiftUserinfoAdapter(context, mode, showAnchor);
        userInfoList.setAdapter(userInfoAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        giftList.setLayoutManager(gridLayoutManager);
        giftAdapter = new SendGiftAdapter(context);
        giftAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        giftList.setAdapter(giftAdapter);

        // The loop records flags from every user and clears every select mark. These beans come
        // from the caller and are changed in place, so old marks from an earlier dialog do not
        // carry over.
        if (mode == 0) {        // 多人
            // 判断是否 是否包含主播、是否有男/女生、主播或用户本人
            for (int i = 0; i < users.size(); i++) {
                users.get(i).setSelect(false);
                selectableUsers.add(users.get(i));
                if (users.get(i).isAnchor() && TextUtils.equals(users.get(i).getId(), AppFacade.getAccountId())) {
                    selfIsAnchor = true;
                }
                if (!users.get(i).isAnchor() && TextUtils.equals(users.get(i).getId(), AppFacade.getAccountId())) {
                    selfIsUser = true;
                }
                if (!users.get(i).isAnchor() && users.get(i).getSex() == 2) {
                    hasFemale = true;
                }
                if (!users.get(i).isAnchor() && users.get(i).getSex() == 1) {
                    hasMale = true;
                }
            }

            // 非主播
            if (!selfIsAnchor) {
                // The current account is a listed non-anchor user. Example: loginSex 1 with users
                // [anchor A, sex-2 user F, sex-1 user M]. hasFemale is true, so the first
                // non-anchor with sex 2, F, becomes the recipient. With loginSex 2 the first
                // non-anchor with sex 1 is picked. When the other code is absent, or loginSex is
                // neither 1 nor 2, the first anchor is picked.
                if (selfIsUser) {    // 本人是用户
                    // 1.有异性的，默认异性
                    // 2.无异性的，默认主播
                    if (loginSex == 1 && hasFemale) {           // 当前是男生，就默认第一个女生
                        for (int i = 0; i < selectableUsers.size(); i++) {
                            if (!selectableUsers.get(i).isAnchor() && selectableUsers.get(i).getSex() == 2) {
                                selectedUid = selectableUsers.get(i).getId();
                                selectableUsers.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else if (loginSex == 2 && hasMale) {
                        for (int i = 0; i < selectableUsers.size(); i++) {
                            if (!selectableUsers.get(i).isAnchor() && selectableUsers.get(i).getSex() == 1) {
                                selectedUid = selectableUsers.get(i).getId();
                                selectableUsers.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < selectableUsers.size(); i++) {
                            if (selectableUsers.get(i).isAnchor()) {
                                selectedUid = selectableUsers.get(i).getId();
                                selectableUsers.get(i).setSelect(true);
                                break;
                            }
                        }
                    }
                } else {             // 本人是访客
                    // The current account is not in the list: the first non-anchor with sex 2 is
                    // picked if there is one, otherwise the first anchor.
                    if (hasFemale) {
                        for (int i = 0; i < selectableUsers.size(); i++) {
                            if (!selectableUsers.get(i).isAnchor() && selectableUsers.get(i).getSex() == 2) {
                                selectedUid = selectableUsers.get(i).getId();
                                selectableUsers.get(i).setSelect(true);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < selectableUsers.size(); i++) {
                            if (selectableUsers.get(i).isAnchor()) {
                                selectedUid = selectableUsers.get(i).getId();
                                selectableUsers.get(i).setSelect(true);
                                break;
                            }
                        }
                    }
                }
            } else {            // 主播是自己，只有另外用户可选择
                // The current account is the anchor. The checks order the choice as sex 2 first,
                // then sex 1, then the first list entry, which may be the anchor itself. A gift
                // tap on that entry then hits the self check.
                for (int i = 0; i < selectableUsers.size(); i++) {
                    if (hasFemale) {
                        if (!selectableUsers.get(i).isAnchor() && selectableUsers.get(i).getSex() == 2) {
                            selectedUid = selectableUsers.get(i).getId();
                            selectableUsers.get(i).setSelect(true);
                            break;
                        }
                    } else if (hasMale) {
                        if (!selectableUsers.get(i).isAnchor() && selectableUsers.get(i).getSex() == 1) {
                            selectedUid = selectableUsers.get(i).getId();
                            selectableUsers.get(i).setSelect(true);
                            break;
                        }
                    } else {
                        // In this branch there is no break, so every pass sets index 0 again; the
                        // result is the same as setting it once. An empty list never enters the
                        // loop and leaves the uid empty.
                        selectedUid = selectableUsers.get(0).getId();
                        selectableUsers.get(0).setSelect(true);
                    }
                }
            }
        } else if (mode == 1) {                 // 单人
            // Mode 1 needs a non-empty list, or get(0) throws. The first user becomes the
            // recipient but is not marked as selected in the row.
            selectableUsers.addAll(users);
            selectedUid = selectableUsers.get(0).getId();
            selectableUsers.get(0).setSelect(false);
        }
        // Hands the built list to the user row, so row positions match selectableUsers indices,
        // which the user click listener relies on.
        userInfoAdapter.setNewInstance(selectableUsers);

        initLoadMore();
        // Only the first page asks for a loading dialog; pages loaded by scrolling pass false.
        loadGifts(true);
    }

    private void bindListeners() {
        dataCardText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        giftAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (sendingGift) {          // 防止连续点击多次
                    return;
                }

                GiftBean.ListBean item = (GiftBean.ListBean) adapter.getData().get(position);
                // The self check runs before the flag is set, so a rejected tap does not lock out
                // later taps.
                if (TextUtils.equals(selectedUid, AppFacade.getAccountId())) {
                    ToastUtils.show((Object) context.getText(R.string.cannot_send_to_myself).toString());
                    return;
                }
                // When the confirmation was turned off earlier, the gift is sent straight to the
                // current recipient without any cost prompt.
                if (PreferenceStore.getBoolean2("send_flower_not_hint", false)) {
                    sendingGift = true;
                    sendGift(item.getId());
                } else {
                    // not_hint is false 弹出 "鲜花"
                    sendingGift = true;
                    // sendType 1 makes the confirmation send through the room path with rid, the
                    // same endpoint sendGift uses.
                    SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(context, selectedUid, roomId, item.getId(), item.getCoin(), 1);
                    // Both outcomes the confirmation reports, a successful send or error 600100,
                    // also close this panel.
                    sendFlowerDialog.setCallback(new AnimationCallback() {
                        @Override
                        public void onStart() {
                            sendingGift = false;
                            SendGiftDialog.this.dismiss();
                        }

                        @Override
                        public void onStop() {
                            sendingGift = false;
                            SendGiftDialog.this.dismiss();
                        }
                    });
                    // Clears the flag however the confirmation closes, including cancel. After
                    // other send errors the confirmation stays open, so gift taps here stay
                    // blocked until it is closed.
                    sendFlowerDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            sendingGift = false;
                        }
                    });
                    sendFlowerDialog.show();
                }
            }
        });

        userInfoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the row that is already selected does nothing, which avoids needless row
                // refreshes.
                if (userInfoAdapter.getData().get(position).isSelect()) {
                    return;
                }
                for (int i = 0; i < userInfoAdapter.getData().size(); i++) {    // 默认选中当前点击的那一个
                    if (i == position) {
                        // Reads the uid from selectableUsers by the adapter position, relying on
                        // the two lists sharing the same order.
                        selectedUid = selectableUsers.get(i).getId();
                        userInfoAdapter.getData().get(i).setSelect(true);
                        // Each bean is set back at its own position so its row redraws with the
                        // new select state. Every row in the list is refreshed this way.
                        userInfoAdapter.setData(i, userInfoAdapter.getData().get(i));
                    } else {
                        userInfoAdapter.getData().get(i).setSelect(false);
                        userInfoAdapter.setData(i, userInfoAdapter.getData().get(i));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_gift_userinfo_data_card:        // 资料卡
                // Opens the profile of the current recipient, which may still be empty in modes
                // other than 0 and 1.
                UserDetailActivity.startFromLive(context, selectedUid, true);
                break;
            case R.id.tv_send_gift_recharge:                  // 充值
                LogHelper.log(TrackConstants.GIFT_RECHARGE_EVENT, TrackConstants.GIFT_RECHARGE_LABEL);

                MsgEvent msgEvent = new MsgEvent();
                // Posts the same event type that sendGift posts on error 600100, then closes the
                // panel.
                msgEvent.setType(16);
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void initLoadMore() {
        giftAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        giftAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Keeps a short first page from starting another load on its own; further pages load only
        // through scrolling.
        giftAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadNextPage() {
        loadGifts(false);
    }

    private void loadGifts(boolean showLoad) {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest giftListRequest = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomGiftListPath);
        giftListRequest.addParam("access_token", accessToken);
        // The page number comes from pageInfo, which moves forward only after a successful
        // response, so a failed page is asked for again on the next load.
        giftListRequest.addParam("page", pageInfo.page + "");
        giftListRequest.addParam("limit", pageInfo.pageSize + "");

        giftListRequest.execute(new ResponseCallback<GiftBean>(dialogProvider, showLoad, false) {
            @Override
            public void onSuccess(GiftBean liveData) {
                handleSuccess(liveData);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Marks the load as failed in the footer and leaves the page counter unchanged.
                giftAdapter.getLoadMoreModule().loadMoreFail();
            }

            public void handleSuccess(GiftBean data) {
                // The coin balance is rewritten from every page that arrives, not only the first.
                flowerText.setText(data.getUser().getCoin() + context.getText(R.string.duo).toString());

                if (pageInfo.isFirstPage()) {
                    // An empty first page keeps the adapter's current data instead of replacing it
                    // with nothing.
                    if (data.getList().size() > 0) {
                        giftAdapter.setNewInstance(data.getList());
                    }
                } else {
                    giftAdapter.addData(data.getList());
                }

                // A short page ends paging. With a pageSize of 10, a reply of 7 gifts calls
                // loadMoreEnd, while a reply of exactly 10 calls loadMoreComplete, so the next
                // page will be requested.
                if (data.getList().size() < pageInfo.pageSize) {
                    giftAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    giftAdapter.getLoadMoreModule().loadMoreComplete();
                }
                pageInfo.nextPage();
            }
        });
    }

    private void sendGift(int giftId) {
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };

        String accessToken = PreferenceStore.getString2("access_token");
        // A direct send always uses the room path with rid, whatever the mode.
        LiveDataRequest request = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath);
        request.addParam("access_token", accessToken);         // token
        request.addParam("id", giftId + "");                 // 礼物的id
        request.addParam("uid", selectedUid);                 // 用户id
        request.addParam("rid", roomId + "");                 // 直播间房间的id

        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean liveData) {
                handleSuccess(liveData);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Every error clears the flag so another gift can be tapped. Only 600100 also
                // posts the recharge event and closes the panel.
                sendingGift = false;
                if (e.getCode() == 600100) {        // 送出鲜花，余额不足，打开直播间的充值页面
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(16);
                    EventBus.getDefault().post(msgEvent);
                    dismiss();
                }
            }

            public void handleSuccess(CommonBean data) {
                // The flag is cleared before the user data is refreshed and the panel closes.
                sendingGift = false;
                UserSession.getInstance().refreshUser(false);             // 更新用户数据
                dismiss();
            }
        });
    }
}
