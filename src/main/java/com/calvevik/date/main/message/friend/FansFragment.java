/*
 * Lists the user's fans a page at a time. Depending on the type argument, a tap either opens a
 * chat or toggles the row in a selection shared through the FriendSelectData singleton.
 * parseArguments can seed that shared set, getDataLiveData marks each fetched row by membership in
 * it, and onItemClick updates the set, the row and other listeners together. Every toggle is
 * broadcast as a MsgEvent of type 32 over EventBus, and onMsgEvent applies such events to matching
 * rows, so lists that share this handler stay in step. EventBus registration happens in initData
 * and is undone in onDestroy.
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
import com.calvevik.date.R;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.adapter.BaseFriendAdapter;
import com.calvevik.date.main.http.user.model.FriendBean;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.base.BaseListFragment;
import com.calvevik.date.main.viewholder.BaseFriendVewHolder;
import com.calvevik.date.model.FriendSelectData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansFragment extends BaseListFragment<FriendBean, BaseFriendVewHolder> {
    /**
     * Mode chosen by the caller, defaulting to 1: type 1 opens chats, type 3 seeds the selection,
     * and types 2, 4 and 5 limit selection to 20.
     */
    private int      type;

    private String[] selectedIds;
    public static FansFragment newInstance(int type, String selectId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("key_select_datas", selectId);
        FansFragment f = new FansFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        type = arguments.getInt("type", 1);
        String datas = arguments.getString("key_select_datas", "");
        // Only type 3 uses the comma-separated ids. For example, "a,b" adds a and b to the shared
        // set, skipping any id already there; other types ignore the string.
        if (type == 3 && !TextUtils.isEmpty(datas)) {
            selectedIds = datas.split(",");
            for (int i = 0; i < selectedIds.length; i++) {
                if (!FriendSelectData.getInstance().getSelectDatas().contains(selectedIds[i])) {
                    FriendSelectData.getInstance().setSelectDatas(selectedIds[i], true);
                }
            }
        }
    }

    @Override
    protected void onEmptyViewReady() {
        ImageView emptyIv = (ImageView) findView(R.id.empty_page_iv);
        emptyIv.setImageResource(R.drawable.empty_black_list_icon);
        TextView hintTv = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        hintTv.setText(getString(R.string.no_fans_hint));
    }

    @Override
    protected LiveData<List<FriendBean>> getDataLiveData() {
        SingleLiveData<List<FriendBean>> liveData = new SingleLiveData<>();
        String accessToken = UserSession.getInstance().getAccessToken();
        // Asks for page pageNum with 20 rows of list kind 3. The wrapper is returned at once and
        // is filled only when the fetch reports a result.
        ApiRepository.getInstance().fetchFriends(getEventType(), accessToken, pageNum, 20)
                .observe(this, new Observer<List<FriendBean>>() {
                    @Override
                    public void onChanged(List<FriendBean> list) {
                        markSelected(list);
                    }

                    public void markSelected(List<FriendBean> list) {
                        // A null page posts nothing, so observers of the wrapper see no update.
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Selection comes from the shared set rather than the server, so a row
                            // chosen on another list also shows as selected here.
                            if (FriendSelectData.getInstance().getSelectDatas().contains(list.get(i).getId())) {
                                list.get(i).setSelect(true);
                            }else {
                                list.get(i).setSelect(false);
                            }
                        }
                        liveData.setValue(list);
                    }
                });
        return liveData;
    }

    @Override
    protected int getEventType() {
        return 3;
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected void onItemClick(View view, int position) {
        FriendBean friendBean = adapter.getData().get(position);
        // Types 2, 4 and 5 cap the selection at 20. Once the shared set holds 20, a tap that
        // would add a row only shows the limit toast. Other types toggle freely.
        if (type == 1) { // 私信
            LiveDataHub.getInstance().openChat(requireContext(), friendBean.getId());
        } else if ((type != 4 && type != 2 && type != 5)
                || FriendSelectData.getInstance().getSelectDatas().size() != 20
                || friendBean.isSelect()) {
            // A toggle writes to the shared set and the bean, then pushes the bean back into the
            // adapter, then broadcasts the change.
            MsgEvent event= new MsgEvent();
            if (friendBean.isSelect()){
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), false);
                event.setBooleanResult(false);
                friendBean.setSelect(false);
            }else {
                FriendSelectData.getInstance().setSelectDatas(friendBean.getId(), true);
                event.setBooleanResult(true);
                friendBean.setSelect(true);
            }
            adapter.setData(position, friendBean);
            // Type 32 is the value onMsgEvent filters on. This fragment is registered too and
            // receives its own event, which reapplies the state the row already has.
            event.setType(32);
            event.setUserId(friendBean.getId());
            EventBus.getDefault().post(event);
        } else {
            ToastUtils.showToast(getText(R.string.most_select_twenty_people).toString());
        }
    }

    @Override
    protected BaseQuickAdapter<FriendBean, BaseFriendVewHolder> createAdapter() {
        return new BaseFriendAdapter(type);
    }

    @Override
    protected void initData() {
        super.initData();
        // Registration is paired with the unregister in onDestroy, and EventBus accepts this
        // object because it has the @Subscribe method below.
        EventBus.getDefault().register(this);
    }

@Subscribe(threadMode = ThreadMode.MAIN)
public void onMsgEvent(MsgEvent event) {
    if (event.getType() == 32) {
        List<FriendBean> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            // There is no break, so every loaded row with the id is updated; ids that are not on a
            // loaded page are ignored.
            if (TextUtils.equals(list.get(i).getId(), event.getUserId())) {
                FriendBean bean = adapter.getData().get(i);
                bean.setSelect(event.isBooleanResult());
                adapter.setData(i, bean);
            }
        }
    }
}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later posts from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
