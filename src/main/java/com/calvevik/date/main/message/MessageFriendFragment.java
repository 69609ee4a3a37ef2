/*
 * Shows the friend list, list type 2, in pages of 20, with each row's selected state mirrored from
 * the FriendSelectData singleton. The type argument decides what a tap does: type 1 opens a chat,
 * and other types toggle selection. Types 2, 4 and 5 cap the selection at 20. Each toggle is
 * broadcast as a MsgEvent of type 32, which this fragment also receives to update matching rows.
 * Events 76 and 77 scroll to the top and refresh. Type 3 preselects ids passed in the
 * "key_select_datas" argument.
 */
package com.calvevik.date.main.message;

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
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.adapter.BaseFriendAdapter;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.main.viewholder.BaseFriendVewHolder;
import com.calvevik.date.model.FriendSelectData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 消息好友列表页面
 */
public class MessageFriendFragment extends BaseMessageFriendListFragment<FriendBean, BaseFriendVewHolder> {

    /**
     * Defaults to 1 when absent, which makes taps open a chat.
     */
    private int type;
    private String keyId;
    private String[] selectedIds;

    @Override
    protected void parseArguments(Bundle bundle) {
        type = bundle.getInt("type", 1);
        keyId = bundle.getString("key_id", "");
        String selectedDate = bundle.getString("key_select_datas", "");
        // Only type 3 with a non-empty argument preselects. Example: "a,b" yields ids a and b, and
        // each one not already in the singleton is marked selected.
        if (type == 3 && !TextUtils.isEmpty(selectedDate)) {
            selectedIds = selectedDate.split(",");
            for (String id : selectedIds) {
                if (!FriendSelectData.getInstance().getSelectDatas().contains(id)) {
                    FriendSelectData.getInstance().setSelectDatas(id, true);
                }
            }
        }
    }

    @Override
    protected void onEmptyViewReady() {
        ImageView iconImageView = (ImageView) findView(R.id.empty_page_iv);
        TextView textView = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        iconImageView.setImageResource(R.drawable.empty_black_list_icon);
        textView.setText(getString(R.string.no_friend_hint));
    }

    @Override
    protected int getListType() {
        return 2;
    }

    /**
     * Wraps the repository's LiveData so each bean's select flag is set from the singleton before
     * the list is passed on. A null list is dropped, and the returned LiveData then gets no value
     * for that page. pageIndex comes from the base class.
     */
    @Override
    protected LiveData<List<FriendBean>> getDataSource() {
        final SingleLiveData<List<FriendBean>> liveData = new SingleLiveData<>();
        ApiRepository.getInstance().fetchFriends(getListType(), UserSession.getInstance().getAccessToken(),
                pageIndex, 20).observe(this, new Observer<List<FriendBean>>() {
            @Override
            public void onChanged(List<FriendBean> friendBeans) {
                if (null == friendBeans) {
                    return;
                }
                for (int i = 0; i < friendBeans.size(); i++) {
                    if (FriendSelectData.getInstance().getSelectDatas().contains(friendBeans.get(i).getId())) {
                        friendBeans.get(i).setSelect(true);
                    } else {
                        friendBeans.get(i).setSelect(false);
                    }
                }
                liveData.setValue(friendBeans);
            }
        });
        return liveData;
    }

    @Override
    protected void onItemClick(View v, int position) {
        FriendBean friendBean = adapter.getData().get(position);
        // Type 1 never changes selection.
        if (type == 1) {
            LiveDataHub.getInstance().openChat(requireContext(), friendBean.getId());
            return;
        }
        // the 20-friend limit applies to types 2, 4 and 5, and only when adding a selection
        if (type != 4 && type != 2 && type != 5
                || FriendSelectData.getInstance().getSelectDatas().size() != 20
                || friendBean.isSelect()) {
            MsgEvent msg = new MsgEvent();
            if (friendBean.isSelect()) {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), false);
                friendBean.setSelect(false);
                msg.setBooleanResult(false);
            } else {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), true);
                friendBean.setSelect(true);
                msg.setBooleanResult(true);
            }
            // Rewrites the row so the adapter redraws it with the new flag.
            adapter.setData(position, friendBean);
            msg.setType(32);
            msg.setUserId(friendBean.getId());
            // This fragment also receives this event through onMsgEvent, which sets the same flag
            // on the matching rows.
            EventBus.getDefault().post(msg);
            return;
        }
        // Reached only for types 2, 4 and 5 when 20 are already selected and the tapped friend is
        // not yet selected.
        ToastUtils.show((Object) getText(R.string.most_select_twenty_people).toString());
    }

    @Override
    protected BaseQuickAdapter<FriendBean, BaseFriendVewHolder> createAdapter() {
        return new BaseFriendAdapter(type);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registered here and unregistered in onDestroy. The isRegistered check there covers the
        // case where initData never ran.
        EventBus.getDefault().register(this);
        LiveDataHub.getInstance().getMsgEventLiveData().observe(this, eventObserver);
    }

    public boolean isSelectable() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * peekContent reads the event without consuming it. If hasMoreData is set, it is cleared and
     * an already handled event is ignored. Action types 7 and 8 switch off the lifecycle observers
     * through toggleLifecycleObservers(false).
     */
    private void handleChatEvent(Event<MsgEventInfo> chatEventEvent) {
        if (chatEventEvent == null) {
            return;
        }
        MsgEventInfo eventInfo = chatEventEvent.peekContent();
        if (hasMoreData) {
            hasMoreData = false;
            if (chatEventEvent.hasBeenHandled()) {
                return;
            }
        }
        if (eventInfo == null) {
            return;
        }
        switch (eventInfo.actionType) {
            case 7:
            case 8:
                toggleLifecycleObservers(false);
                break;
        }
    }

    private final Observer<Event<MsgEventInfo>> eventObserver = new Observer<Event<MsgEventInfo>>() {
        @Override
        public void onChanged(Event<MsgEventInfo> chatEventEvent) {
            handleChatEvent(chatEventEvent);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (adapter == null) {
            return;
        }
        // Rows are matched by id, and every matching row gets the event's selected flag.
        if (msgEvent.getType() == 32) {

            List<FriendBean> list = adapter.getData();

            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).getId(), msgEvent.getUserId())) {
                    FriendBean friendBean = adapter.getData().get(i);
                    friendBean.setSelect(msgEvent.isBooleanResult());
                    adapter.setData(i, friendBean);
                }
            }
        } else if (msgEvent.getType() == 77 || msgEvent.getType() == 76) {
            // Scrolls only when there are rows, then starts a refresh of the list.
            if (adapter.getData().size() > 0) {
                recyclerView.scrollToPosition(0);
            }
            refreshLayout.autoRefresh(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
