/*
 * Shows a paged list of frequent contacts fetched from the "/chat/person/closeList" endpoint,
 * merged with local session data by RecentContactManager, sorted by CONTACT_COMPARATOR and shown
 * in a pull-to-refresh RecyclerView. Once the first data has loaded, it listens for IM SDK events
 * (recent-contact updates, message status, deletions), user status changes and EventBus messages,
 * and patches or re-sorts rows in place rather than refetching. Full-list rebinds go through
 * scheduleRefresh and refreshTask, which merge bursts of requests and hold them back until the
 * fragment is resumed. Observers start in onDataLoaded and stop in onDestroyView. Digest turns a
 * row's extension map and attachment into title and tag text.
 */
package com.calvevik.date.main.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.rx.SchedulerTransformer;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.helper.RecentContactManager;
import com.calvevik.date.main.message.adapter.OftenContactAdapter;
import com.calvevik.date.main.message.adapter.RecentContactFormatter;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.main.message.bean.RecentContactList;
import com.calvevik.date.main.message.session.P2PMessageActivity;
import com.calvevik.date.message.cache.StickTopCache;
import com.calvevik.date.message.model.ChatCustomEmojiAttachment;
import com.calvevik.date.message.model.ChatGiftAttachment;
import com.calvevik.date.message.model.DynamicShareAttachment;
import com.calvevik.date.message.model.GroupInviteAttachment;
import com.calvevik.date.message.model.ShareLiveRoomAttachment;
import com.calvevik.date.message.model.ShareShortVideoAttachment;
import com.calvevik.date.message.model.VideoVoiceCallAttachment;
import com.calvevik.date.message.ui.dialog.dialog.CustomAlertDialog;
import com.calvevik.date.message.user.UserStatusListener;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A lazily loaded BaseDataFragment with its own loading and error pages. The adapter's data list
 * is the one shared model: network loads replace or extend it, and SDK callbacks mutate and
 * re-sort it in place.
 */
public class OftenContactFragment extends BaseDataFragment {
    private RecyclerView recyclerView;
    private CustomSmartRefreshLayout refreshLayout;
    private OftenContactAdapter adapter;
    private PageInfo pageInfo;
    private RecentContactManager recentLoader;
    /**
     * True while the SDK, user status and EventBus observers are registered, so
     * toggleLifecycleObservers can skip repeated calls.
     */
    private boolean observing;
    // a refresh was requested while the fragment was not resumed
    private boolean pendingRefresh;
    /**
     * True from the moment refreshTask is posted until it runs or the view is destroyed; while
     * set, further scheduleRefresh calls are dropped, so several updates share one rebind.
     */
    private boolean refreshScheduled;


