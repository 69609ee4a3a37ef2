/*
 * Lists interaction messages from the server in pages of 20, using the ctime of the last item
 * received as the end_time cursor for the next page. endTime 0 marks a first load or refresh,
 * which replaces the list; any other value makes handleResult append. Tapping a row opens a user
 * profile, a post, or a short video. The video is fetched first and cached in ShortVideoCache
 * before its screen opens. While resumed, the fragment tells the NIM SDK that the P2P session
 * "tinteraction" is the one being viewed, and onPause clears that.
 */
package com.calvevik.date.main.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.dynamic.PostDetailActivity;
import com.calvevik.date.main.dynamic.adapter.InteractionMessageAdapter;
import com.calvevik.date.main.home.shortvideo.PersonalShortVideoActivity;
import com.calvevik.date.main.home.viewmodel.ShortVideoViewModel;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.model.InteractionMessageBean;
import com.calvevik.date.storage.PreferenceStore;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InteractionMessageFragment extends BaseLazyFragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private InteractionMessageAdapter adapter;
    /**
     * Sent as the request limit, and also the threshold below which a reply is treated as the last
     * page.
     */
    private int pageSize = 20;
    private ShortVideoViewModel shortVideoViewModel;

    /**
     * 分页下一页
     */
    private long endTime = 0;

    public static InteractionMessageFragment newInstance() {
        return new InteractionMessageFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ImmersionBar.setTitleBar(InteractionMessageFragment.this, findView(R.id.top_bar_container_fl));
        setTopBarTitle(getString(R.string.interaction_message));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.srl_interaction_message);
        recyclerView = (RecyclerView) findView(R.id.rv_interaction_message);

    }

    @Override
    protected void initData() {

        // Used only to fetch the tapped video before opening its screen.
        shortVideoViewModel = ViewModelProviders.of(this).get(ShortVideoViewModel.class);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InteractionMessageAdapter(getActivity());

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {


                InteractionMessageBean.ListBean listBean =
                        (InteractionMessageBean.ListBean) adapter.getData().get(i);

                // sub_type 1 opens the sender's profile. Any other sub_type opens the video when
                // video_id is non-zero, otherwise the post.
                if (listBean.getSub_type() == 1) {
                    UserDetailActivity.start(requireContext(), listBean.getUser_id());
                } else {
                    if (listBean.getVideo_id() != 0) {
                        openVideoDetail(listBean);
                    } else {
                        PostDetailActivity.start(requireContext(), String.valueOf(listBean.getPost_id()), listBean.getUser_id());
                    }
                }
            }
        });

        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Of the child views, only the avatar responds, opening that row's user profile.
                if (view.getId() == R.id.iv_interaction_message_avatar) {
                    InteractionMessageBean.ListBean listBean = (InteractionMessageBean.ListBean) adapter.getData().get(position);
                    UserDetailActivity.start(requireContext(), listBean.getUser_id());
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // The load-more listener is attached before the first request is made.
        setupLoadMore();

        // The first load passes true. Refresh and load-more pass false, which also makes
        // handleResult call notifyDataSetChanged after setList.
        loadData(true);

        // Posted right after the first request is issued, not after it answers.
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(126);
        EventBus.getDefault().post(msgEvent);
    }

    private void openVideoDetail(InteractionMessageBean.ListBean videoBean) {
        if (videoBean != null) {
            showLoading(false);

            // The video id is sent as a string, and the observed result is handed to
            // handleVideoResult together with the tapped row.
            shortVideoViewModel.loadVideos(false, String.valueOf(videoBean.getVideo_id()), null, false)
                    .observe(this, data -> handleVideoResult(videoBean, data));
        }
    }

    /**
     * Opens the short-video screen only when the request succeeds with a non-empty list. The whole
     * response is stored in the ShortVideoCache singleton before the activity starts.
     */
    private void handleVideoResult(InteractionMessageBean.ListBean videoBean, CommRespData data) {
        dismissLoading();
        if (data.success) {
            List itemList = (List) data.mData;
            if (itemList != null && itemList.size() > 0) {
                ShortVideoCache.getInstance().setVideoListResp(data);
                if (videoBean.getVideo_comment() != null) { // 是短评消息
                    PersonalShortVideoActivity.startWithVideoId(requireContext(), String.valueOf(videoBean.getVideo_id()));
                } else {
                    PersonalShortVideoActivity.startWithVideoId(requireContext(), String.valueOf(videoBean.getVideo_id()));
                }
            }
        } else {
            // Falls back to the generic failure text when the server's message is empty.
            ToastUtils.show(TextUtils.isEmpty(data.errorMsg) ? requireActivity().getString(R.string.request_fail) : data.errorMsg);
        }
    }

    /**
     * Pull-to-refresh turns load-more off during the reload and sets endTime to 0, so the reply
     * replaces the list instead of being appended.
     */
    @Override
    protected void onDataLoaded() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                endTime = 0;
                loadData(false);
            }
        });

    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * Requests the page after the current endTime cursor.
     */
    private void loadMore() {
        loadData(false);
    }

    /**
     * The request carries the stored access token, pageSize as limit and endTime as a decimal
     * string, so a fresh load sends end_time "0".
     */
    private void loadData(final boolean isTip) {
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.interactionMsgPath)
                .param("access_token", accessToken)
                .param("limit", pageSize + "")
                .param("end_time", endTime + ""))
                .requestResult(new ResponseCallback<InteractionMessageBean>(dialogProvider, isTip, false) {
                    @Override
                    public void onSuccess(InteractionMessageBean data) {
                        handleResult(data);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        // Views are not touched once the host activity is unavailable.
                        if (isActivityUnavailable()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        // Load-more is turned back on, which the refresh listener turned off, and
                        // the current attempt is marked as failed.
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        adapter.getLoadMoreModule().loadMoreFail();

                    }

                    public void handleResult(InteractionMessageBean result) {
                        // Same guard as onError, since the reply can arrive after the activity is
                        // gone.
                        if (isActivityUnavailable()) return;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.getLoadMoreModule().setEnableLoadMore(true);
                        // With a cursor of 0 the reply replaces the list, but only when it has
                        // items. Otherwise the reply is appended.
                        if (endTime == 0) {
                            if (result.getList().size() > 0) {
                                adapter.setList(result.getList());
                                if (!isTip) {
                                    adapter.notifyDataSetChanged();
                                }
                                // Example: 20 items whose last ctime is T make the next load-more
                                // send end_time T.
                                endTime = ((InteractionMessageBean.ListBean) result.getList()
                                        .get(result.getList().size() - 1)).getCtime();
                            }
                        } else {
                            if (result.getList().size() > 0) {
                                adapter.addData((Collection) result.getList());
                                endTime = ((InteractionMessageBean.ListBean) result.getList()
                                        .get(result.getList().size() - 1)).getCtime();
                            }
                        }
                        // Example: 12 items is fewer than 20, so paging ends. Exactly 20 keeps
                        // paging on, and the end is found when a later reply comes back short.
                        if (result.getList().size() < pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // While this fragment is resumed, the SDK treats the P2P account "tinteraction" as the
        // open chat.
        NIMClient.getService(MsgService.class).setChattingAccount("tinteraction", SessionTypeEnum.P2P);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the open-chat account so the SDK no longer treats any session as being viewed.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_interaction_message;
    }
}
