/*
 * Dialog listing recommended live rooms, fetched with the current roomId, with pull-to-refresh and
 * tap-to-enter. The constructor binds views, sets up the list and sends the first request, then
 * wires listeners. loadLiveRooms calls the recommendations endpoint, and handleRoomList fills both
 * liveRooms and the adapter, then advances pageInfo. Tapping a row asks the server about entering
 * that room. On success it posts a MsgEvent on the EventBus and opens the room through
 * ActivityNavigator.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.PersonalMoreLiveAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoreLiveDialog extends Dialog {
    private FragmentActivity activity;
    private Fragment fragment;
    private CustomSmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PersonalMoreLiveAdapter adapter;
    private PageInfo pageInfo;
    private List<LiveRoomListBean.ListBean> liveRooms = new ArrayList<>();
    private RelativeLayout hideLayout;
    private DialogProvider callback;
    private LinearLayout emptyView;
    private int roomId;


    public MoreLiveDialog(Context context, Fragment fragment, DialogProvider callback, int roomId) {
        super(context);
        setContentView(R.layout.dialog_personal_more_live_layout);
        // The context must be a FragmentActivity, or this cast throws ClassCastException. The
        // adapter is built from it.
        activity = (FragmentActivity) context;
        this.roomId = roomId;
        this.fragment = fragment;
        this.callback = callback;
        bindViews();
        initRecycler();
        setListeners();
    }

    private void bindViews() {
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycle_more_live);
        emptyView = findViewById(R.id.ll_personal_more_live_empty);
        hideLayout = findViewById(R.id.rl_hide_more_live);
    }

    private void initRecycler() {
        // Load-more is off, so after the first request only pull-to-refresh sends another.
        refreshLayout.setCustomEnableLoadMore(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        adapter = new PersonalMoreLiveAdapter(activity);
        recyclerView.setAdapter(adapter);
        pageInfo = new PageInfo();
        pageInfo.reset();
        // The first request is sent during construction, with pageInfo freshly reset so its
        // response counts as the first page.
        loadLiveRooms();
    }

    private void loadLiveRooms() {
        String token = PreferenceStore.getString2("access_token");
        // Each request asks for page 1 with limit 20 and type 3, passing the room id as rid and
        // the stored access token.
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1RecommendsAltPath)
                .addParam("access_token", token)
                .addParam("page", "1")
                .addParam("limit", "20")
                .addParam("type", "3")
                .addParam("rid", String.valueOf(roomId));

        request.execute(new HttpCallback2<LiveRoomListBean>() {
            @Override
            public void onSuccess(LiveRoomListBean data) {
                handleRoomList((LiveRoomListBean) data);
            }

            @Override
            public void onError(ApiException e) {
                // On failure only the refresh indicator stops, marked unsuccessful. The list and
                // empty view stay as they were.
                refreshLayout.finishRefresh(false);
            }

        });
    }

    protected void handleRoomList(LiveRoomListBean data) {
        refreshLayout.finishRefresh();
        // liveRooms is cleared on the first page and extended otherwise. onItemClick looks up
        // positions in it, so its order must match the adapter's rows.
        if (data.getList().size() > 0) {
            if (pageInfo.isFirstPage()) {
                liveRooms.clear();
            }
            liveRooms.addAll(data.getList());
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // On the first page, a non-empty response replaces the adapter's data and hides the empty
        // view, and an empty one shows it.
        if (pageInfo.isFirstPage()) {
            if (data.getList().size() > 0) {
                adapter.setNewInstance(data.getList());
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            adapter.addData(data.getList());
        }


        // A page shorter than pageInfo.livePageSize ends loading, and a full page marks load-more
        // complete. For example, 12 rows against a page size of 20 ends loading.
        if (data.getList().size() < pageInfo.livePageSize) {
            adapter.getLoadMoreModule().loadMoreEnd();

        } else {
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // The page counter advances after every successful response, so refreshData must reset it
        // for the next response to count as a first page.
        pageInfo.nextPage();
    }


    private void setListeners() {
        adapter.setOnItemClickListener(this::onItemClick);
        refreshLayout.setCustomRefreshListener(this::refreshData);

        hideLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                MoreLiveDialog.this.dismiss();
            }
        });
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A row opens only when TimeUtils.isClickAllowed returns true. The room id comes from
        // liveRooms at the tapped position.
        if (TimeUtils.isClickAllowed()) {
            enterLiveRoom(String.valueOf(liveRooms.get(position).getId()));
        }
    }

    private void refreshData() {
        pageInfo.reset();
        loadLiveRooms();
    }

    private void enterLiveRoom(String rid) {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.isEnterLivePath)
                .addParam("access_token", token)
                .addParam("rid", rid);
        request.execute(new HttpCallback2<IsEnterLiveBean>() {
            @Override
            public void onSuccess(IsEnterLiveBean data) {
                handleEnterLive((IsEnterLiveBean) data);
            }

            @Override
            public void onError(ApiException e) {
                // A failed entry check only shows the exception message as a toast. The dialog
                // stays open.
                ToastUtils.show((Object) e.getMessage());
            }

            public void handleEnterLive(IsEnterLiveBean MData) {
                // The response is wrapped in a CommRespData marked successful, the form that
                // ActivityNavigator.startLiveRoom takes.
                CommRespData<IsEnterLiveBean> commRespData = new CommRespData<>();
                commRespData.success = true;
                commRespData.mData = MData;

                MsgEvent event = new MsgEvent();
                // The event, with type 80 and the chat room id from NimChatRoomManager, is posted
                // before the new live room is started.
                event.setType(80);
                event.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                EventBus.getDefault().post(event);

                ActivityNavigator.startLiveRoom(MoreLiveDialog.this.getContext(),
                        commRespData,
                        MData.getInfo().getType(),
                        false,
                        0,
                        false);
            }
        });
    }
}
