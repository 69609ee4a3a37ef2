/*
 * Shows a two-column grid of personal live rooms for one classification, read from the
 * "key_live_classification" argument with 1 as the default. requestLiveList sends the
 * classification as the "order" parameter, and handleLiveList fills or appends to the grid,
 * switches the empty view and advances pageInfo. The loading flag stops requests from overlapping.
 * For classification 2, an empty first page, or removing the last row, loads a three-column
 * recommend grid through requestRecommendList. Taps on either grid ask for two permissions and,
 * once both are granted, call enterRoom. EventBus messages of type 45 remove the room whose id
 * equals the event's rid.
 */
package com.calvevik.date.main.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.adapter.PersonalLiveAdapter;
import com.calvevik.date.main.adapter.RecommendPersonalLiveAdapter;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CustomLoadMoreView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人直播间分类列表（根据进来的是关注，同城，跳转不同样式）
 */
@Deprecated
public class PersonalLiveClassificationFragment extends BaseFragment {
    /**
     * These flags collect grants from one requestEach stream, one flag per permission; both are
     * cleared when both are true, so each tap needs both grants again.
     */
    private boolean storagePermissionGranted;//是否已申请权限
    private boolean phonePermissionGranted;
    private RecyclerView liveList;
    private NestedScrollView noLiveScrollView;
    private TextView noLiveHint;
    private TextView recommendTitle;
    private RecyclerView recommendList;

