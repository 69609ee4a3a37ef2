/*
 * Shows a paged list of the users online in one live chat room. initData reads roomId, rid and
 * isSuper from the arguments, sets up the adapter and its load-more module, and requests the first
 * page. Load-more reuses the same request, and pageInfo decides whether a response replaces the
 * list or is appended to it. pageInfo advances only after a successful response. The first page
 * posts the total count as event type 49, and tapping a row opens user detail unless the user is
 * hidden from this viewer.
 */
package com.calvevik.date.main.live.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.AudienceOnlineUserAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.VerticalRecyclerView;

import java.util.Collection;

import org.greenrobot.eventbus.EventBus;

public class LiveOnLineUserFragment extends BaseLazyFragment {

    private VerticalRecyclerView recyclerView;
    /**
     * Holds the page number and page size shared by every request; nextPage runs only on success,
     * so a failed page is requested again with the same number.
     */
    private PageInfo pageInfo;
    private AudienceOnlineUserAdapter audienceAdapter;
    private String roomId;
    private String rid;
    /**
     * Only the string "1" lets the viewer open users marked as shadow.
     */
    private String isSuper;
    private FrameLayout noMemberLayout;

    /**
     * The argument keys must match the ones initData reads.
     */
    public static LiveOnLineUserFragment newInstance(String roomId, String rid, String isSuper) {
        LiveOnLineUserFragment fragment = new LiveOnLineUserFragment();
        Bundle args = new Bundle();
        args.putString("roomId", roomId);
        args.putString("rid", rid);
        args.putString("isSuper", isSuper);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_online_layout;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findView(R.id.rv_live_room_online_user);

        noMemberLayout = findView(R.id.fl_no_member);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        roomId = bundle.getString("roomId");
        rid = bundle.getString("rid");
        isSuper = bundle.getString("isSuper");

        pageInfo = new PageInfo();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        audienceAdapter = new AudienceOnlineUserAdapter(requireContext());
        recyclerView.setAdapter(audienceAdapter);

        initListeners();

        requestOnlineUsers();
    }

    private void initListeners() {
        // Load-more calls the same request as the first load; the page number has already been
        // advanced by the previous success.
        audienceAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        audienceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (AppUtils.isFastDoubleClick()) return;
                RecentActiveUserBean.ListBean item = (RecentActiveUserBean.ListBean) adapter.getData().get(position);
                // A shadow user opens only when isSuper is exactly "1"; null or any other value
                // blocks it.
                if (item.getIsShadow() == 1 && !"1".equals(isSuper)) return;//隐身用户
                UserDetailActivity.startFromLive(requireContext(), item.getUser_id(), true);
            }
        });

        // Loading triggers automatically at the end of the list, but not when the first page does
        // not fill the screen.
        audienceAdapter.getLoadMoreModule().setAutoLoadMore(true);
        audienceAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMore() {
        requestOnlineUsers();
    }

    private void requestOnlineUsers() {
        // A new provider is built for each request, so each call creates its own LoadingDialog
        // from the current context.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };

        String access_token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.roomChatRoomUserPath)
                .params("access_token", access_token)
                .params("room_id", roomId)
                .params("rid", rid + "")
                .params("sex", "0")
                .params("order", "0")
                .params("page", pageInfo.page + "")
                .params("limit", pageInfo.livePageSize + "")
                .params("with_filter", "0");

        request.execute(new ResponseCallback<RecentActiveUserBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RecentActiveUserBean baseEntity) {
                RecentActiveUserBean resp = (RecentActiveUserBean) baseEntity;
                handleUserList(resp);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // A failed first page leaves the views as they are; only later pages mark
                // load-more as failed.
                if (!pageInfo.isFirstPage()) {
                    audienceAdapter.getLoadMoreModule().loadMoreFail();
                }
            }

            public void handleUserList(RecentActiveUserBean resp) {

                if (pageInfo.isFirstPage()) {
                    // The count event 49 is posted only for a non-empty first page; an empty one
                    // swaps the list for the no-member layout.
                    if (resp.getList().size() > 0) {
                        audienceAdapter.setNewInstance(resp.getList());
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(49);
                        msgEvent.setAmount(resp.getTotal());
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        noMemberLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Later pages are appended after the existing rows.
                    audienceAdapter.addData((Collection) resp.getList());
                }
                // A short page ends paging. With a limit of 20, for example, 20 rows call
                // loadMoreComplete and keep paging open, while 7 rows call loadMoreEnd.
                if (resp.getList().size() < pageInfo.livePageSize) {
                    audienceAdapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    audienceAdapter.getLoadMoreModule().loadMoreComplete();
                }

                pageInfo.nextPage();
            }
        });
    }
}
