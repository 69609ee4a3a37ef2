/*
 * Fetches a ranked PK list and splits it: the first three entries fill a fixed podium of views,
 * and the rest go to a RecyclerView adapter. Tapping a podium avatar or a list row either tries to
 * enter that user's live room, when its room value says it is live, or opens the user's detail
 * screen. Following a user sends a request, marks the row followed and tells a shared hub.
 * EventBus events of type 15 update the follow state of matching list rows. The views bound in
 * initView are used by initData and the request callbacks, and EventBus registration in initData
 * is paired with unregistration in onDestroy.
 */
package com.calvevik.date.main.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.NetListAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.NetListBean;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.LiveStatusView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网红榜PK
 */
public class PKListFragment extends BaseLazyFragment {

    private ImageView netListBgIv;
    private ImageView netListIconIv;

    /**
     * Views for podium place one, filled from list index 0 by bindTopThree. The second and third
     * groups below mirror it for indices 1 and 2.
     */
    private ImageView firstAvatarIv;
    private ImageView firstRankIv;
    private RelativeLayout firstLivingLayout;
    private LiveStatusView firstLiveStatus;
    private TextView firstNicknameTv;
    private TextView firstIncomeTv;
    private View firstLineView;
    private TextView firstLoseTv;

    private ImageView secondAvatarIv;
    private ImageView secondRankIv;
    private RelativeLayout secondLivingLayout;
    private LiveStatusView secondLiveStatus;
    private TextView secondNicknameTv;
    private TextView secondIncomeTv;
    private View secondLineView;
    private TextView secondLoseTv;

    private ImageView thirdAvatarIv;
    private ImageView thirdRankIv;
    private RelativeLayout thirdLivingLayout;
    private LiveStatusView thirdLiveStatus;
    private TextView thirdNicknameTv;
    private TextView thirdIncomeTv;
    private View thirdLineView;
    private TextView thirdLoseTv;

    /**
     * Shows only the entries from index 3 onward. The first three are on the podium.
     */
    private RecyclerView pkRecyclerView;

    /**
     * Empty-state block, made visible only when the server list has no entries. Its text and icon
     * are set once in initData.
     */
    private LinearLayout noDataLayout;
    private ImageView noDataIconIv;
    private TextView noDataDescTv;

    /**
     * Created in initData and also added as a lifecycle observer. onDestroy uses a non-null value
     * here to decide whether that setup ran and the observers need removing.
     */
    private NetListAdapter netListAdapter;

    /**
     * Works with onFirstLoad and needsLazyReload to configure BaseLazyFragment's lazy loading. The
     * list request is issued only from onFirstLoad.
     */
    @Override
    protected boolean isLazyLoad() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_net_list_pk;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        netListBgIv = (ImageView) findView(R.id.iv_net_list_bg);
        netListIconIv = (ImageView) findView(R.id.iv_net_list_icon);

        // The layout's intermediate ids bind to the second place, highest to the first and primary
        // to the third. The third nickname uses a live_reward_list id. Keep this mapping when
        // editing the layout.
        secondAvatarIv = (ImageView) findView(R.id.net_list_intermediate_avatar_iv);
        secondRankIv = (ImageView) findView(R.id.net_list_intermediate_iv);
        secondLivingLayout = (RelativeLayout) findView(R.id.rl_net_list_intermediate_living);
        secondLiveStatus = (LiveStatusView) findView(R.id.tv_net_list_intermediate_living_status);
        secondNicknameTv = (TextView) findView(R.id.net_list_intermediate_nickname_tv);
        secondIncomeTv = (TextView) findView(R.id.net_list_intermediate_income_tv);
        secondLineView = findView(R.id.vv_net_list_intermediate_line);
        secondLoseTv = (TextView) findView(R.id.tv_net_list_intermediate_lose);

