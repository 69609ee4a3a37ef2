/*
 * Shows a paged list of a live room's online users. It loads the first page on construction and
 * further pages as the list scrolls to its end. Each successful response fills the list, appends
 * to it, or shows the empty view, and pageInfo advances after every successful page. The first
 * non-empty page also shows the total count and posts it on the default EventBus as a MsgEvent of
 * type 49. Tapping a user opens their detail screen, except for shadow users when hidden users may
 * not be seen.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.main.adapter.AudienceOnlineUserAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 直播间在线用户列表
 */
public class OnlineUserDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private ImageView closeButton;
    private TextView peopleCountView;
    private RecyclerView listView;
    private FrameLayout emptyView;
    private AudienceOnlineUserAdapter adapter;
    private String roomId;
    private int userId;
    private PageInfo pageInfo;
    private String canSeeHidden;

    public OnlineUserDialog(Context context, String roomId, int userId) {
        // The short constructor passes "0", so shadow users cannot be opened unless a caller uses
        // the other constructor with "1".
        this(context, roomId, userId, "0");
    }

    public OnlineUserDialog(Context context, String roomId, int userId, String canSeeHidden) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_live_room_online_user);
        this.context = context;
        this.roomId = roomId;
        this.userId = userId;
        this.canSeeHidden = canSeeHidden;
        bindViews();
        initList();
        bindListeners();
    }

    private void bindViews() {
        closeButton = findViewById(R.id.iv_live_room_online_user_close);
        peopleCountView = findViewById(R.id.tv_live_room_online_user_number_of_people);
        listView = findViewById(R.id.rv_live_room_online_user);
        emptyView = findViewById(R.id.fl_no_member);
    }

    private void initList() {
        pageInfo = new PageInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        listView.setLayoutManager(linearLayoutManager);
        adapter = new AudienceOnlineUserAdapter(context);
        listView.setAdapter(adapter);
        // pageInfo and the load-more module must exist before loadOnlineUsers runs, because it
        // reads the page number and its response calls into the module.
        setupLoadMore();
        loadOnlineUsers();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The double-click guard drops the second of two quick taps, so one tap opens one
                // detail screen.
                if (AppUtils.isFastDoubleClick()) return;
                RecentActiveUserBean.ListBean bean = (RecentActiveUserBean.ListBean) adapter.getData().get(position);
                // Only the exact string "1" grants access to shadow users. Any other value,
                // including null, blocks the tap.
                if (bean.getIsShadow() == 1 && !"1".equals(canSeeHidden)) {
                    return;
                }
                UserDetailActivity.startFromLive(context, bean.getUser_id(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close button is given this listener, so every click that arrives here closes
        // the dialog.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                OnlineUserDialog.this.onLoadMore();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // With not-full-page loading disabled, a first page that does not fill the screen does not
        // trigger more loads by itself.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onLoadMore() {
        loadOnlineUsers();
    }

    private void loadOnlineUsers() {
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(context);
            }
        };
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                .addParam("access_token", accessToken)
                .addParam("room_id", roomId)
                .addParam("rid", "" + userId)
                .addParam("sex", "0")
                .addParam("order", "0")
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.livePageSize)
                .addParam("with_filter", "0")
                .execute(new ResponseCallback<RecentActiveUserBean>(provider, false, false) {

                    @Override
                    public void onSuccess(RecentActiveUserBean data) {
                        handleOnlineUsers(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // A failed first page leaves the list as it was. A failed later page marks
                        // load-more as failed.
                        if (!pageInfo.isFirstPage()) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    public void handleOnlineUsers(RecentActiveUserBean data) {
                        if (pageInfo.isFirstPage()) {
                            if (data.getList().size() > 0) {
                                adapter.setNewInstance(data.getList());
                                peopleCountView.setVisibility(View.VISIBLE);
                                // The text is the response total followed by the people string.
                                // For example, a total of 23 gives "23" plus that string.
                                peopleCountView.setText(data.getTotal() + context.getText(R.string.people).toString());
                                MsgEvent msgEvent = new MsgEvent();
                                msgEvent.setType(49);
                                msgEvent.setAmount(data.getTotal());
                                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                            } else {
                                // An empty first page hides the list and shows the empty view.
                                // Load-more is still ended below, since 0 is less than the page
                                // size.
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.addData(data.getList());
                        }
                        // A page shorter than livePageSize is taken as the last one. For example,
                        // with a size of 20, a page of 20 allows another load and a page of 7 ends
                        // loading. A full final page leads to one more request, which returns
                        // fewer items.
                        if (data.getList().size() < pageInfo.livePageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                        // nextPage runs after every successful response, including the last, so
                        // pageInfo always points one past the page just shown.
                        pageInfo.nextPage();
                    }
                });
    }
}
