/*
 * Shows the recent IM conversations as a list. The list reloads whenever the IM service reports a
 * changed or deleted conversation, or when an EventBus event of type 111 arrives. onCreateView
 * builds the adapter, registers both IM observers and the EventBus subscriber, then loads once.
 * onDestroyView undoes all three registrations, so the two methods must stay paired. Each reload
 * queries the service, converts every contact with RecentContactManager, sorts the result and
 * replaces the adapter's whole list.
 */
package com.calvevik.date.main.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.message.adapter.OftenContactAdapter;
import com.calvevik.date.main.message.bean.RecentContactBean;
import com.calvevik.date.main.message.helper.RecentContactManager;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page 0 of the message tab: the IM recent conversations, pinned ones first and then newest first (as
 * OftenContactFragment orders them), kept live from the IM service; a tap opens the chat.
 */
public class MessageHomeFragment extends Fragment {
    private OftenContactAdapter adapter;
    private TextView emptyText;

    /**
     * Ignores the contacts it is handed and re-reads the full list instead, so the order shown
     * always comes from one sort.
     */
    private final Observer<List<RecentContact>> recentObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> contacts) {
            reload();
        }
    };

    /**
     * A deletion also triggers a full reload rather than the removal of a single row.
     */
    private final Observer<RecentContact> deletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact contact) {
            reload();
        }
    };

    public static MessageHomeFragment newInstance() {
        return new MessageHomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_home, container, false);
        RecyclerView list = root.findViewById(R.id.rv_message_home);
        emptyText = root.findViewById(R.id.tv_message_home_empty);
        adapter = new OftenContactAdapter();
        adapter.setDigestProvider(new OftenContactFragment.Digest(requireContext()));
        // Only P2P and Team sessions open a chat; a tap on a row of any other session type does
        // nothing.
        adapter.setOnItemClickListener((a, view, position) -> {
            RecentContactBean bean = adapter.getData().get(position);
            if (bean.sessionType == SessionTypeEnum.P2P) {
                LiveDataHub.getInstance().openChat(requireContext(), bean.id);
            } else if (bean.sessionType == SessionTypeEnum.Team) {
                GroupMessageActivity.openChat(requireContext(), bean.id, false);
            }
        });
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        // The observers are registered before the first reload, so a change that arrives after
        // registration still triggers another reload.
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(recentObserver, true);
        observe.observeRecentContactDeleted(deletedObserver, true);
        // Pairs with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so that pairing must hold when the view is recreated.
        EventBus.getDefault().register(this);
        reload();
        return root;
    }

    /** Reads the recent conversations again and shows them. */
    public void reload() {
        // Guards against calls made before onCreateView has built the adapter; emptyText is
        // assigned in the same method, so it is non-null whenever adapter is.
        if (adapter == null) return;
        List<RecentContactBean> beans = new ArrayList<>();
        // Blocks the calling thread until the IM service returns all recent contacts.
        for (RecentContact c : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            beans.add(RecentContactManager.toBean(c));
        }
        Collections.sort(beans, OftenContactFragment.CONTACT_COMPARATOR);
        // setList replaces the adapter's data, so any row missing from the new query disappears.
        adapter.setList(beans);
        // With zero conversations the empty hint shows; for example, after the last chat is
        // deleted, beans is empty and the hint becomes visible.
        emptyText.setVisibility(beans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 111: a chat was pinned or unpinned in its settings, so the order changes (as OftenContactFragment re-sorts). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        // Events of any other type are ignored.
        if (event.getType() == 111) {
            reload();
        }
    }

    public List<RecentContactBean> getContacts() {
        // Before the view exists this returns a fresh empty list; after that it returns the list
        // the adapter itself holds.
        return adapter == null ? new ArrayList<RecentContactBean>() : adapter.getData();
    }

    @Override
    public void onDestroyView() {
        // Passes false with the same observer objects to undo the registrations made in
        // onCreateView.
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        observe.observeRecentContact(recentObserver, false);
        observe.observeRecentContactDeleted(deletedObserver, false);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
