/*
 * Shows a bottom gift panel for one fixed recipient, with a paged gift grid, the coin balance and
 * a recharge link. The constructor sets up the window first, then the views, then the first page
 * load and the listeners. Tapping a gift sends it at once when the "send_flower_not_hint"
 * preference is set; otherwise it opens SendFlowerDialog2, whose callback closes this panel. Pages
 * load by scrolling through the adapter's load-more module. A successful send, error 600100 and
 * the recharge link all close the panel.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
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
import com.calvevik.date.main.adapter.SendPersonalLiveGiftAdapter;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.CustomLoadMoreView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;

public class SendPersonalLiveGiftDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Fixed when the dialog is built; every send from this panel goes to this uid, and no other
     * recipient can be chosen.
     */
    private String uid;                     // 自己 或 被送礼用户 的id
    private int roomId;
    private PageInfo pageInfo;

    private SendPersonalLiveGiftAdapter giftAdapter;

    private RecyclerView giftList;               // 礼物面板
    private TextView flowerText;               // 鲜花
    private TextView rechargeText;             // 充值


    public SendPersonalLiveGiftDialog(Context context, String uid, int roomId) {
        super(context, R.style.dialog);
        this.context = context;
        this.uid = uid;
        this.roomId = roomId;

        initWindow();
        initViews();
        initData();
        bindListeners();
    }
    /**
     * Must run before initViews: the layout is set on the window here, and the lookups in
     * initViews search that layout.
     */
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_send_personal_live_gift);
            WindowManager.LayoutParams params = window.getAttributes();
            // Removes the background dim and pins the panel to the bottom at full screen width.
            params.dimAmount = 0F;
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    private void initViews() {
        giftList = findViewById(R.id.rv_send_gift_giftlist);
        flowerText = findViewById(R.id.tv_send_gift_flower);
        rechargeText = findViewById(R.id.tv_send_gift_recharge);
    }

    private void initData() {
        pageInfo = new PageInfo();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        giftList.setLayoutManager(gridLayoutManager);
        giftAdapter = new SendPersonalLiveGiftAdapter(context);
        giftAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        giftList.setAdapter(giftAdapter);

        initLoadMore();
        // The first page loads without a loading dialog, unlike the multi-user gift panel.
        loadGifts(false);
    }

    private void bindListeners() {
        rechargeText.setOnClickListener(this);
        giftAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GiftBean.ListBean item = (GiftBean.ListBean) adapter.getData().get(position);
                // Because uid never changes, a panel opened for the current account shows this
                // notice on every gift tap.
                if (TextUtils.equals(uid, AppFacade.getAccountId())) {
                    ToastUtils.show((Object) context.getText(R.string.cannot_send_to_myself).toString());
                    return;
                }
                // When the confirmation was turned off earlier, the tap goes straight to sendGift.
                if (PreferenceStore.getBoolean2("send_flower_not_hint", false)) {
                    sendGift(item.getId());
                } else {
                    // sendType 1 makes the confirmation use the room path with rid, the same
                    // endpoint sendGift calls.
                    SendFlowerDialog2 sendFlowerDialog = new SendFlowerDialog2(context, uid, roomId, item.getId(), item.getCoin(), 1);
                    // Either outcome the confirmation reports, a success or error 600100, closes
                    // this panel as well.
                    sendFlowerDialog.setCallback(new AnimationCallback() {
                        @Override
                        public void onStart() {
                            dismiss();
                        }

                        @Override
                        public void onStop() {
                            dismiss();
                        }
                    });
                    sendFlowerDialog.show();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_gift_recharge:                  // 充值
                // Posts event type 16, the same type sendGift posts on error 600100, and closes
                // the panel.
                MsgEvent msgEvent = new MsgEvent();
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
        // Keeps a short first page from starting another load on its own; only scrolling loads
        // more.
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
                // The page counter is not advanced, so the next load asks for the same page again.
                giftAdapter.getLoadMoreModule().loadMoreFail();
            }

            public void handleSuccess(GiftBean data) {
                // The balance text is updated from each page that arrives.
                flowerText.setText(data.getUser().getCoin() + context.getText(R.string.duo).toString());

                if (pageInfo.isFirstPage()) {
                    // An empty first page leaves the adapter's current data as it is.
                    if (data.getList().size() > 0) {
                        giftAdapter.setNewInstance(data.getList());
                    }
                } else {
                    giftAdapter.addData(data.getList());
                }

                // With a pageSize of 10, a reply of 7 gifts ends paging, while 10 gifts keep it
                // open for the next page.
                if (data.getList().size() < pageInfo.pageSize) {
                    giftAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    giftAdapter.getLoadMoreModule().loadMoreComplete();
                }
                // Moves to the next page only after a success, whatever the page size.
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
        // Sends straight to the fixed uid in this room, with no confirmation.
        LiveDataRequest request = HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomSendGiftPath);
        request.addParam("access_token", accessToken);         // token
        request.addParam("id", giftId + "");                 // 礼物的id
        request.addParam("uid", uid);                 // 用户id
        request.addParam("rid", roomId + "");                 // 直播间房间的id

        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean liveData) {
                handleSuccess(liveData);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Only 600100 posts the recharge event and closes the panel; after other errors
                // the panel stays open.
                if (e.getCode() == 600100) {        // 送出鲜花，余额不足，打开直播间的充值页面
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(16);
                    EventBus.getDefault().post(msgEvent);
                    dismiss();
                }
            }

            public void handleSuccess(CommonBean data) {
                // Refreshes the user data so the new balance is picked up, then closes the panel.
                UserSession.getInstance().refreshUser(false);             // 更新用户数据
                dismiss();
            }
        });
    }

}
