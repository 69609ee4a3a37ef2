/*
 * Shows one page of the user's friend list in a picker that is shared with sibling pages, and
 * keeps each row's selected flag in step with the FriendSelectData store. getDataLiveData fetches
 * 20 rows per page and marks each row from that store. onItemClick either opens a chat (type 1) or
 * toggles the row, writes the store and posts a type-32 MsgEvent. onMsgEvent applies type-32
 * events, including this page's own, to matching rows. The fragment registers on EventBus in
 * initData and unregisters in onDestroy, so these two calls must stay paired.
 */
package com.calvevik.date.main.message.friend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.BaseFriendAdapter;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.main.message.base.BaseListFragment;
import com.calvevik.date.main.viewholder.BaseFriendVewHolder;
import com.calvevik.date.model.FriendSelectData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FriendFragment extends BaseListFragment<FriendBean, BaseFriendVewHolder> {
    private String userId;
    /**
     * Mode passed in by the host: 1 opens a chat on click, every other value toggles selection,
     * and only 2, 4 and 5 cap the selection at 20.
     */
    private int type;
    /**
     * Set only in type 3, from the comma-separated preselection string.
     */
    private String[] split;

    public static FriendFragment newInstance(int type, String selectDatas, String groupId) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("key_select_datas", selectDatas);
        args.putString("key_id", groupId);
        FriendFragment fragment = new FriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        type = arguments.getInt("type", 1);
        // Read from "key_id", the key that newInstance fills with the groupId argument.
        userId = arguments.getString("key_id", "");
        String selectDatas = arguments.getString("key_select_datas", "");
        // Only type 3 preloads the preselection. For example, "7,9" splits into two ids, and an id
        // already in the store is not passed to setSelectDatas again, so it is not added twice.
        if (type == 3 && !TextUtils.isEmpty(selectDatas)) {
            split = selectDatas.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!FriendSelectData.getInstance().getSelectDatas().contains(split[i])) {
                    FriendSelectData.getInstance().setSelectDatas(split[i], true);
                }
            }
        }

    }

    @Override
    protected void onEmptyViewReady() {
        ((ImageView) findView(R.id.empty_page_iv)).setImageResource(R.drawable.empty_black_list_icon);
        ((TextView) findView(R.id.frag_consumer_records_hint_tv)).setText(getString(R.string.no_friend_hint));
    }

    @Override
    protected LiveData<List<FriendBean>> getDataLiveData() {
        // Returned right away and filled later, when fetchFriends emits for the base class's
        // pageNum with a page size of 20. A null list is dropped, so observers get nothing for
        // that load.
        SingleLiveData<List<FriendBean>> listLiveData = new SingleLiveData<>();
        ApiRepository.getInstance()
                .fetchFriends(getEventType(), UserSession.getInstance().getAccessToken(), pageNum, 20)
                .observe(this, new Observer<List<FriendBean>>() {
                    @Override
                    public void onChanged(List<FriendBean> bodyBean) {
                        handleList(bodyBean);
                    }

                    public void handleList(List<FriendBean> bodyBean) {
                        if (bodyBean == null) {
                            return;
                        }
                        // Selection flags are recomputed from the shared store on each emission,
                        // so a row picked on another tab or an earlier load shows as selected here
                        // too.
                        for (int i = 0; i < bodyBean.size(); i++) {
                            if (FriendSelectData.getInstance().getSelectDatas().contains(bodyBean.get(i).getId())) {
                                bodyBean.get(i).setSelect(true);
                            } else {
                                bodyBean.get(i).setSelect(false);
                            }
                        }
                        listLiveData.setValue(bodyBean);
                    }
                });
        return listLiveData;
    }

    @Override
    protected void onItemClick(View view, int position) {
        FriendBean friendBean = (FriendBean) adapter.getData().get(position);
        if (type == 1) {
            LiveDataHub.getInstance().openChat(requireContext(), friendBean.getId());
        } else if (type == 4 || type == 2 || type == 5) {
            // The limit check runs before the toggle, so at 20 selected ids a click that would add
            // a row in these modes only shows the toast.
            if (!friendBean.isSelect() && FriendSelectData.getInstance().getSelectDatas().size() == 20) {
                ToastUtils.show((Object) getText(R.string.most_select_twenty_people).toString());
                return;
            }
            // Toggle order: the store first, then the bean flag, then the adapter row, and last
            // the type-32 event carrying the id and new state. The host uses that event to refresh
            // its complete button, and the list pages use it to sync their rows.
            MsgEvent event = new MsgEvent();
            if (friendBean.isSelect()) {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), false);
                friendBean.setSelect(false);
                event.setBooleanResult(false);
            } else {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), true);
                friendBean.setSelect(true);
                event.setBooleanResult(true);
            }
            adapter.setData(position, friendBean);
            event.setType(32);
            event.setUserId(friendBean.getId());
            EventBus.getDefault().post(event);
        } else {
            // Same toggle as above, with no 20-item cap. It covers type 3, type 6 and any other
            // mode that is not 1, 2, 4 or 5.
            MsgEvent event = new MsgEvent();
            if (friendBean.isSelect()) {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), false);
                friendBean.setSelect(false);
                event.setBooleanResult(false);
            } else {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), true);
                friendBean.setSelect(true);
                event.setBooleanResult(true);
            }
            adapter.setData(position, friendBean);
            event.setType(32);
            event.setUserId(friendBean.getId());
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected BaseQuickAdapter<FriendBean, BaseFriendVewHolder> createAdapter() {
        return new BaseFriendAdapter(type);
    }

    @Override
    protected int getEventType() {
        // Passed to fetchFriends as the list kind.
        return 1;
    }

    @Override
    protected void initData() {
        super.initData();
        EventBus.getDefault().register(this);
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, unreadObserver);
    }

    /**
     * Only the first delivery after observe can be a value that was already handled. Later
     * deliveries are processed whatever their handled state.
     */
    private boolean isFirstEvent = true;
    private final Observer<Event<MsgEventInfo>> unreadObserver = this::onUnreadChanged;

    private void onUnreadChanged(Event<MsgEventInfo> unreadNum) {
        if (unreadNum == null) {
            return;
        }
        MsgEventInfo eventInfo = unreadNum.peekContent();
        // On the first delivery, skip an event that was already handled
        if (isFirstEvent) {
            isFirstEvent = false;
            if (unreadNum.hasBeenHandled()) {
                return;
            }
        }
        if (eventInfo == null) {
            return;
        }
        // The local variable shadows the mode field. Action types 7 and 8 turn the base class's
        // lifecycle observers off.
        int type = eventInfo.actionType;
        if (type == 7 || type == 8) {
            toggleLifecycleObservers(false);
        }
    }

    @Override
    public boolean onDisconnected() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Only type 32 is handled. Every row whose id matches gets the posted state, and ids not
        // loaded on this page are ignored.
        switch (msgEvent.getType()) {
            case 32:
                List<FriendBean> list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getId(), msgEvent.getUserId())) {
                        FriendBean friendBean = (FriendBean) list.get(i);
                        friendBean.setSelect(msgEvent.isBooleanResult());
                        adapter.setData(i, friendBean);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super so that no type-32 events reach this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
