/*
 * Shows a full-height side panel listing recommended live rooms for the current room in a
 * two-column grid, paged from the server. onCreate reads roomId and applies a full-screen dialog
 * style. onCreateView inflates the layout, binds the views, sets up the empty state and adapter,
 * and requests the first page. onStart docks the window to the top end edge at a fixed width. The
 * load-more footer requests further pages through the same method, and every successful response
 * advances the shared PageInfo. An empty first page swaps the grid for the empty layout.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.RecommendLiveAdapter;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CustomLoadMoreView;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class RecommendLiveDialogFragment extends DialogFragment {
    private View rootView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ImageView emptyIcon;
    private TextView emptyDesc;
    private RecommendLiveAdapter adapter;
    /**
     * Shared by the request builder and its callback; only a successful response calls nextPage(),
     * so a failed page is requested again on retry.
     */
    private PageInfo pageInfo;
    private int roomId;
    private LinearLayout emptyLayout;

    /**
     * roomId is the current room, sent as the "rid" of every page request. It is kept in the
     * arguments, so a panel re-created with its activity still has it.
     */
    public RecommendLiveDialogFragment(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * No-argument constructor the fragment framework uses when re-creating the panel; roomId then
     * comes from the restored arguments.
     */
    public RecommendLiveDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getInt("roomId");
        // setStyle has to be called before the dialog is created, and onCreate runs before
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_recommend_live, null);
        // Initialises ImmersionBar for this fragment before the views are bound; bindViews then
        // sets the title view as its title bar.
        ImmersionBar.with(this).init();
        bindViews(rootView);
        setupAdapter();
        placeholder();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The end and top gravity, with a fixed width and full height, places the panel as a strip
        // along the end edge, sliding in with RightAnimation.
        window.setGravity(Gravity.END | Gravity.TOP);
        window.setWindowAnimations(R.style.RightAnimation);
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.sw_dp_194), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.tv_dialog_recommend_live_title);
        recyclerView = rootView.findViewById(R.id.rv_dialog_recommend_live);
        emptyLayout = rootView.findViewById(R.id.ll_common_no_data);
        emptyIcon = rootView.findViewById(R.id.iv_common_no_data_icon);
        emptyDesc = rootView.findViewById(R.id.tv_common_no_data_desc);
        // Marks titleView as ImmersionBar's title bar so it is placed clear of the status bar.
        ImmersionBar.with(this).titleBar(titleView).init();
    }

    private void setupAdapter() {
        // The empty layout is prepared up front and stays hidden until a first page comes back
        // with no rooms.
        emptyIcon.setImageResource(R.drawable.no_recommend_live);
        emptyDesc.setText(getText(R.string.no_more_recommend).toString());
        emptyDesc.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray_text));
        pageInfo = new PageInfo();
        // The grid has two columns, so the rooms fill it two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendLiveAdapter(requireActivity());
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);
        setLoadMoreListener();
        // isPaging is false here, so ResponseCallback receives true and shows the loading dialog
        // for the first page only.
        requestRecommendList(false);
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
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadNextPage() {
        // Later pages pass true, so they load without the loading dialog and rely on the footer
        // view.
        requestRecommendList(true);
    }

    private void requestRecommendList(boolean isPaging) {
        DialogProvider cp = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.ROOM_RECOMMENDS_PATH)
                .params("access_token", accessToken).params("rid", "" + roomId)
                .params("page", String.valueOf(pageInfo.page)).params("limit", String.valueOf(pageInfo.pageSize));
        // showLoading is the inverse of isPaging: true for the first page and false for load-more.
        request.requestResult(new ResponseCallback<LiveRoomListBean>(cp, !isPaging, false) {
            @Override
            public void onSuccess(LiveRoomListBean data) {
                handleList(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Load-more is enabled again before the failure is reported, so the footer can
                // offer a retry.
                adapter.getLoadMoreModule().setEnableLoadMore(true);
                adapter.getLoadMoreModule().loadMoreFail(); // 请求失败调用
            }

            public void handleList(LiveRoomListBean data) {
                adapter.getLoadMoreModule().setEnableLoadMore(true);
                // Checked before nextPage() runs below, so this refers to the page that has just
                // arrived.
                if (pageInfo.isFirstPage()) {
                    if (data.getList().size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setNewInstance(data.getList());
                    }
                } else {
                    adapter.addData(data.getList());
                }
                // Also runs for an empty first page. For example, with a pageSize of 10, a page of
                // 4 rooms ends load-more, while a page of 10 leaves it open.
                if (data.getList().size() < pageInfo.pageSize) {
                    adapter.getLoadMoreModule().loadMoreEnd(); // 不足一页，没有更多数据
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete(); // 还有下一页
                }
                // Runs only on success, so the page number moves forward once for each page added.
                pageInfo.nextPage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void placeholder() {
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
