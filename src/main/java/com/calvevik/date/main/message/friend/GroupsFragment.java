/*
 * Shows the user's groups as a paged list fetched from the server. When type is 2 or 5, tapping a
 * row toggles its selection in a shared singleton, capped at 20; for any other type it opens that
 * group's chat. initData registers with EventBus, builds the list and requests the first page, and
 * onDataLoaded wires pull-to-refresh, load-more and item clicks. Every fetch goes through
 * onDisconnected, which sends pageInfo's current page and size, then replaces or appends rows and
 * advances pageInfo on success. Refresh and an event of type 35 reset pageInfo before fetching,
 * and onDestroy unregisters from the bus.
 */
package com.calvevik.date.main.message.friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.message.adapter.MyGroupsAdapter;
import com.calvevik.date.main.message.bean.MyGroupsBean;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.model.FriendSelectData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import com.calvevik.date.view.refreshlayout.CustomSmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsFragment extends BaseDataFragment {

    private RecyclerView recyclerView;
    private MyGroupsAdapter adapter;
    private int type;

    private PageInfo pageInfo;

    private CustomSmartRefreshLayout refreshLayout;

    @Override
    protected void parseArguments(Bundle arguments) {
        // Defaults to 1 when the argument is absent; only the values 2 and 5 change click handling
        // here, and the value is also handed to the adapter.
        type = arguments.getInt("type", 1);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_my_groups);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.layout_no_groups);
    }

    @Override
    protected void onContentReady() {
        refreshLayout = findView(R.id.srl_my_groups);
        recyclerView = findView(R.id.rv_my_groups);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        pageInfo = new PageInfo();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g.
        // 30.6px becomes 31 rather than 30.
        int divideWidth = (int) (getResources().getDimension(R.dimen.sw_dp_11) + 0.5f);
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration(requireContext(), getResources().getDrawable(R.drawable.divider_comm_drawable), divideWidth));
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MyGroupsAdapter(requireActivity(), type);

        recyclerView.setAdapter(adapter);

        // pageInfo was just created, so this request asks for the first page and handleResult
        // takes the replace branch.
        onDisconnected();

    }

    @Override
    protected void onDataLoaded() {

        refreshLayout.setCustomRefreshListener(new CustomSmartRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes it ask for the first page, so the result
                // replaces the list instead of being appended to it.
                pageInfo.reset();
                onDisconnected();
            }
        });

        refreshLayout.setCustomLoadMoreListener(new CustomSmartRefreshLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // No reset here, so the request uses the page that the last successful
                // handleResult advanced to.
                onConnected();
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MyGroupsBean.ListBean listBean = (MyGroupsBean.ListBean) adapter.getData().get(position);
                // The adapter's row is cast to ListBean, so the list must only ever hold
                // MyGroupsBean list items.
                if (type != 2 && type != 5) {
                    GroupMessageActivity.openChat(requireActivity(), listBean.getId(), false);
                } else {
                    // At most 20 groups can be selected; deselecting is always allowed
                    if (!listBean.isSelect() && FriendSelectData.getInstance().getSelectGroupDatas().size() == 20) {
                        ToastUtils.show(getText(R.string.most_select_twenty_people).toString());
                        return;
                    }
                    MsgEvent msgEvent = new MsgEvent();
                    // The shared selection store and the bean's own flag are flipped together so
                    // that both agree on the group's state.
                    if (listBean.isSelect()) {
                        FriendSelectData.getInstance().setSelectGroupDatas(listBean.getId(), false);
                        listBean.setSelect(false);
                    } else {
                        FriendSelectData.getInstance().setSelectGroupDatas(listBean.getId(), true);
                        listBean.setSelect(true);
                    }
                    // Writing the bean back at the same position makes that row redraw with its
                    // new selection state.
                    GroupsFragment.this.adapter.setData(position, listBean);
                    // Notify that the group selection changed
                    msgEvent.setType(42);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    private void onConnected() {
        onDisconnected();
    }

    private void onDisconnected() {

        // The token is read on each request, so a token changed elsewhere is picked up by the next
        // refresh or load-more.
        String token = PreferenceStore.getString("access_token");
        String url = ApiUrls.baseUrl + ApiUrls.teamTeamsPath;
        ((LiveDataRequest) HttpClient.newRequest(url)
                .addParam("access_token", token)
                .addParam("page", "" + pageInfo.page)
                .addParam("limit", "" + pageInfo.pageSize))
                .requestResult(new HttpCallback2<MyGroupsBean>() {
                    @Override
                    public void onSuccess(MyGroupsBean result) {
                        handleResult(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show(e.getMessage());
                        // Both indicators are ended because the failed request may have come from
                        // either a refresh or a load-more. pageInfo is not advanced, so a retry
                        // asks for the same page.
                        refreshLayout.endRefresh(false);
                        refreshLayout.endLoadMore(false);
                    }

                    public void handleResult(MyGroupsBean myGroupsBean) {
                        refreshLayout.endRefresh();
                        // Whether the page is the first one decides between replacing the list and
                        // appending to it.
                        if (pageInfo.isFirstPage()) {
                            if (myGroupsBean.getList().size() > 0) {
                                showContent();
                                adapter.setList(myGroupsBean.getList());
                                adapter.notifyDataSetChanged();
                                // Report the total group count
                                MsgEvent msgEvent = new MsgEvent();
                                msgEvent.setType(31);
                                msgEvent.setAmount(myGroupsBean.getCount());
                                EventBus.getDefault().post(msgEvent);
                            } else {
                                // An empty first page shows the empty view, and no count event is
                                // posted.
                                showEmpty2();
                            }
                        } else {
                            adapter.addData(myGroupsBean.getList());
                        }
                        // A page shorter than pageSize marks the end; e.g. with a page size of 20,
                        // a reply of 12 items stops load-more, while 20 items keeps it enabled.
                        if (myGroupsBean.getList().size() < pageInfo.pageSize) {
                            refreshLayout.endLoadMoreWithNoMoreData();
                        } else {
                            refreshLayout.endLoadMore();
                        }
                        // The page advances after every successful reply, including an empty first
                        // page, so the next load-more asks for the page after it.
                        pageInfo.nextPage();
                    }
                });
    }

    /**
     * MAIN thread mode keeps the reload and the list updates it triggers on the UI thread,
     * whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Reload the list from the first page
        if (msgEvent.getType() == 35) {
            pageInfo.reset();
            onDisconnected();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData; without it the bus would keep delivering
        // events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }
}