        firstAvatarIv = (ImageView) findView(R.id.net_list_highest_avatar_iv);
        firstRankIv = (ImageView) findView(R.id.net_list_highest_iv);
        firstLivingLayout = (RelativeLayout) findView(R.id.rl_net_list_highest_living);
        firstLiveStatus = (LiveStatusView) findView(R.id.tv_net_list_highest_living_status);
        firstNicknameTv = (TextView) findView(R.id.net_list_highest_nickname_tv);
        firstIncomeTv = (TextView) findView(R.id.net_list_highest_income_tv);
        firstLineView = findView(R.id.vv_net_list_highest_line);
        firstLoseTv = (TextView) findView(R.id.tv_net_list_highest_lose);

        thirdAvatarIv = (ImageView) findView(R.id.net_list_primary_avatar_iv);
        thirdRankIv = (ImageView) findView(R.id.net_list_primary_iv);
        thirdLivingLayout = (RelativeLayout) findView(R.id.rl_net_list_primary_living);
        thirdLiveStatus = (LiveStatusView) findView(R.id.tv_net_list_primary_living_status);
        thirdNicknameTv = (TextView) findView(R.id.live_reward_list_primary_nickname_tv);
        thirdIncomeTv = (TextView) findView(R.id.net_list_primary_income_tv);
        thirdLineView = findView(R.id.vv_net_list_primary_line);
        thirdLoseTv = (TextView) findView(R.id.tv_net_list_primary_lose);

        pkRecyclerView = (RecyclerView) findView(R.id.rv_net_list_pk);

        noDataLayout = (LinearLayout) findView(R.id.ll_common_no_data);
        noDataIconIv = (ImageView) findView(R.id.iv_common_no_data_icon);
        noDataDescTv = (TextView) findView(R.id.tv_common_no_data_desc);

