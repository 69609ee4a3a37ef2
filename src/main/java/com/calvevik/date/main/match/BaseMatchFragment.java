/*
 * Shows speed-match candidates in a two-column grid and starts matched calls from it.
 * requestLiveData fetches one page per load, sending the server-given dataIndex cursor on
 * load-more and saving the next one from each response in matchDataIndex. Tapping a card opens the
 * user's profile. Tapping its call button first checks that no call is active, then asks for audio
 * and storage permissions (plus camera for video). After that, startCall asks the server for a
 * match, and on success navigateToCall opens CallActivity. Subclasses fix the media type and
 * whether the call is video, and showEmpty2 appends a full-width no-data row.
 */
package com.calvevik.date.main.match;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.SpeedMatchAdapter;
import com.calvevik.date.main.bean.SpeedMatchBean;
import com.calvevik.date.main.bean.SpeedMatchListData;
import com.calvevik.date.main.home.BaseCommonListFragment;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.call.CallActivity;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.itemdecoration.SpeedMatchGridLayoutItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseMatchFragment extends BaseCommonListFragment<SpeedMatchBean, BaseViewHolder> {

    /**
     * 接口返回的下次请求dataIndex
     */
    private int matchDataIndex = -1;

    @Override
    protected boolean hasEmptyPage() {
        return false;
    }

    @Override
    protected boolean needsUserInfo() {
        return true;
    }

    @Override
    protected BaseQuickAdapter<SpeedMatchBean, BaseViewHolder> createAdapter() {
        // Reuses an adapter that already exists, so a second call does not swap in a fresh one.
        if (adapter != null) return adapter;
        return new SpeedMatchAdapter(getMediaType());
    }

    protected abstract int getMediaType();

    protected boolean isVideoCall() {
        return false;
    }

    private boolean isFemaleUser() {
        UserInfo sessionUser = UserSession.getInstance().getUser();
        // False when no user is in session, so such users get the larger page and no load-more.
        return sessionUser != null && sessionUser.isFemale();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // Only female users can page further; everyone else gets one larger page.
        return isFemaleUser();
    }

    @Override
    protected void initData() {
        super.initData();
        // Page size is 50 for female users and 100 for everyone else, including when no user is in
        // session.
        pageInfo.pageSize = 50;
        if (!isFemaleUser()) {
            pageInfo.pageSize = 100;
        }
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                // The item is looked up by the clicked position in the fragment's adapter field,
                // not in the listener's parameter.
                SpeedMatchBean item = BaseMatchFragment.this.adapter.getData().get(position);
                if (id == R.id.item_speed_match_cl) {
                    UserDetailActivity.startFromSensors(requireContext(), item.userId,3);
                } else if (id == R.id.item_call_tv) {
                    // An ongoing call blocks a new one; the user only sees a toast.
                    if (VideoCallManager.getInstance().isCalling()) {
                        ToastUtils.show((Object) getString(R.string.calling_state));
                        return;
                    }
                    List<String> permissionList = new ArrayList<>(3);
                    permissionList.add(Manifest.permission.RECORD_AUDIO);
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Camera is added only for video calls; a voice call needs just audio and
                    // storage.
                    if (isVideoCall()) {
                        permissionList.add(Manifest.permission.CAMERA);
                    }
                    PermissionRequester.requestPermissions(permissionList, requireActivity(), new PermissionRequester.PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            startCall(item);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {
                            // Permission ids are mapped to readable names before the settings hint
                            // is shown; the callback's own list is then emptied.
                            ArrayList<String> deniedName = new ArrayList<>(deniedPermissions.size());
                            for (String permission : deniedPermissions) {
                                deniedName.add(PermissionSettingsUtils.getPermissionName(permission));
                            }
                            deniedPermissions.clear();
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), deniedName);
                        }
                    });
                }
            }
        });
    }

    private void startCall(SpeedMatchBean item) {
        // mediaType is sent as 2 for a video call and 1 for a voice call.
        LiveData<LiveDataRespData<CommonBean>> liveData = HttpClient.request(ApiUrls.anchorUrl(ApiUrls.userMatchSinglePath))
                .param("access_token", UserSession.getInstance().getAccessToken())
                .param("toUserId", item.userId)
                .param("mediaType", String.valueOf(isVideoCall() ? 2 : 1))
                .requestLiveData(CommonBean.class, true);
        // A null LiveData means nothing was requested, so the loading indicator is never shown.
        if (null == liveData) return;
        showLoading(false);
        // Observed with the fragment itself as owner; the loading indicator is dismissed on any
        // result.
        liveData.observe(BaseMatchFragment.this, new Observer<LiveDataRespData<CommonBean>>() {
            @Override
            public void onChanged(LiveDataRespData<CommonBean> respData) {
                dismissLoading();
                if (respData.success) {
                    // Success without data only closes the loading indicator.
                    if (respData.mData != null) {
                        navigateToCall(item, respData.mData.matchId, respData.mData.expiredTime);
                    }
                } else {
                    int errCode = respData.mException.getCode();
                    // Error codes 600100 and 10007 open the recharge dialog with argument 12
                    // instead of showing the error text; any other code shows the exception
                    // message.
                    if (errCode != 600100
                            && errCode != 10007) {
                        ToastUtils.show((Object) respData.mException.getMessage());
                    } else {
                        NewRechargeDialogFragment.newInstance(12).show(getChildFragmentManager(), "NewRechargeDialogFragment");
                    }
                }
            }
        });
    }

    private void navigateToCall(SpeedMatchBean item, String matchId, long expiredTime) {
        Intent intent = new Intent();
        // Video calls set call_type 2; voice calls set call_type 1 and also live-tab 5.
        if (isVideoCall()) {
            intent.putExtra("call_type", 2);
        } else {
            intent.putExtra("live-tab", 5);
            intent.putExtra("call_type", 1);
        }
        intent.putExtra("anchor_avatar", item.avatar);
        intent.putExtra("anchor_name", item.nickName);
        intent.putExtra("call_money", String.valueOf(item.coin));
        intent.putExtra("matchId", matchId);
        intent.putExtra("key_room_user_id", item.userId);
        intent.putExtra("params_init", false);
        intent.putExtra("expiredTime", expiredTime);
        intent.putExtra("is-room-owner", false);
        intent.putExtra("scene", 5);
        intent.putExtra("room-owner-user_id", UserSession.getInstance().getAccount());
        // feeTime must parse as an integer or parseInt throws; e.g. "30" gives IS_FREE 1 and
        // FREE_SECOND 30, while "0" gives IS_FREE 0 and FREE_SECOND 0.
        intent.putExtra("IS_FREE", Integer.parseInt(item.feeTime) == 0 ? 0 : 1);
        intent.putExtra("FREE_SECOND", Integer.parseInt(item.feeTime));
        // Only the extras bundle is passed on; this Intent itself is never launched.
        CallActivity.start(requireContext(), intent.getExtras());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns laid out vertically; the lookup below gives view type 2 all spanCount
        // columns and every other item one.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.addItemDecoration(new SpeedMatchGridLayoutItemDecoration(getResources().getDimensionPixelSize(R.dimen.sw_dp_3)));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 无数据条目占满整行
                if (adapter instanceof SpeedMatchAdapter
                        && ((SpeedMatchAdapter) adapter).getItemViewType(position) == 2) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        return layoutManager;
    }

    @Override
    protected LiveData<List<SpeedMatchBean>> requestLiveData(final boolean loadMore) {
        // Returns a lazy LiveData: the request goes out on the first onActive only, and the
        // AtomicBoolean stops later reactivations from sending it again.
        return new LiveData<List<SpeedMatchBean>>() {

            private final AtomicBoolean started = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                if (started.compareAndSet(false, true)) {
                    HttpParams params = new HttpParams();
                    params.put("access_token", UserSession.getInstance().getAccessToken());
                    params.put("mediaType", String.valueOf(getMediaType()));
                    // size follows pageInfo.pageSize, which initData sets to 50 or 100.
                    params.put("size", String.valueOf(pageInfo.pageSize));
                    // dataIndex is sent only on load-more, and only after an earlier response has
                    // supplied a non-negative index.
                    if (loadMore && matchDataIndex >= 0) {
                        params.put("dataIndex", String.valueOf(matchDataIndex));
                    }
                    LiveData<LiveDataRespData<SpeedMatchListData>> liveData = HttpClient.request(ApiUrls.anchorUrl(ApiUrls.userMatchQueryListPath)).params(params).requestLiveData(SpeedMatchListData.class, false);
                    if (null != liveData) {
                        // Bound to the view lifecycle, so results that arrive after the view is
                        // destroyed are not delivered.
                        liveData.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<SpeedMatchListData>>() {
                            @Override
                            public void onChanged(LiveDataRespData<SpeedMatchListData> respData) {
                                if (respData.success) {
                                    SpeedMatchListData listData = respData.mData;
                                    if (listData != null && listData.info != null) {
                                        // The cursor for the next load-more comes from this
                                        // response; e.g. a dataIndex of 50 makes the next
                                        // load-more send dataIndex=50.
                                        matchDataIndex = listData.info.dataIndex;
                                        setValue(listData.info.data);
                                    } else {
                                        // Missing info still yields an empty list, so the list
                                        // always receives a value.
                                        setValue(new ArrayList<SpeedMatchBean>());
                                    }
                                } else {
                                    // A failed request also yields an empty list, plus a toast
                                    // with the exception message.
                                    setValue(new ArrayList<SpeedMatchBean>());
                                    ToastUtils.show((Object) respData.mException.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        };

    }

    @Override
    protected void showEmpty2() {
        // The content view is shown first so the no-data row can be seen.
        if (!contentVisible) {
            showContent();
        }
        SpeedMatchBean noDataMatchBean = new SpeedMatchBean();
        // itemType 2 marks this bean as the no-data row rather than a real candidate.
        noDataMatchBean.itemType = 2;
        adapter.addData(noDataMatchBean);
        // Ends load-more; with true, the adapter hides its load-more end footer.
        adapter.getLoadMoreModule().loadMoreEnd(true);
    }
}