    private PersonalLiveAdapter liveAdapter;
    private RecommendPersonalLiveAdapter recommendAdapter;
    private PageInfo pageInfo;
    /**
     * Value 2 and value 3 each change the empty-view hint text, and only value 2 turns on the
     * recommend grid. The value is also sent as the list request's "order".
     */
    private int liveClassification = 1;
    /**
     * True while a list request is in flight; set in requestLiveList and cleared in both
     * callbacks.
     */
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal_live_classification;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        liveList = view.findViewById(R.id.rv_personal_live_classification);
        noLiveScrollView = view.findViewById(R.id.nsl_no_personal_live);
        noLiveHint = view.findViewById(R.id.tv_no_personal_live_hint);
        recommendTitle = view.findViewById(R.id.tv_no_personal_live_for_you_recommend);
        recommendList = view.findViewById(R.id.rv_no_personal_live_for_you_recommend);
    }

    @Override
    protected void initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Without arguments the default classification 1 and the layout's hint text stay in place.
        Bundle bundle = getArguments();
        if (bundle != null) {
            liveClassification = bundle.getInt("key_live_classification", 1);
            if (liveClassification == 2) {
                noLiveHint.setText(getText(R.string.no_live_attention_flag).toString());
            } else if (liveClassification == 3) {
                noLiveHint.setText(getText(R.string.no_live_same_city_flag).toString());
            }
        }
        pageInfo = new PageInfo();
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        liveList.setLayoutManager(manager);
        // Classification 1 is the list that shows the hour-rank badges.
        liveAdapter = new PersonalLiveAdapter(getActivity(), liveClassification);
        // The load-more footer is drawn by CustomLoadMoreView.
        liveAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        liveList.setAdapter(liveAdapter);
        // The recommend grid uses three columns against two for the main grid.
        GridLayoutManager manager1 = new GridLayoutManager(getActivity(), 3);
        recommendList.setLayoutManager(manager1);
        recommendAdapter = new RecommendPersonalLiveAdapter(getActivity());
        recommendList.setAdapter(recommendAdapter);
        // Sets up load-more on the main adapter before the first request goes out.
        initDialog();
        //列表没有数据自刷新
        requestLiveList(false);
    }

    @Override
    protected void initListener() {
        //列表点击事件
        liveAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The room is read from the main adapter's data and passed on with isRecommend
                // false; the recommend grid below passes true.
                LiveRoomListBean.ListBean roomBean = liveAdapter.getData().get(position);
                requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        roomBean, position, false);

            }
        });

        //推荐列表点击事件
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveRoomListBean.ListBean roomBean = recommendAdapter.getData().get(position);
                requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        roomBean, position, true);
            }
        });
    }

    /**
     * Auto load-more starts the next page when the footer comes into view. Load-more is not
     * offered while the first page does not fill the screen.
     */
    private void initDialog() {
        liveAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        liveAdapter.getLoadMoreModule().setAutoLoadMore(true);
        liveAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void loadMore() {
        requestLiveList(false);
    }

    /**
     * The request always sends type "3", with the page and limit taken from pageInfo.
     */
    private void requestLiveList(boolean isRefresh) {
        if (loading) {
            return;
        }
        loading = true;
        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomListV1Path)
                .param("access_token", accessToken)
                .param("page", pageInfo.page + "")
                .param("limit", pageInfo.livePageSize + "")
                .param("type", "3")
                .param("order", liveClassification + "")
                .requestResult(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean response) {
                        handleLiveList((LiveRoomListBean) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                        // On failure load-more is enabled again and marked as failed. pageInfo is
                        // not advanced, so a retry from the footer asks for the same page.
                        liveAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        liveAdapter.getLoadMoreModule().loadMoreFail();
                        getParentFragment();
                        loading = false;

                    }

                    public void handleLiveList(LiveRoomListBean mData) {
                        liveAdapter.getLoadMoreModule().setEnableLoadMore(true);
                        getParentFragment();
                        // In this branch an empty page hides the grid and shows the empty view,
                        // and a non-empty page replaces the adapter data.
                        if (pageInfo.isFirstPage()) {
                            if (mData.getList().size() == 0) {
                                liveList.setVisibility(View.GONE);
                                noLiveScrollView.setVisibility(View.VISIBLE);
                                liveAdapter.setNewInstance((List<LiveRoomListBean.ListBean>) null);
                                if (liveClassification == 2) {
                                    requestRecommendList();
                                }
                            } else {
                                noLiveScrollView.setVisibility(View.GONE);
                                liveList.setVisibility(View.VISIBLE);
                                // When rooms arrive, a recommend grid still shown from an earlier
                                // empty result is cleared and hidden together with its title.
                                if (recommendList.getVisibility() == View.VISIBLE) {
                                    recommendAdapter.setNewInstance((List<LiveRoomListBean.ListBean>) null);
                                    recommendList.setVisibility(View.GONE);
                                    recommendTitle.setVisibility(View.GONE);
                                }
                                liveAdapter.setNewInstance(mData.getList());
                                if (isRefresh) {
                                    liveAdapter.notifyDataSetChanged();
                                }
                            }

                        } else {
                            liveAdapter.addData(mData.getList());
                        }
                        // A page shorter than livePageSize ends load-more for good: with a size of
                        // 20, a reply of 5 rooms calls loadMoreEnd, while a reply of 20 calls
                        // loadMoreComplete.
                        if (mData.getList().size() < pageInfo.livePageSize) {
                            liveAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            liveAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                        pageInfo.nextPage();
                        // loading is cleared only after the adapter and pageInfo are updated.
                        loading = false;
                    }
                });
    }

    //推荐列表查询
    private void requestRecommendList() {
        // Runs without paging or the loading flag. Its result only decides whether the recommend
        // grid and its title are shown.
        String accessToken = PreferenceStore.getString("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1RecommendsPath)
                .param("access_token", accessToken)
                .param("type", "3")
                .requestResult(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean response) {
                        handleRecommendList((LiveRoomListBean) response);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void handleRecommendList(LiveRoomListBean mData) {
                        // A non-empty reply shows the grid and its title with the new rooms, and
                        // an empty one clears the grid and hides both.
                        if (mData.getList().size() > 0) {
                            recommendList.setVisibility(View.VISIBLE);
                            recommendTitle.setVisibility(View.VISIBLE);
                            recommendAdapter.setNewInstance(mData.getList());
                            recommendAdapter.notifyDataSetChanged();
                        } else {
                            recommendAdapter.setNewInstance((List<LiveRoomListBean.ListBean>) null);
                            recommendList.setVisibility(View.GONE);
                            recommendTitle.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void enterRoom(LiveRoomListBean.ListBean roomBean,int position, boolean isRecommend) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // For type 45 the first room whose id equals the event's rid is removed and the loop
        // stops. If that empties the grid, the empty view is shown and classification 2 loads
        // recommends.
        if (event.getType() == 45) {
            for (int i = 0; i < liveAdapter.getData().size(); i++) {
                if (event.getRid() == liveAdapter.getData().get(i).getId()) {//找到数据位置
                    liveAdapter.removeAt(i);
                    if (liveAdapter.getData().size() == 0) {
                        liveList.setVisibility(View.GONE);
                        noLiveScrollView.setVisibility(View.VISIBLE);
                        liveAdapter.setNewInstance((List<LiveRoomListBean.ListBean>) null);
                        if (liveClassification == 2) {
                            requestRecommendList();
                        }
                    }
                    break;
                }
            }
        }
    }

    //申请权限后进入直播间
    private void requestPermissionsThenEnter(String permission1, String permission2, LiveRoomListBean.ListBean roomBean,
                                              int position,boolean isRecommend) {
        // requestEach emits one Permission per name, and enterRoom runs only after both have been
        // seen as granted. A denial shows the same toast whether or not a rationale may be shown.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permission1, permission2).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (permission.name.equals(permission1)) {
                        storagePermissionGranted = true;
                    } else if (permission.name.equals(permission2)) {
                        phonePermissionGranted = true;
                    }
                    if (storagePermissionGranted && phonePermissionGranted) {
                        storagePermissionGranted = false;
                        phonePermissionGranted = false;
                        if (roomBean != null) {
                            enterRoom(roomBean,position, isRecommend);
                        }
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                } else {
                    ToastUtils.show((Object) getText(R.string.lack_necessary_permission).toString());
                }
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