        // The three status views follow the fragment lifecycle and are removed again in onDestroy.
        getLifecycle().addObserver(firstLiveStatus);
        getLifecycle().addObserver(secondLiveStatus);
        getLifecycle().addObserver(thirdLiveStatus);
    }

    @Override
    protected void initData() {
        // The adapter must exist before it is attached below and before any click listener or
        // EventBus event touches it. That is why it is created first here.
        netListAdapter = new NetListAdapter(requireContext(), -1);
        getLifecycle().addObserver(netListAdapter);
        // Registers this fragment for onMsgEvent. onDestroy unregisters it only if it is still
        // registered.
        EventBus.getDefault().register(this);
        ImageLoader.load(activity, "", netListIconIv, R.drawable.icon_pk_list);
        pkRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        pkRecyclerView.setAdapter(netListAdapter);
        noDataDescTv.setText(requireContext().getResources().getString(R.string.net_list_empty));
        noDataIconIv.setImageResource(R.drawable.empty_net_list);

        // Only an unfollowed row (is_follow 0) starts a follow request. Tapping a row already
        // marked followed does nothing, so no second follow request goes out.
        netListAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                NetListBean.ListBean user = (NetListBean.ListBean) adapter.getItem(position);
                if (user.getIs_follow() == 0) {
                    followUser(position, user);
                }
            }
        });

        // A positive room value enters the room with slot 3, which enterLiveRoom treats as an
        // adapter row at the given position. Any other room value opens the detail screen. The
        // podium instead tests room != 0.
        netListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                NetListBean.ListBean user = (NetListBean.ListBean) adapter.getItem(position);

                if (user.getRoom() > 0) {
                    enterLiveRoom(3, user, position);
                } else {
                    // Only the detail path has the fast double-click guard here. The live path
                    // relies on the connection check and loading dialog in enterLiveRoom.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    UserDetailActivity.start(getActivity(), user.getUid());
                }
            }
        });
    }

    @Override
    protected void onFirstLoad() {
        // The only caller of requestNetList, so the list is loaded when the base class triggers
        // the first load.
        requestNetList();
    }

    /**
     * Sends the stored access token to the top PK endpoint. The returned disposable is added to
     * getDisposables(), and a successful response is passed to handleNetList.
     */
    private void requestNetList() {
        String accessToken = PreferenceStore.getString("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.request(ApiUrls.baseUrl + ApiUrls.topPkPath).params("access_token", accessToken)).execute(
                new ResponseCallback<NetListBean>(dialogProvider, true, true) {
                    @Override
                    public void onSuccess(NetListBean netListBean) {
                        handleNetList(netListBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Errors go only to the base callback. The podium and list keep whatever
                        // they showed before.
                        super.onError(e);
                    }

                    // getList() is dereferenced without a check, so the response must carry a
                    // list, possibly empty.
                    public void handleNetList(NetListBean result) {

                        // Indices 0 to 2 go to the podium and only the rest go to the adapter. For
                        // example, 5 entries put entries 0 to 2 on the podium and entries 3 and 4
                        // in the list; with 3 or fewer the adapter is given an empty list.
                        if (result.getList().size() > 0) {
                            // the first three are shown in the podium, the rest go to the list
                            if (result.getList().size() > 3) {
                                // subList returns a view over the response list rather than a
                                // copy, so the adapter's data shares that backing list.
                                netListAdapter.setNewInstance(result.getList().subList(3, result.getList().size()));
                            } else {
                                netListAdapter.setNewInstance(new ArrayList<NetListBean.ListBean>());
                            }

                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            netListAdapter.setNewInstance(new ArrayList<NetListBean.ListBean>());
                            noDataLayout.setVisibility(View.VISIBLE);
                        }

                        // Runs on both branches, so an empty response also resets all three podium
                        // places to their placeholders.
                        bindTopThree(result.getList());
                    }
                }
        ));
    }

    /**
     * Each place k (0, 1, 2) is filled only when list.size() > k. Otherwise its rank, line and
     * lose views become INVISIBLE, keeping their layout space. The avatar falls back to the
     * default drawable, the nickname shows the empty-list string, and the win and lose texts are
     * blanked. For example, with 2 entries, places one and two are filled and place three shows
     * the placeholder.
     */
    private void bindTopThree(final List<NetListBean.ListBean> list) {
        firstRankIv.setVisibility(list.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        firstLineView.setVisibility(list.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        firstLoseTv.setVisibility(list.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        ImageLoader.load(activity, list.size() > 0 ? list.get(0).getAvatar() : "",
                firstAvatarIv, R.drawable.icon_user_default_avatar);
        firstNicknameTv.setText(list.size() > 0 ? list.get(0).getName() : activity.getResources().getString(R.string.net_list_empty));
        // Both texts are a fixed prefix followed by the entry's win or lose count.
        firstIncomeTv.setText(list.size() > 0 ? "\u80dc " + list.get(0).getWin() : "");
        firstLoseTv.setText(list.size() > 0 ? "\u8d1f " + list.get(0).getLose() : "");

        // A nonzero room shows the living badge and sets the status view to state 2. Otherwise the
        // badge is GONE and the state is 1, the same pair enterLiveRoom applies when it clears a
        // room.
        firstLivingLayout.setVisibility(list.size() > 0 && list.get(0).getRoom() != 0 ? View.VISIBLE : View.GONE);
        firstLiveStatus.setPlaying(list.size() > 0 && list.get(0).getRoom() != 0 ? 2 : 1);
        // The listener captures this call's list. Each rebind replaces the listener, so taps
        // always act on the latest response. Podium taps pass position 0, which enterLiveRoom
        // ignores for slots 0 to 2.
        firstAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (list.size() > 0) {
                    if (list.get(0).getRoom() != 0) {
                        enterLiveRoom(0, list.get(0), 0);
                    } else {
                        // 主播离线
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), list.get(0).getUid());
                    }
                }
            }
        });

        // Same pattern as place one, for index 1 and slot 1.
        secondRankIv.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        secondLineView.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        secondLoseTv.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);

        ImageLoader.load(activity, list.size() > 1 ? list.get(1).getAvatar() : "",
                secondAvatarIv, R.drawable.icon_user_default_avatar);
        secondNicknameTv.setText(list.size() > 1 ? list.get(1).getName() : activity.getResources().getString(R.string.net_list_empty));
        secondIncomeTv.setText(list.size() > 1 ? "\u80dc " + list.get(1).getWin() : "");
        secondLoseTv.setText(list.size() > 1 ? "\u8d1f " + list.get(1).getLose() : "");

        secondLivingLayout.setVisibility(list.size() > 1 && list.get(1).getRoom() != 0 ? View.VISIBLE : View.GONE);
        secondLiveStatus.setPlaying(list.size() > 1 && list.get(1).getRoom() != 0 ? 2 : 1);
        secondAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (list.size() > 1) {
                    if (list.get(1).getRoom() != 0) {
                        enterLiveRoom(1, list.get(1), 0);
                    } else {
                        // 主播离线
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), list.get(1).getUid());
                    }
                }
            }
        });

        // Same pattern as place one, for index 2 and slot 2.
        thirdRankIv.setVisibility(list.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        thirdLineView.setVisibility(list.size() > 2 ? View.VISIBLE : View.INVISIBLE);
        thirdLoseTv.setVisibility(list.size() > 2 ? View.VISIBLE : View.INVISIBLE);

        ImageLoader.load(activity, list.size() > 2 ? list.get(2).getAvatar() : "",
                thirdAvatarIv, R.drawable.icon_user_default_avatar);
        thirdNicknameTv.setText(list.size() > 2 ? list.get(2).getName() : activity.getResources().getString(R.string.net_list_empty));
        thirdIncomeTv.setText(list.size() > 2 ? "\u80dc " + list.get(2).getWin() : "");
        thirdLoseTv.setText(list.size() > 2 ? "\u8d1f " + list.get(2).getLose() : "");

        thirdLivingLayout.setVisibility(list.size() > 2 && list.get(2).getRoom() != 0 ? View.VISIBLE : View.GONE);
        thirdLiveStatus.setPlaying(list.size() > 2 && list.get(2).getRoom() != 0 ? 2 : 1);
        thirdAvatarIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (list.size() > 2) {
                    if (list.get(2).getRoom() != 0) {
                        enterLiveRoom(2, list.get(2), 0);
                    } else {
                        // 主播离线
                        if (AppUtils.isFastDoubleClick()) {
                            return;
                        }
                        UserDetailActivity.start(getActivity(), list.get(2).getUid());
                    }
                }
            }
        });
    }

    /**
     * slot 0-2 is a podium place, any other value refers to the adapter item at position
     */
    private void enterLiveRoom(final int slot, final NetListBean.ListBean user, final int position) {
        // The enter request is sent only when the chat room manager is neither connected nor
        // paused. In every other case the user just sees the in_live_room toast.
        if (!NimChatRoomManager.getInstance().isConnected() &&
                !NimChatRoomManager.getInstance().isPaused()) {

            // The loading dialog shown here is dismissed at the start of handleEnterResult,
            // whatever the result.
            showLoading(false);

            String accessToken = PreferenceStore.getString("access_token");

            // The room value is sent as a string. The LiveData is observed with the fragment as
            // owner, so the observer is bound to this fragment's lifecycle.
            LiveEnterRepository.getInstance().enterLive(accessToken, "" + user.getRoom())
                    .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                @Override
                public void onChanged(CommRespData<IsEnterLiveBean> isEnterLiveBeanCommRespData) {
                    handleEnterResult(isEnterLiveBeanCommRespData);
                }

                public void handleEnterResult(CommRespData<IsEnterLiveBean> result) {
                    dismissLoading();
                    if (result.success) {
                        // If the returned chat room id is already the manager's current room, only
                        // a toast is shown. Otherwise a type 80 event carrying the manager's
                        // current room id is posted before the live room starts and the host
                        // activity finishes.
                        if (NimChatRoomManager.getInstance().isCurrentRoom(String.valueOf(result.mData.getInfo().getChat_room_id()))) {
                            ToastUtils.show((Object) getString(R.string.in_live_room));
                        } else {
                            MsgEvent msgEvent = new MsgEvent();
                            msgEvent.setType(80);
                            msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId());
                            EventBus.getDefault().post(msgEvent);

                            ActivityNavigator.startLiveRoom(requireActivity(), result, result.mData.getInfo().getType(),
                                    false, 0, false);
                            finishHostActivity();
                        }
                    } else {
                        // For error code 601000, the entry's room is set to 0 and only its own UI
                        // is refreshed. A podium slot hides its badge and sets state 1, and any
                        // other slot rebinds the adapter row at position. Because the same user
                        // object is held by the podium listener or the adapter, a later tap on it
                        // opens the detail screen instead, since room is now 0. Other error codes
                        // change nothing beyond dismissing the loading dialog.
                        if (result.errorCode == 601000) {
                            user.setRoom(0);
                            if (slot == 0) {
                                firstLivingLayout.setVisibility(View.GONE);
                                firstLiveStatus.setPlaying(1);
                            } else if (slot == 1) {
                                secondLivingLayout.setVisibility(View.GONE);
                                secondLiveStatus.setPlaying(1);
                            } else if (slot == 2) {
                                thirdLivingLayout.setVisibility(View.GONE);
                                thirdLiveStatus.setPlaying(1);
                            } else {
                                netListAdapter.setData(position, user);
                            }
                        }
                    }

                }
            });
        } else {
            ToastUtils.show((Object) getString(R.string.in_live_room));
        }
    }

    /**
     * 关注主播
     */
    private void followUser(final int position, final NetListBean.ListBean user) {
        // Posts the user id with status "1" to the follow endpoint. The position and user captured
        // at click time are used by the success handler.
        String accessToken = PreferenceStore.getString("access_token");
        getDisposables().add(((LiveDataRequest) HttpClient.request(ApiUrls.baseUrl + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", user.getUid())
                .params("status", "1")).execute(
                new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean commBean) {
                        handleFollowSuccess(commBean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleFollowSuccess(CommonBean result) {
                        // On success the row is marked followed and rebound at the captured
                        // position. That disables further follow taps on it through the is_follow
                        // check in initData. LiveDataHub is then told so other observers see the
                        // new state.
                        ToastUtils.show((Object) getText(R.string.already_attention).toString());
                        // 更新数据
                        user.setIs_follow(1);
                        netListAdapter.setData(position, user);

                        // 全局监听主播关注状态
                        LiveDataHub.getInstance().updateFollowStatus(user.getUid(), true);
                    }
                }
        ));

    }

    /**
     * Delivered on the main thread, so the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        switch (event.getType()) {
            // Scans adapter rows in order and updates only the first whose uid matches, setting
            // is_follow to 1 or 0 from the event's boolean. Podium places are not covered, since
            // only indices 3 and up are in the adapter.
            case 15:
                for (int i = 0; i < netListAdapter.getData().size(); i++) {
                    // TextUtils.equals accepts nulls on either side, so a missing user id simply
                    // matches nothing.
                    if (TextUtils.equals(event.getUserId(), netListAdapter.getData().get(i).getUid())) {
                        netListAdapter.getData().get(i).setIs_follow(event.isBooleanResult() ? 1 : 0);
                        netListAdapter.setData(i, netListAdapter.getData().get(i));

                        break;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check keeps unregister from being called when initData never registered
        // this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // A non-null adapter shows that initData ran, and only then are the adapter and the three
        // status views removed as lifecycle observers.
        if (netListAdapter != null) {
            getLifecycle().removeObserver(netListAdapter);
            getLifecycle().removeObserver(thirdLiveStatus);
            getLifecycle().removeObserver(secondLiveStatus);
            getLifecycle().removeObserver(firstLiveStatus);
        }
    }

    /**
     * Answers BaseLazyFragment's reload query with true, alongside isLazyLoad.
     */
    @Override
    protected boolean needsLazyReload() {
        return true;
    }
}
