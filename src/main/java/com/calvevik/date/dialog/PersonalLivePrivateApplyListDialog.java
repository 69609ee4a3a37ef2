/*
 * Shows a bottom sheet listing private-apply entries for one room, loaded page by page from the
 * server. onViewCreated binds the views and builds the adapter with its load-more module. It then
 * requests the first page with a loading dialog, and the load-more module asks for each later page
 * when the list is scrolled to its end. Every successful response fills or extends the list,
 * advances the shared PageInfo and writes the reported total into the title. Tapping an item child
 * posts a MsgEvent of type 48 carrying that entry's id, sex and unique id, then closes the sheet.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.PrivateApplyListAdapter;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.bean.PrivateApplyBean;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;

public class PersonalLivePrivateApplyListDialog extends DialogFragment {
    private FrameLayout emptyView;
    private RecyclerView listView;
    private TextView titleView;

    private PrivateApplyListAdapter adapter;
    /**
     * Shared by the request builder and its callback: page and pageSize go into every request, and
     * the page advances only after a successful response, so a failed load asks for the same page
     * again.
     */
    private PageInfo pageInfo;
    private int roomId;

    /**
     * roomId is sent as the "rid" parameter of every page request. It is kept in the arguments, so
     * a dialog re-created with its activity still has it.
     */
    public PersonalLivePrivateApplyListDialog(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * No-argument constructor the fragment framework uses when it re-creates the dialog; roomId
     * then comes from the restored arguments.
     */
    public PersonalLivePrivateApplyListDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in the constructor so a re-created instance picks up the value
        // from its restored arguments.
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content view is set, which
        // happens only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout params are ignored and the sheet's size
        // comes only from setDialogWindow.
        View view = inflater.inflate(R.layout.dialog_personal_live_private_apply_list, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: initList uses the bound list and title views, and setItemClickListener
        // needs the adapter that initList creates.
        bindViews(view);
        initList();
        setItemClickListener();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists and is attached by onStart, so the bottom placement, size and
        // animation are applied here on every start.
        setDialogWindow();
    }

    private void setDialogWindow() {
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Spans the full screen width at a fixed height from the dimension resource, anchored to
        // the bottom edge by the gravity above.
        params.width = getResources().getDisplayMetrics().widthPixels;
        params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_243);
        window.setAttributes(params);
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_private_apply_list_title);
        listView = view.findViewById(R.id.rv_private_apply_list);
        emptyView = view.findViewById(R.id.fl_no_member);
    }

    private void initList() {
        pageInfo = new PageInfo();
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        listView.setLayoutManager(layoutManager);
        adapter = new PrivateApplyListAdapter(requireContext());
        listView.setAdapter(adapter);
        setLoadMoreListener();
        // Shows the title with an empty count until the first page reports its total.
        titleView.setText(getString(R.string.personal_live_private_apply_list_dialog_title, ""));
        // Only this first request shows the loading dialog; load-more requests pass false and load
        // silently.
        requestApplyList(true);
    }

    private void setItemClickListener() {
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The position indexes the adapter's current data, which holds every page loaded
                // so far in order.
                PrivateApplyBean.ListBean item = (PrivateApplyBean.ListBean) baseQuickAdapter.getData().get(i);
                MsgEvent msg = new MsgEvent();
                msg.setType(48);
                msg.setAid(item.getId());
                msg.setSex(item.getSex());
                msg.setUniqueId(item.getUnique_id());
                EventBus.getDefault().post(msg);
                dismiss();
            }
        });
    }

    private void setLoadMoreListener() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(
                new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // 进入这个回调的时候，表示要加载更多
                        loadNextPage();
                    }
                });
        // Loads the next page automatically when the end is reached, but not when the first page
        // is too short to fill the list.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadNextPage() {
        requestApplyList(false);
    }

    private void requestApplyList(boolean showLoading) {
        // Handed to ResponseCallback, which asks it for a fresh LoadingDialog when showLoading is
        // true.
        DialogProvider cp = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireContext());
            }
        };
        String accessToken = PreferenceStore.getString("access_token");
        // Page and limit are read from pageInfo at call time, so each request asks for whichever
        // page the last successful response moved to.
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.ROOM_PRIVATE_WHEAT_LIST_PATH)
                .params("access_token", accessToken).params("rid", "" + roomId)
                .params("page", String.valueOf(pageInfo.page)).params("limit", String.valueOf(pageInfo.pageSize));
        request.requestResult(new ResponseCallback<PrivateApplyBean>(cp, showLoading, false) {
            @Override
            public void onSuccess(PrivateApplyBean data) {
                handleResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // pageInfo is left unchanged here, so a retry from the footer requests the same
                // page again.
                adapter.getLoadMoreModule().loadMoreFail(); // 请求失败调用
            }

            public void handleResult(PrivateApplyBean data) {
                // Checked before nextPage() runs below, so this refers to the page that has just
                // arrived.
                if (pageInfo.isFirstPage()) {
                    if (data.getList().size() > 0) {
                        adapter.setNewInstance(data.getList());
                    } else {
                        // An empty first page hides the list, shows the empty view and posts a
                        // type 90 MsgEvent instead of filling the adapter.
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        MsgEvent msg = new MsgEvent();
                        msg.setType(90);
                        EventBus.getDefault().post(msg);
                    }
                } else {
                    adapter.addData(data.getList());
                }
                // Also runs for an empty first page. For example, with a pageSize of 20, a
                // response of 20 items keeps load-more open, while 7 or 0 items ends it.
                if (data.getList().size() < pageInfo.pageSize) {
                    adapter.getLoadMoreModule().loadMoreEnd(); // 不足一页，没有更多数据
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete(); // 还有下一页
                }
                pageInfo.nextPage();
                // A sheet closed while the page was on its way has no context for its title.
                if (!isAdded()) {
                    return;
                }
                titleView.setText(getString(R.string.personal_live_private_apply_list_dialog_title, data.getTotal() + ""));
            }
        });
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each tracking override calls super first and then reports the lifecycle change to
        // FragmentTrackHelper for analytics.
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
