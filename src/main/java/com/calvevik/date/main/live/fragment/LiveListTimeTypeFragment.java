/*
 * Shows one ranking list for one period. On its first lazy load it requests the charm ranking or
 * the rich ranking for dateType. It shows the entries from the fourth onward, and posts the whole
 * list on EventBus as type 56 or 57 so that a subscriber receives all entries, including the three
 * left out here. Tapping a row either enters that user's live room through LiveEnterRepository or
 * opens the user's detail page, and a child click follows an unfollowed user. It registers on
 * EventBus in initData and unregisters in onDestroy, and it listens for type 15 events to keep
 * follow flags in sync.
 */
package com.calvevik.date.main.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.NetListAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.base.click.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveListTimeTypeFragment extends BaseLazyFragment {
    /**
     * Read from the "parentType" argument and also passed to the adapter; 0 selects the charm
     * ranking and any other value selects the rich ranking.
     */
    private int parentType;
    /**
     * Read from the "type" argument; it is sent as date_type and copied into the posted list
     * event.
     */
    private int dateType;
    private RecyclerView recyclerView;
    private NetListAdapter adapter;
    private LinearLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataDesc;
    /**
     * Read once in initData and reused by both list requests and by followUser; enterLiveRoom
     * reads the token again on its own.
     */
    private String accessToken;

    /**
     * The keys "parentType" and "type" must match the ones initData reads back; the second
     * parameter ends up in dateType.
     */
    public static Fragment newInstance(int parentType, int type) {
        LiveListTimeTypeFragment fragment = new LiveListTimeTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("parentType", parentType);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_list_time;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findView(R.id.rv_net_list);
        noDataLayout = findView(R.id.ll_common_no_data);
        noDataIcon = findView(R.id.iv_common_no_data_icon);
        noDataDesc = findView(R.id.tv_common_no_data_desc);
    }

    @Override
    protected void initData() {
        // Registration happens before the adapter is created, which is why onMsgEvent checks the
        // adapter for null.
        EventBus.getDefault().register(this);
        parentType = getArguments().getInt("parentType");
        dateType = getArguments().getInt("type");
        adapter = new NetListAdapter(requireContext(), parentType);

        // The adapter follows this fragment's lifecycle until onDestroy removes it again.
        getLifecycle().addObserver(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);

        noDataDesc.setText(requireContext().getResources().getString(R.string.net_list_empty));
        noDataIcon.setImageResource(R.drawable.empty_net_list);
        accessToken = PreferenceStore.getString2("access_token");

        // A child click only acts when is_follow is 0, so taps on an already followed user do
        // nothing.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                NetListBean.ListBean bean = (NetListBean.ListBean) adapter.getItem(position);
                if (bean.getIs_follow() == 0) {//未关注
                    followUser(position, bean);
                }
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NetListBean.ListBean bean = (NetListBean.ListBean) adapter.getItem(position);
                // Room entry has no fast-double-click guard; only the profile branch does.
                if (bean.getRoom() > 0) {//0-无房间，>0 对应房间号
                    enterLiveRoom(bean, position);
                } else {
                    if (AppUtils.isFastDoubleClick()) return;
                    //进入用户主页
                    UserDetailActivity.start(getActivity(), bean.getUid());
                }
            }
        });
    }

    @Override
    protected void onFirstLoad() {

        // parentType 0 means charm ranking; every other value loads the rich ranking through
        // loadRichList.
        if (parentType == 0) loadLiveList();
        else loadRichList();
    }

    private void loadLiveList() {
        LiveDataRequest request = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.topCharmPath)
                .params("access_token", accessToken)
                .params("date_type", dateType + "");
        // Adding the request to getDisposables ties its lifetime to this fragment's disposable
        // container.
        getDisposables().add(request.execute(new ResponseCallback<NetListBean>(dialogProvider, false, true) {
            @Override
            public void onSuccess(NetListBean baseEntity) {
                NetListBean resp = (NetListBean) baseEntity;
                handleList(resp);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleList(NetListBean resp) {

                // Only the entries after the first three reach the adapter. For example, 5 entries
                // put items 3 and 4 in the list. 2 entries give an empty adapter but still hide
                // the no-data layout, and only 0 entries show it.
                if (resp.getList().size() > 0) {
                    if(resp.getList().size()>3){
                        adapter.setNewInstance(resp.getList().subList(3,resp.getList().size()));
                    } else {
                        adapter.setNewInstance(new ArrayList<>());
                    }
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    adapter.setNewInstance(new ArrayList<>());
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // The event always carries the full response list, including the first three
                // entries, whatever the adapter received.
                postNetListEvent(0, dateType, resp.getList());
            }
        }));
    }

    private void loadRichList() {
        LiveDataRequest request = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.topRichPath)
                .params("access_token", accessToken)
                .params("date_type", dateType + "");
        getDisposables().add(request.execute(new ResponseCallback<NetListBean>(dialogProvider, false, true) {
            @Override
            public void onSuccess(NetListBean baseEntity) {
                NetListBean resp = (NetListBean) baseEntity;
                handleList(resp);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleList(NetListBean resp) {

                if (resp.getList().size() > 0) {
                    if(resp.getList().size()>3){
                        adapter.setNewInstance(resp.getList().subList(3,resp.getList().size()));
                    } else {
                        adapter.setNewInstance(new ArrayList<>());
                    }
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    adapter.setNewInstance(new ArrayList<>());
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // Same flow as the charm list, but source code 2 maps to event type 57.
                postNetListEvent(2, dateType, resp.getList());
            }
        }));
    }

    /**
     * Posts status "1" for the chosen user. The same bean object is then updated in place and
     * written back at the position captured at click time.
     */
    private void followUser(int position, NetListBean.ListBean bean) {
        LiveDataRequest request = HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", bean.getUid())
                .params("status", "1");
        getDisposables().add(request.execute(new ResponseCallback<CommonBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(CommonBean baseEntity) {
                CommonBean resp = (CommonBean) baseEntity;
                handleFollowResult(resp);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleFollowResult(CommonBean resp) {
                ToastUtils.show((Object) getText(R.string.already_attention).toString());
                bean.setIs_follow(1);
                // setData replaces the row at that position so that it redraws with the new follow
                // flag.
                adapter.setData(position, bean);

                // Also tells LiveDataHub, so that other observers of follow state see the change.
                LiveDataHub.getInstance().updateFollow(bean.getUid(), true);
            }
        }));
    }

    /**
     * Refuses to enter when the chat room manager is connected or paused. Otherwise it shows the
     * loading view and observes the repository's LiveData with this fragment as owner, so updates
     * stop when the fragment's lifecycle ends.
     */
    private void enterLiveRoom(NetListBean.ListBean bean, int position) {
        if (NimChatRoomManager.getInstance().isConnected() || NimChatRoomManager.getInstance().isPaused()) {
            ToastUtils.show((Object) getString(R.string.in_live_room));
            return;
        }
        Logger.log("chatroomId = " + NimChatRoomManager.getInstance().getRoomId2());
        showLoading(false);

        String access_token = PreferenceStore.getString2("access_token");
        LiveEnterRepository liveEnterRepository = LiveEnterRepository.getInstance();
        LiveData<CommRespData<IsEnterLiveBean>> observable = liveEnterRepository.enterLive(access_token, bean.getRoom() + "");

        observable.observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> data) {
                handleEnterResult(data);
            }

            public void handleEnterResult(CommRespData<IsEnterLiveBean> data) {
                // Loading is dismissed before either branch, so both success and failure clear it.
                dismissLoading();
                if (data.success) {
                    // If the returned chat room is already the current one, it only shows a toast
                    // and does not navigate.
                    if (NimChatRoomManager.getInstance().isCurrentRoom(String.valueOf(data.mData.getInfo().getChat_room_id()))) {
                        ToastUtils.show((Object) getString(R.string.in_live_room));
                        return;
                    }
                    // Posts type 80 with the current room id before starting the new live room,
                    // then starts the room screen and finishes the host activity.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(80);
                    msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                    EventBus.getDefault().post(msgEvent);

                    ActivityNavigator.startLiveRoom(requireActivity(), data, data.mData.getInfo().getType(), false, 0, false);
                    finishHostActivity();
                } else {
                    // On error 601000 the room is cleared to 0, so the next tap on this row goes
                    // to the user's profile instead of trying the room again.
                    if (data.errorCode == 601000) {
                        bean.setRoom(0L);
                        adapter.setData(position, bean);
                    }
                }
            }
        });
    }

    /**
     * Source 0 maps to event type 56 and source 2 maps to type 57; any other value sets no type
     * before posting.
     */
    private void postNetListEvent(int type, int netListType, List<NetListBean.ListBean> beanList) {
        MsgEvent msgEvent = new MsgEvent();
        if (type == 0) {
            msgEvent.setType(56);
        } else if (type == 2) {
            msgEvent.setType(57);
        }
        msgEvent.setNetListType(netListType);
        msgEvent.setNetListBeans(beanList);
        EventBus.getDefault().post(msgEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Events can arrive before initData has created the adapter, or when it never ran.
        if (adapter == null) return;
        if (event.getType() == 15) {//改变直播间关注
            // Only the first row whose uid equals the event's user id is updated; is_follow
            // becomes 1 or 0 from booleanResult.
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (TextUtils.equals(event.getUserId(), adapter.getData().get(i).getUid())) {
                    adapter.getData().get(i).setIs_follow(event.isBooleanResult() ? 1 : 0);
                    adapter.setData(i, adapter.getData().get(i));
                    break;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            getLifecycle().removeObserver(adapter);
        }
        // The registration check covers a fragment destroyed before initData registered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected boolean needsLazyReload() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }
}
