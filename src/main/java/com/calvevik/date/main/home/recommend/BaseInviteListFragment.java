/*
 * Lists incoming speed-match invites for one media type, which each subclass supplies through
 * getMediaType. requestLiveData fetches pages of up to 20 invites, using the last row's id as the
 * cursor, and the base list fragment consumes the LiveData it returns. Tapping an avatar opens the
 * user's profile. Tapping call requests permissions, accepts the match on the server and opens the
 * call on success, then reports to LiveFloatingManager and removes the row. A shared invite stream
 * is observed from initData until onDestroy: a valid invite of this media type refreshes the list,
 * and an invalid one removes the row with the same matchId.
 */
package com.calvevik.date.main.home.recommend;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.main.bean.SpeedMatchBean;
import com.calvevik.date.main.bean.SpeedMatchInviteMsg;
import com.calvevik.date.main.bean.SpeedMatchListData;
import com.calvevik.date.main.home.BaseCommonListFragment;
import com.calvevik.date.main.home.adapter.SpeedMatchListAdapter;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.bean.CreateCallBean;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.SpeedMatchMsg;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionRequester;
import com.calvevik.date.utils.PermissionSettingsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseInviteListFragment extends BaseCommonListFragment<SpeedMatchBean, BaseViewHolder> {
    /**
     * Media type shown by this list. It is sent as the mediaType request parameter, compared with
     * incoming invite messages, and reported back when a call is accepted.
     */
    protected abstract int getMediaType();

    @Override
    protected boolean hasEmptyPage() {
        // Returns false; in this class emptiness is shown by showEmpty2 adding a placeholder row
        // to the list.
        return false;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        return inflateView(parent, R.layout.item_speed_match_empty_layout);
    }

    @Override
    protected void onEmptyViewReady() {
        super.onEmptyViewReady();
        ImageView emptyIv = findView(R.id.empty_iv);
        Glide.with(this)
             .asDrawable()
             .load(Integer.valueOf(R.drawable.icon_list_empty_bg))
             .centerCrop()
             .dontAnimate()
             .into(emptyIv);
    }

    @Override
    protected void initData() {
        super.initData();
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                int id = view.getId();
                // pos indexes the adapter's data list, so bean is the tapped row.
                SpeedMatchBean bean = BaseInviteListFragment.this.adapter.getData().get(pos);
                if (id == R.id.item_recommend_avatar_riv) {
                    UserDetailActivity.start(requireContext(), bean.userId);
                } else if (id == R.id.item_recommend_call_tv) {
                    // mediaType 2 is treated as video and adds the camera permission to the
                    // request.
                    checkPermissionsThenCall(bean.mediaType == 2, bean);
                }
            }
        });

        // observeForever is not tied to a lifecycle, so onDestroy must remove speedMatchObserver.
        // Otherwise the shared LiveData would keep this fragment reachable and keep calling into
        // it.
        LiveFloatingManager.getInstance().getInviteLiveData().observeForever(speedMatchObserver);
    }

    private void checkPermissionsThenCall(boolean isVideo, SpeedMatchBean bean) {
        // Capacity 3 fits audio, storage and, for video, the camera permission.
        List<String> rs = new ArrayList<>(3);
        rs.add(Manifest.permission.RECORD_AUDIO);
        rs.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (isVideo) {
            rs.add(Manifest.permission.CAMERA);
        }
        // The returned subscription is kept in the fragment's composite disposable. startCall runs
        // only when every requested permission is granted.
        getCompositeDisposable().add(PermissionRequester.requestPermissions(rs, this, new PermissionRequester.PermissionCallback() {
            @Override
            public void onAllGranted() {
                startCall(bean);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // Denied permission strings are mapped to display names before the settings tips
                // are shown, and the original list is then cleared.
                ArrayList<String> myDeniedList = new ArrayList<>(deniedList.size());
                for (String p : deniedList) {
                    myDeniedList.add(PermissionSettingsUtils.getPermissionName(p));
                }
                deniedList.clear();
                PermissionSettingsUtils.showPermissionTips(requireActivity(), myDeniedList);
            }
        }));
    }

    private void startCall(SpeedMatchBean bean) {
        // Loading stays on screen until onCallResult dismisses it.
        showLoading(false);
        // Accepts the match by sending the access token and matchId to the receive endpoint.
        LiveData<LiveDataRespData<CreateCallBean>> liveData = HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchReceivePath))
                .param("access_token", UserSession.getInstance()
                                              .getAccessToken())
                .param("matchId", bean.matchId)
                .requestLiveData(CreateCallBean.class, true);
        if (liveData != null) {
            // Observed with the view lifecycle owner, so the result is delivered only while the
            // fragment's view exists.
            liveData.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<CreateCallBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CreateCallBean> respData) {
                    onCallResult(respData);
                }

                private void onCallResult(LiveDataRespData<CreateCallBean> respData) {
                    dismissLoading();
                    if (respData.success) {
                        // 跳转通话页，开始通话
                        ActivityNavigator.startCallWithBean(respData.mData, requireActivity());
                    } else {
                        // On failure the response exception's message is toasted, and the row is
                        // still removed below.
                        ToastUtils.showToast(respData.mException.getMessage());
                    }
                    // Runs after success and failure alike. The floating manager is told this
                    // matchId, media type and user, and the row leaves the list.
                    SpeedMatchMsg matchMsg = new SpeedMatchMsg();
                    matchMsg.matchId = bean.matchId;
                    matchMsg.mediaType = getMediaType();
                    matchMsg.user_id = bean.userId;
                    LiveFloatingManager.getInstance().updateMatchInvite(matchMsg);
                    adapter.remove(bean);
                    checkEmptyState();
                }
            });
        }
    }

    /**
     * Adds the placeholder only when no rows remain. Once showEmpty2 has added it the size is 1,
     * so later calls do not add a second placeholder.
     */
    private void checkEmptyState() {
        // 判断当前是否没有数据：如果列表为空，则展示空白页
        if (adapter.getData().size() == 0) {
            showEmpty2();
        }
    }

    @Override
    protected LiveData<List<SpeedMatchBean>> requestLiveData(boolean nextPage) {

        // Each call returns a new LiveData that performs a single page request.
        return new LiveData<List<SpeedMatchBean>>() {
            // onActive runs each time the LiveData gains an active observer, for instance when the
            // host returns to the started state. The flag lets the request go out only on the
            // first activation.
            private final AtomicBoolean requested = new AtomicBoolean(false);

            @Override
            protected void onActive() {
                if (requested.compareAndSet(false, true)) {
                    HttpParams params = new HttpParams();
                    params.put("access_token", UserSession.getInstance()
                                                          .getAccessToken());
                    params.put("mediaType", String.valueOf(getMediaType()));
                    // Page size. With nextPage set, the cursor is the id of the last row currently
                    // in the adapter.
                    params.put("size", "20");
                    if (nextPage) {
                        List<SpeedMatchBean> list = adapter.getData();
                        // With an empty adapter no lastId is sent, so a next-page request fetches
                        // from the start. For example, a last row with id 57 gives lastId "57".
                        if (list.size() > 0) {
                            params.put("lastId", String.valueOf(list.get(list.size() - 1).id));
                        }
                    }
                    LiveData<LiveDataRespData<SpeedMatchListData>> liveData = HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.userMatchInvitePath))
                            .params(params)
                            .requestLiveData(SpeedMatchListData.class, false);
                    if (liveData != null) {
                        liveData.observe(getViewLifecycleOwner(), new Observer<LiveDataRespData<SpeedMatchListData>>() {
                            @Override
                            public void onChanged(LiveDataRespData<SpeedMatchListData> respData) {
                                onListResult(respData);
                            }

                            private void onListResult(LiveDataRespData<SpeedMatchListData> respData) {
                                // Every outcome sets a value, using an empty list for a null body
                                // or a failure, so the observer always receives a result.
                                if (respData.success) {
                                    SpeedMatchListData data = respData.mData;
                                    if (data != null) {
                                        setValue(data.list);
                                    } else {
                                        setValue(new ArrayList<>());
                                    }
                                } else {
                                    setValue(new ArrayList<>());
                                    ToastUtils.showToast(respData.mException.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    protected BaseQuickAdapter<SpeedMatchBean, BaseViewHolder> createAdapter() {
        return new SpeedMatchListAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the observeForever call in initData.
        LiveFloatingManager.getInstance().getInviteLiveData().removeObserver(speedMatchObserver);
    }

    @Override
    protected void showEmpty2() {
        // Shows the content first if it is not visible, because the placeholder appears as a row
        // in the list.
        if (!contentVisible) {
            showContent();
        }
        SpeedMatchBean bean = new SpeedMatchBean();
        // A bean with only itemType 2 set and no invite data serves as the empty-state row.
        bean.itemType = 2;
        adapter.addData(bean);
        // loadMoreEnd(true) ends paging for this list, and true hides the load-more footer.
        adapter.getLoadMoreModule()
               .loadMoreEnd(true);
    }

    private final Observer<SpeedMatchInviteMsg> speedMatchObserver = new Observer<SpeedMatchInviteMsg>() {
        @Override
        public void onChanged(SpeedMatchInviteMsg speedMatchMsg) {
            handleInviteMsg(speedMatchMsg);
        }

        private void handleInviteMsg(SpeedMatchInviteMsg speedMatchMsg) {
            if (speedMatchMsg != null) {
                // A valid invite of this fragment's media type reloads the list; valid invites of
                // other types are ignored.
                if (speedMatchMsg.isValid) {
                    if (getMediaType() == speedMatchMsg.mediaType) {
                        resetRefresh();
                    }
                } else {
                    // An invalid invite removes the row whose matchId matches.
                    String matchId = speedMatchMsg.matchId;
                    List<SpeedMatchBean> list = adapter.getData();
                    int size = list.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SpeedMatchBean bean = list.get(i);
                            if (TextUtils.equals(matchId, bean.matchId)) {
                                adapter.remove(bean);
                                checkEmptyState();
                                // Stops after the first match, because remove shrinks the list
                                // while size was read before the loop; continuing would index past
                                // the end.
                                break;
                            }
                        }
                    }
                }
            }
        }
    };
}
