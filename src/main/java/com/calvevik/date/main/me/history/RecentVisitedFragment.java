/*
 * Shows a paged list of recent visitors and reloads it when a VIP purchase event arrives. Each
 * request sends the page number and page size held in pageInfo. The LiveData response either
 * replaces the list (first page) or appends to it (later pages), and it updates the adapter's
 * load-more footer. Reaching the end of the list calls onFirstLoad again to fetch the next page.
 * Tapping a hidden visitor opens an unlock dialog that leads to the VIP page; tapping any other
 * visitor opens that user's detail page.
 */
package com.calvevik.date.main.me.history;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.UnlockIdentityDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.bean.MeHistoryBean;
import com.calvevik.date.main.me.bean.MeHistoryRecord;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.history.adapter.RecentVisitedAdapter;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.view.AnimationCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecentVisitedFragment extends BaseDataFragment {

    /**
     * Arguments start as an empty Bundle; all state is built later in initData.
     */
    public static RecentVisitedFragment newInstance() {
        Bundle args = new Bundle();
        RecentVisitedFragment fragment = new RecentVisitedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the page number and page size sent with each request. It is created in initData and
     * advanced after every successful response. The VIP event resets it so the next request
     * fetches the first page again.
     */
    private PageInfo pageInfo;
    /**
     * Created in onContentReady. initData dereferences it, so the content view must be ready
     * before initData runs.
     */
    private RecentVisitedAdapter adapter;

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasErrorPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Registered here and unregistered in onDestroy. This pairing keeps the subscriber from
        // outliving the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_me_history_content_layout);
    }

    @Override
    protected void onContentReady() {
        RecyclerView rv = (RecyclerView) findView(R.id.frag_content_rv);
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.setAdapter(adapter = new RecentVisitedAdapter());
    }

    @Override
    protected void initData() {
        pageInfo = new PageInfo();
        // Load-more reuses the first-load request. The page fetched comes from pageInfo, so each
        // scroll to the end asks for the page after the last one that succeeded.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onFirstLoad();
            }
        });
        // Stops load-more from firing when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The parameter named adapter shadows the field. Going through the typed field
                // returns a MeHistoryRecord without a cast.
                MeHistoryRecord record = RecentVisitedFragment.this.adapter.getItem(position);
                // A hidden visitor gets the unlock dialog, built with their avatar. When its
                // animation stops, the VIP page opens. Any other visitor goes straight to the
                // detail page by userId.
                if (record.invisibleState == 1) {
                    // 用户处于隐身状态
                    UnlockIdentityDialog dialog = new UnlockIdentityDialog(requireActivity(), true, record.avatar);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setListener(new AnimationCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onStop() {
                            CommActivity.startVip(requireContext());
                        }
                    });
                    dialog.show();
                } else {
                    UserDetailActivity.start(requireContext(), record.userId);
                }
            }
        });
        showLoading2();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEvent(MsgEvent event) {
        switch (event.getType()) {
            // Only type 112 is handled; other events fall through. The list reloads from the first
            // page only for a logged-in, non-female user with VIP info that reports VIP.
            case 112:
                Logger.log("RECHARGE_VIP_SUCCESS=============>");
                UserInfo user = UserSession.getInstance().getUser();
                if (user != null && !user.isFemale() && user.mVIPInfo != null && user.mVIPInfo.isVIP()) {
                    pageInfo.reset();
                    onFirstLoad();
                }
                break;
        }
    }

    @Override
    protected void onFirstLoad() {
        // The URL, access token, page and page size form one request. If the returned LiveData is
        // null, nothing is observed and the page stays in its loading state.
        LiveData<LiveDataRespData<MeHistoryBean>> liveData = ((LiveDataRequest) HttpClient.newRequest(ApiUrls.buildUrl(ApiUrls.accostRecentlyComeListV2Path))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("pageNum", pageInfo.page + "")
                .addParam("pageSize", pageInfo.pageSize + ""))
                .requestLiveData(MeHistoryBean.class, true);
        if (liveData != null) {
            // The observer is bound to this fragment's lifecycle. Each call observes a new
            // LiveData instance.
            liveData.observe(this, new Observer<LiveDataRespData<MeHistoryBean>>() {
                @Override
                public void onChanged(LiveDataRespData<MeHistoryBean> mLiveDataRespData) {
                    // This is read before nextPage so it describes the page just requested. The
                    // first request gives false and the list is replaced; after nextPage, later
                    // requests give true and the data is appended.
                    boolean isLoadMoreMode = !pageInfo.isFirstPage();

                    if (mLiveDataRespData.success) {
                        showContent();
                        // The page advances on every success, even when no records come back.
                        pageInfo.nextPage();
                        MeHistoryBean data = mLiveDataRespData.mData;
                        if (data != null) {

                            boolean isMember = data.memberState == 1;
                            // Set before setList or addData so the new rows bind with the current
                            // member flag.
                            adapter.setVipViewer(isMember);

                            MeHistoryBean.MeHistoryListData mHistoryData = data.recentlyComeListV2;
                            if (mHistoryData != null) {
                                List<MeHistoryRecord> mRecords = mHistoryData.records;
                                if (mRecords != null && mRecords.size() > 0) {
                                    int curInfoNum = mRecords.size();

                                    if (isLoadMoreMode) {
                                        adapter.addData(mRecords);
                                    } else {
                                        adapter.setList(mRecords);
                                    }

                                    // 处理分页逻辑
                                    if (curInfoNum < pageInfo.pageSize) {
                                        // 当前获取列表小于一页条目，则设置为加载全部
                                        adapter.getLoadMoreModule().loadMoreEnd();
                                    } else {
                                        if (isLoadMoreMode) {
                                            // 重置状态
                                            adapter.getLoadMoreModule().loadMoreComplete();
                                        }
                                    }
                                    // Returning here skips the empty-result handling below.
                                    return;
                                }
                            }
                        }
                        // Reached when the data, the list object or its records are missing or
                        // empty. On later pages the footer just ends. On the first page a single
                        // type 3 record is shown, the key the adapter registers for the empty-page
                        // layout, and loadMoreEnd(true) asks the footer to hide.
                        if (isLoadMoreMode) {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            MeHistoryRecord emptyViewRec = new MeHistoryRecord();
                            emptyViewRec.type = 3;
                            List<MeHistoryRecord> records = new ArrayList<>(1);
                            records.add(emptyViewRec);
                            adapter.setList(records);
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                    } else {
                        // A failed first page shows the error page. A failed later page marks the
                        // footer as failed so the user can retry. Both cases toast the exception
                        // message.
                        if (!isLoadMoreMode) {
                            showError();
                        } else {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.show((Object) mLiveDataRespData.mException.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in preCreate.
        EventBus.getDefault().unregister(this);
    }
}
