/*
 * Shows the built-in emoji set from DefaultEmojiDrawables in a seven-column grid and passes each
 * tapped emoji to an EmojiInputListener that the host supplies through setListener. The list is
 * set once when the view is created and is never reloaded. Taps that happen while no listener is
 * set are dropped, and the listener is cleared when the fragment is destroyed.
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
import com.calvevik.date.main.message.adapter.EmojiDefaultAdapter;
import com.calvevik.date.message.newemoji.DefaultEmojiDrawables;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class EmojiFragment extends Fragment {

    protected View rootView;
    /**
     * Held only in a field and not in the arguments, so after the system recreates the fragment
     * the host has to call setListener again.
     */
    private EmojiInputListener listener;

    private EmojiDefaultAdapter adapter;
    private RecyclerView recyclerView;

    public void setListener(EmojiInputListener listener) {
        this.listener = listener;
    }

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emoji, container, false);
        if (container != null) {
            container.removeView(rootView);
        }
        recyclerView = rootView.findViewById(R.id.rv_emoji);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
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
        // Seven emojis per row; for example, position 9 falls in the second row, third column.
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), 7);
        recyclerView.setLayoutManager(manager);
        adapter = new EmojiDefaultAdapter(requireActivity());
        recyclerView.setAdapter(adapter);
        // The grid shows whatever getEmojis returns; tap handling assumes that list has the same
        // order as the one getEmoji indexes.
        adapter.setList(DefaultEmojiDrawables.getEmojis());
        // Called after the adapter exists, because setItemClickListener dereferences it.
        setItemClickListener();
    }

    private void setItemClickListener() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    // The adapter position is passed straight to getEmoji, so a tap on cell 9
                    // inserts the tenth default emoji.
                    listener.onEmojiInput(DefaultEmojiDrawables.getEmoji(position));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference keeps the destroyed fragment from holding onto its host and stops
        // any late taps from being delivered.
        listener = null;
    }

}