    /**
     * The arguments Bundle is empty; it is set so the fragment has arguments when the system
     * recreates it.
     */
    public static OftenContactFragment newInstance() {
        Bundle arguments = new Bundle();
        OftenContactFragment fragment = new OftenContactFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_often_contact_layout);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        View loadingView = inflateView(requireContext(), container, R.layout.loading_comm_layout);
        return loadingView;
    }

    @Override
    protected View createErrorView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_error_layout);
    }

    /**
     * Retry from the error page: autoRefresh(0) plays the header animation, and its refresh
     * listener then calls loadPage(false). If the refresh layout has not been looked up yet, the
     * page is loaded directly.
     */
    @Override
    protected void onErrorViewReady() {
        super.onErrorViewReady();
        View errorView = findView(R.id.error_reload_tv);
        errorView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (refreshLayout != null) {
                    refreshLayout.autoRefresh(0);
                } else {
                    loadPage(false);
                }
            }
        });
    }

    @Override
    protected void onContentReady() {
        refreshLayout = (CustomSmartRefreshLayout) findView(R.id.frag_recent_heat_csrl);
        recyclerView = (RecyclerView) findView(R.id.frag_recent_heat_rv);
        // The status bar inset is fitted only when FeatureFlags.isPushEnabled is set; otherwise
        // the layout is left unpadded.
        if (FeatureFlags.isPushEnabled) {
            StatusBarUtils.fitStatusBar(requireContext(), findView(R.id.frag_often_recent_fl));
        }
    }

    /**
     * Builds the loader, adapter and listeners, then shows the loading page; the first request is
     * sent later from onFirstLoad. Paging uses the adapter's load-more module, so the refresh
     * layout's own load-more is turned off.
     */
    @Override
    protected void initData() {
        recentLoader = new RecentContactManager();
        // Receives updated beans from RecentContactManager. Only beans already in the adapter,
        // matched with indexOf and so with the bean's equals, are copied in; unknown contacts are
        // ignored. When at least one row changed, the list is re-sorted, because a new message
        // time can move a row, and a rebind is posted with no delay.
        recentLoader.setCallback(new RecentContactManager.Callback2() {
            @Override
            public void onContactsUpdated(List<RecentContactBean> recentContactBeanList) {
                if (isActivityUnavailable() || adapter == null || recentContactBeanList == null || recentContactBeanList.size() <= 0) {
                    return;
                }
                List<RecentContactBean> adapterCacheList = adapter.getData();
                int count = recentContactBeanList.size();
                boolean hasChange = false;
                for (int i = 0; i < count; i++) {
                    RecentContactBean bean = recentContactBeanList.get(i);
                    int index = adapterCacheList.indexOf(bean);
                    if (index >= 0) {
                        adapterCacheList.get(index).setRecentContactData(bean);
                        hasChange = true;
                    }
                }
                if (hasChange) {
                    Collections.sort(adapterCacheList, CONTACT_COMPARATOR);
                    scheduleRefresh(0);
                }
            }
        });
        pageInfo = new PageInfo();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        adapter = new OftenContactAdapter();
        // With this off, a first page too short to fill the screen does not trigger an automatic
        // load-more.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(new com.chad.library.adapter.base.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage(true);
            }
        });

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Rows whose getItemType() is not 1, such as the placeholder that showEmpty2 adds,
                // do not open a chat.
                RecentContactBean recentContactBean = OftenContactFragment.this.adapter.getData().get(position);
                if (recentContactBean.getItemType() != 1) {
                    return;
                }
                P2PMessageActivity.start(requireContext(), recentContactBean.id, null);
            }
        });

        // Child-view clicks open the contact's profile, except for official accounts as judged by
        // LiveDataHub.isOfficialAccount.
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                RecentContactBean recentContactBean = OftenContactFragment.this.adapter.getData().get(position);
                if (LiveDataHub.isOfficialAccount(recentContactBean.id)) {
                    return;
                }
                UserDetailActivity.startFromSensors(requireContext(), recentContactBean.id, 4);
            }
        });
        // With no item animator, the whole-range notifyItemRangeChanged calls used on every
        // refresh rebind rows without playing change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(false);
            }
        });
        showLoading();
    }

    /**
     * The long-click menu, the digest provider and all live observers are set up only after the
     * first successful data load, so SDK events that arrive earlier are not applied to the list.
     */
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        adapter.setOnItemLongClickListener(new com.chad.library.adapter.base.listener.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                RecentContactBean recentContactBean = (RecentContactBean) OftenContactFragment.this.adapter.getItemOrNull(position);
                if (recentContactBean == null) {
                    return true;
                }
                if (recentContactBean.getItemType() == 1) {
                    showDeleteDialog(recentContactBean);
                }

                return true;
            }
        });

        adapter.setDigestProvider(new Digest(requireContext()));


        toggleLifecycleObservers(true);
    }

    /**
     * Official accounts get no delete menu. For the others, a single-item dialog offers session
     * deletion.
     */
    private void showDeleteDialog(RecentContactBean recentContactBean) {
        if (LiveDataHub.isOfficialAccount(recentContactBean.getContactId())) {
            return;
        }
        CustomAlertDialog alertDialog = new CustomAlertDialog(getActivity());
        alertDialog.addItem(getString(R.string.del_session), () -> {
            deleteSession(recentContactBean);
        });
        alertDialog.show();
    }

    /**
     * Deletes the recent-contact entry and then clears its local chat history. It does not touch
     * the adapter: the row is removed in recentDeletedObserver when the SDK reports the deletion.
     */
    private static void deleteSession(RecentContactBean recentContactBean) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(recentContactBean.getContactId(), recentContactBean.getSessionType());
        NIMClient.getService(MsgService.class).clearChattingHistory(recentContactBean.getContactId(), recentContactBean.getSessionType());
    }


    /**
     * Registers or unregisters every live source together with the same flag. The early return on
     * an unchanged state matters, because registering the same subscriber twice with EventBus
     * throws, and SDK observers would otherwise be added twice.
     */
    private void toggleLifecycleObservers(boolean observe) {
        if (this.observing == observe) {
            return;
        }
        this.observing = observe;

        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentContactObserver, observe);
        service.observeMsgStatus(msgStatusObserver, observe);
        service.observeRecentContactDeleted(recentDeletedObserver, observe);
        observeUserStatus(observe);
        if (observe) {
            EventBus.getDefault().register(this);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Only events of type 111 are handled. The list is re-sorted in place and a rebind follows
     * after 500 ms, because the sort keys read from StickTopCache may have changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMsg(MsgEvent messageEvent) {
        if (messageEvent.getType() == 111) {
            if (adapter != null && adapter.getData().size() > 0) {
                Collections.sort(adapter.getData(), CONTACT_COMPARATOR);
                scheduleQuickRefresh();
            }
        }

    }

    /**
     * Does nothing when AppCore reports no user listener, so the registration call and the
     * matching unregistration both become no-ops.
     */
    private void observeUserStatus(boolean enable) {
        if (!AppCore.hasUserListener()) {
            return;
        }
        AppCore.getFriendCache().registerStatusListener(userStatusListener, enable);
    }


    /**
     * When the fragment is resumed, at most one refreshTask is posted, and later calls are dropped
     * until it runs. For example, three status changes within 3000 ms produce one rebind. When it
     * is not resumed, the request is only remembered in pendingRefresh, and onResume runs
     * refreshTask at once.
     */
    private void scheduleRefresh(long delay) {
        if (isResumed()) {
            pendingRefresh = false;
            if (refreshScheduled) {
                return;
            }

            refreshScheduled = true;
            TaskExecutor.getInstance().postToMainDelayed(refreshTask, delay);
        } else {
            pendingRefresh = true;
        }
    }

    private void scheduleQuickRefresh() {
        scheduleRefresh(500L);
    }


    /**
     * Removes the first row whose contact id and session type both match the deleted contact. Once
     * the last row is gone, showEmpty2 puts in the empty placeholder. The loop returns right after
     * remove, so it never reads past the shortened list.
     */
    private final Observer<RecentContact> recentDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            if (null == adapter || adapter.getData().size() <= 0 || isActivityUnavailable() || recentContact == null) {
                return;
            }
            Logger.debug("deleteObserver RecentContact ===========>");
            List<RecentContactBean> list = adapter.getData();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RecentContactBean contact = list.get(i);
                if (TextUtils.equals(contact.getContactId(), recentContact.getContactId()) && contact.getSessionType() == recentContact.getSessionType()) {
                    adapter.remove(contact);
                    if (adapter.getItemCount() == 0) {
                        showEmpty2();
                    }

                    return;
                }
            }
        }
    };

    /**
     * Status changes are not applied while the list is scrolling (scroll state other than 0, the
     * idle state). Otherwise a rebind is scheduled 3000 ms later, so that bursts of changes are
     * merged.
     */
    private final UserStatusListener userStatusListener = new UserStatusListener() {
        @Override
        public void onAccountsChanged(Set<String> accounts) {
            if (null == adapter || adapter.getData().size() <= 0 || isActivityUnavailable()) {
                return;
            }
            if (recyclerView != null && recyclerView.getScrollState() != 0) {
                return;
            }

            scheduleRefresh(3000L);
        }
    };

    /**
     * Clears both flags so the next scheduleRefresh can post again, then rebinds every row, which
     * picks up changes made in place in the beans. If the activity is unavailable it returns
     * before clearing refreshScheduled, so later scheduleRefresh calls stay blocked until
     * onDestroyView resets it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (isActivityUnavailable()) {
                return;
            }
            pendingRefresh = false;
            refreshScheduled = false;

            if (null != adapter && adapter.getData().size() > 0) {
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        }
    };

    /**
     * findMessagePosition also stores the new status in the matching bean, so only that single row
     * needs rebinding. The bounds check guards against the -1 returned when no row holds the
     * message.
     */
    private final Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (null == adapter || adapter.getData().size() <= 0 || isActivityUnavailable()) {
                return;
            }
            int position = findMessagePosition(message.getUuid(), message.getStatus());
            if (position >= 0 && position < adapter.getData().size()) {
                adapter.notifyItemChanged(position);
            }
        }
    };


    /**
     * Works on a copy, so removals never change the SDK's own list. It walks backwards so that
     * removing index i does not shift entries not yet visited. Entries with empty content are
     * dropped unless they belong to an official account, and the rest go to RecentContactManager,
     * whose callback updates matching rows.
     */
    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContactList) {
            if (null == adapter || adapter.getData().size() <= 0 || isActivityUnavailable()) {
                return;
            }
            List<RecentContact> list = new ArrayList<>(recentContactList);
            int count = list.size();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    RecentContact contact = list.get(i);
                    if (TextUtils.isEmpty(contact.getContent()) && !LiveDataHub.isOfficialAccount(contact.getContactId())) {
                        list.remove(i);
                    }
                }
            }
            if (list.size() == 0) {
                return;
            }
            if (null != recentLoader) {
                recentLoader.updateRecentContacts(list);
            }
        }
    };


    /**
     * A linear scan that returns the index of the first row whose msgId equals uuid, or -1. As a
     * side effect it writes the status into that bean before returning.
     */
    private int findMessagePosition(String uuid, MsgStatusEnum status) {
        List<RecentContactBean> list = adapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            RecentContactBean recent = list.get(i);
            if (TextUtils.equals(recent.msgId, uuid)) {
                recent.msgState   = status;
                return i;
            }
        }

        return -1;
    }

    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        loadPage(false);

    }

    /**
     * A refresh (isLoadMore false) resets pageInfo to the first page, while a load-more sends the
     * current page. The LiveData is observed with this fragment as owner, so the callback is
     * dropped once the fragment's lifecycle ends.
     */
    private void loadPage(boolean isLoadMore) {
        if (!isLoadMore) {
            pageInfo.reset();
        }

        LiveData<LiveDataRespData<RecentContactList>> responseLiveData = ((LiveDataRequest) HttpClient.newRequest(ApiUrls.apiUrl("/chat/person/closeList"))
                .addParam("access_token", UserSession.getInstance().getAccessToken())
                .addParam("pageSize", String.valueOf(pageInfo.pageSize))
                .addParam("page", String.valueOf(pageInfo.page)))
                .requestLiveData(RecentContactList.class, true);
        if (responseLiveData != null) {
            responseLiveData.observe(this, new androidx.lifecycle.Observer<LiveDataRespData<RecentContactList>>() {
                @Override
                public void onChanged(LiveDataRespData<RecentContactList> recentContactListLiveDataRespData) {
                    // On success the content view is shown if it is hidden. An empty or null page
                    // ends paging on load-more, and on refresh it finishes the header and shows
                    // the placeholder row.
                    if (recentContactListLiveDataRespData.success) {
                        if (!contentVisible) {
                            showContent();
                        }
                        RecentContactList recentList = recentContactListLiveDataRespData.mData;
                        if (recentList == null || recentList.list== null || recentList.list.size() <= 0) {
                            if (isLoadMore) {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                refreshLayout.finishRefresh();
                                showEmpty2();
                            }

                        } else {
                            List<RecentContactBean> recentContactList = recentList.list;
                            // The page number advances as soon as rows arrive, before the merge
                            // finishes, so the next load-more asks for the following page.
                            pageInfo.nextPage();
                            loadRecentContacts(recentContactList, isLoadMore);
                        }
                    } else {
                        // On failure the exception message is shown in a toast. A failed load-more
                        // marks only the footer as failed and keeps the rows, while a failed
                        // refresh replaces the content with the error page.
                        ToastUtils.show((Object) recentContactListLiveDataRespData.mException.getMessage());
                        if (isLoadMore) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        } else {
                            refreshLayout.finishRefresh();
                            showError();
                        }
                    }
                }
            });
        }
    }

    /**
     * The merge with local session data runs inside Observable.fromCallable, on whatever
     * schedulers SchedulerTransformer applies, and the subscription is added to getDisposables().
     * A null recentLoader yields an empty list.
     */
    private void loadRecentContacts(List<RecentContactBean> recentContactList, boolean isLoadMore) {
        getDisposables().add(Observable.fromCallable(new Callable<List<RecentContactBean>>() {
                    @Override
                    public List<RecentContactBean> call() throws Exception {
                        List<RecentContactBean> list = new ArrayList<>();
                        if (recentLoader != null) {
                            list.addAll(recentLoader.mergeRecentContacts(recentContactList));
                        }

                        return list;
                    }
                })
                .compose(new SchedulerTransformer<>())
                .subscribe(new Consumer<List<RecentContactBean>>() {
                    @Override
                    public void accept(List<RecentContactBean> list) {
                        // The end of paging is judged from the server's page size, not from the
                        // merged count. For example, with pageSize 20 a page of 12 rows ends
                        // paging, while a page of 20 keeps load-more open.
                        if (recentContactList.size() < pageInfo.pageSize) {
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                        int count = list.size();
                        if (isLoadMore) {
                            if (recentContactList.size() >= pageInfo.pageSize) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                            // Appended rows can belong anywhere in the order, so the whole list is
                            // re-sorted and every row rebound rather than only the new range.
                            if (count > 0) {
                                adapter.addData(list);
                                Collections.sort(adapter.getData(), CONTACT_COMPARATOR);
                                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            }
                        } else {
                            // On a refresh, the sorted rows replace the whole list. A merge that
                            // returns nothing shows the placeholder even if the server sent rows.
                            refreshLayout.finishRefresh();
                            if (count > 0) {
                                Collections.sort(list, CONTACT_COMPARATOR);
                                adapter.setList(list);
                                if (recentContactList.size() < pageInfo.pageSize) {
                                    adapter.getLoadMoreModule().loadMoreEnd(true);
                                }
                            }

                            if (count == 0) {
                                showEmpty2();
                            }
                        }

                    }
                }, throwable -> onLoadError(recentContactList, isLoadMore, throwable)));


    }


    /**
     * Handles a merge failure with the same end-of-paging rule as a success. A failed refresh
     * shows the empty placeholder rather than the error page.
     */
    private void onLoadError(List<RecentContactBean> recentContactList, boolean isLoadMore, Throwable throwable) throws Exception {
        Logger.debug("error==" + throwable.getMessage());
        if (recentContactList.size() < pageInfo.pageSize) {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }
        if (isLoadMore) {
            if (recentContactList.size() >= pageInfo.pageSize) {
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else {
            refreshLayout.finishRefresh();
            showEmpty2();
        }

    }


    /**
     * Orders rows for every sort in this fragment. It is package-visible, so code in the same
     * package can sort with the same order.
     */
    static final Comparator<RecentContactBean> CONTACT_COMPARATOR = (o1, o2) -> compareContacts(o1, o2);


    /**
     * The checks run in a fixed order. A row for which StickTopCache.isBlocked is true comes
     * before one for which it is false. Then stick-top rows come before the rest. Then newer
     * msgTime comes first. For example, msgTime 200 against 100 gives a difference of 100 and
     * returns -1, so the 200 row leads, and equal times return 0.
     */
    private static int compareContacts(RecentContactBean first, RecentContactBean second) {
        boolean left = StickTopCache.isBlocked(first);
        boolean right = StickTopCache.isBlocked(second);
        boolean firstTop = StickTopCache.isStickTop(first);
        boolean secondTop = StickTopCache.isStickTop(second);
        if (left ^ right) {
            return !left ? 1 : -1;
        }
        if (firstTop ^ secondTop) {
            return !firstTop ? 1 : -1;
        }

        if (first == null || second == null) {
            return 0;
        }
        long timDiff = first.msgTime - second.msgTime;

        return timDiff == 0L ? 0 : (timDiff <= 0L ? 1 : -1);
    }


    /**
     * Instead of a separate empty view, the list gets a single bean of type 2, and load-more is
     * ended so the placeholder cannot start paging. The base empty view is used only before the
     * adapter exists.
     */
    @Override
    protected void showEmpty2() {
        if (null != adapter) {
            List tmpList = new ArrayList(1);
            RecentContactBean emptyContact = new RecentContactBean();
            emptyContact.type = 2;
            tmpList.add(emptyContact);
            adapter.setList(tmpList);
            adapter.getLoadMoreModule().loadMoreEnd(true);
        } else {
            super.showEmpty2();
        }
    }

    @Override
    protected boolean needsUserInfo() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Tells the loader the fragment is resumed and runs any refresh held back while paused. It is
     * run directly rather than posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != recentLoader) {
            recentLoader.setResumed(true);
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshTask.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != recentLoader) {
            recentLoader.setResumed(false);
        }
    }


    /**
     * Removes a refreshTask still waiting on the main thread and resets refreshScheduled, so a
     * later view can schedule again. It then releases the loader, stops all observers and drops
     * the Digest, which holds a Context, from the adapter before the base class tears the view
     * down.
     */
    @Override
    public void onDestroyView() {
        TaskExecutor.getInstance().removeFromMain(refreshTask);
        refreshScheduled = false;
        if (null != recentLoader) {
            recentLoader.release();
        }
        toggleLifecycleObservers(false);
        if (null != adapter) {
            adapter.setDigestProvider(null);
        }
        super.onDestroyView();
    }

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

    /** The row's title from its last message's remote extension, and a tag for its custom content; shared with
     * the recent chats page (MessageHomeFragment). */
    static class Digest implements RecentContactFormatter {
        /**
         * The Context is used only to resolve string resources for the tags below.
         */
        private final Context context;

        Digest(Context context) {
            this.context = context;
        }

        private String getString(int id) {
            return context.getString(id);
        }

        private String getString(int id, Object... args) {
            return context.getString(id, args);
        }

        /**
         * Returns the "content" entry of the last message's remote extension, or null when the map
         * is missing or empty.
         */
        @Override
        public String formatTitle(RecentContactBean bean) {
            Map<String, Object> ext = bean.remoteMsgExtension;
            if (ext == null || ext.isEmpty()) {
                return null;
            }

            return (String) ext.get("content");
        }

        /**
         * Picks a tag from the attachment's class. A call attachment produces a bracketed status
         * line instead, and any other or missing attachment gives null.
         */
        @Override
        public String formatSubtitle(RecentContactBean contact) {
            MsgAttachment attachment = contact.mMsgAttachment;
            if (attachment instanceof ChatGiftAttachment) {
                return getString(R.string.chat_gift_flag);
            } else if (attachment instanceof GroupInviteAttachment) {
                return getString(R.string.chat_group_card_flag);
            } else if (attachment instanceof ChatCustomEmojiAttachment) {
                return getString(R.string.chat_emoji_flag);
            } else if (attachment instanceof ShareLiveRoomAttachment) {
                return getString(R.string.chat_live_flag);
            } else if (attachment instanceof ShareShortVideoAttachment) {
                return getString(R.string.chat_short_video_flag);
            } else if (attachment instanceof VideoVoiceCallAttachment) {
                VideoVoiceCallAttachment callAttachment = (VideoVoiceCallAttachment) attachment;
                String str = null;
                // A call record is read as outgoing when fromAccount equals the signed-in account
                // id, and the same flag_type then selects different strings. With flag_type 1,
                // call_time 0 means the call was refused, while any other value shows the duration
                // from getTime_msg(). Types 2, 3 and 4 map to busy, not answered and cancelled,
                // and any other type falls back to the duration.
                if (TextUtils.equals(contact.fromAccount, AppFacade.getAccountId())) {
                    if (callAttachment.getFlag_type() == 1) {
                        if (callAttachment.getCall_time() == 0) {
                            str = "[" + getString(R.string.your_private_room_application_has_been_refused) + "]";
                        } else {
                            str = "[" + getString(R.string.call_time_message_item, callAttachment.getTime_msg()) + "]";
                        }
                    } else if (callAttachment.getFlag_type() == 2) {
                        str = "[" + getString(R.string.other_is_busy) + "]";
                    } else if (callAttachment.getFlag_type() == 3) {
                        str = "[" + getString(R.string.other_not_answer) + "]";
                    } else if (callAttachment.getFlag_type() == 4) {
                        str = "[" + getString(R.string.cancelled) + "]";
                    } else {
                        str = "[" + getString(R.string.call_time_message_item, callAttachment.getTime_msg()) + "]";
                    }
                } else {
                    // This branch covers incoming call records. It uses the same flag_type mapping
                    // with the strings for the receiving side.
                    if (callAttachment.getFlag_type() == 1) {
                        if (callAttachment.getCall_time() == 0) {
                            str = "[" + getString(R.string.has_refused) + "]";
                        } else {
                            str = "[" + getString(R.string.call_time_message_item, callAttachment.getTime_msg()) + "]";
                        }
                    } else if (callAttachment.getFlag_type() == 2) {
                        str = "[" + getString(R.string.busy_not_answer) + "]";
                    } else if (callAttachment.getFlag_type() == 3) {
                        str = "[" + getString(R.string.not_answer) + "]";
                    } else if (callAttachment.getFlag_type() == 4) {
                        str = "[" + getString(R.string.cancelled) + "]";
                    } else {
                        str = "[" + getString(R.string.call_time_message_item, callAttachment.getTime_msg()) + "]";
                    }
                }
                return str;
            } else if (attachment instanceof DynamicShareAttachment) {
                return getString(R.string.chat_dynamic_flag);
            }

            return null;
        }
    }
}
