/*
 * Shows the user's custom stickers, fetched from the server, in a four-column grid whose first
 * cell is an "add" entry that opens AddCustomEmojiActivity. Tapping any other cell posts a type 27
 * MsgEvent on the default EventBus, carrying the sticker string and the chat id taken from the
 * arguments. The fragment registers on EventBus in initView and unregisters in onDestroy. While
 * registered, any type 26 event makes it fetch and rebuild the whole list.
 */
package com.calvevik.date.main.message.session.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.message.adapter.EmojiCustomAdapter;
import com.calvevik.date.main.message.bean.CustomEmojiBean;
import com.calvevik.date.main.message.session.AddCustomEmojiActivity;
import com.calvevik.date.utils.ActivityNavigator;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmojiCustomizeFragment extends Fragment {

    protected View rootView;

    private EmojiCustomAdapter adapter;
    private String chatId;
    private RecyclerView recyclerView;

    /**
     * The id is stored in the arguments under "chat_id" rather than in a field, so initView can
     * read it back even after the system recreates the fragment.
     */
    public static EmojiCustomizeFragment newInstance(String chatId) {
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        EmojiCustomizeFragment fragment = new EmojiCustomizeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emoji_customize, container, false);
        if (container != null) {
            container.removeView(rootView);
        }
        // Only cached here; the layout manager and adapter are attached later in initView, once
        // onViewCreated runs.
        recyclerView = rootView.findViewById(R.id.rv_cus_emoji);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView creates the adapter, and setItemClickListener dereferences it,
        // so swapping these calls would throw a NullPointerException.
        initView();
        setItemClickListener();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    private void initView() {
        // Without arguments chatId stays null, and sticker events are then posted with a null user
        // id.
        Bundle arguments = getArguments();
        if (arguments != null) {
            chatId = arguments.getString("chat_id");
        }
        // Registration lets onMsgEvent receive refresh events; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), 4);
        recyclerView.setLayoutManager(manager);
        adapter = new EmojiCustomAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        loadCustomEmojis();
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The first cell is the "add emoji" entry
                if (position == 0) {
                    ActivityNavigator.startActivity(requireActivity(), AddCustomEmojiActivity.class);
                } else {
                    // Adapter positions match list indices because the placeholder sits at index
                    // 0, so position 3 is the third sticker the server returned.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(27);
                    msgEvent.setContent((String) adapter.getData().get(position));
                    msgEvent.setUserId(chatId);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    private void loadCustomEmojis() {
        // The stored token is sent as a request parameter; it is read again on every load, so a
        // refresh picks up the current value.
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.stickerListPath)
                .addParam("access_token", accessToken);

        request.requestResult(new HttpCallback<CustomEmojiBean>() {
            @Override
            public void onSuccess(CustomEmojiBean data) {
                onEmojiLoaded((CustomEmojiBean) data);
            }

            @Override
            public void onError(ApiException e) {
                // On failure only a toast is shown, and the grid keeps whatever list it already
                // had.
                ToastUtils.show((Object) e.getMessage());
            }

            public void onEmojiLoaded(CustomEmojiBean data) {
                // Placeholder item shown as the "add emoji" cell
                data.getList().add(0, "calvevik_cus_emoji_add");
                // setList replaces the previous contents, so a reload never duplicates cells; for
                // example, five stickers from the server become six cells.
                adapter.setList(data.getList());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Every other event type is ignored; type 26 triggers a full reload rather than an
        // incremental update.
        if (msgEvent.getType() == 26) {
            loadCustomEmojis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the default bus would keep a reference to the destroyed fragment and keep
        // calling onMsgEvent.
        EventBus.getDefault().unregister(this);
    }

}
