/*
 * Shows a bottom-sheet list of topics and hands the tapped one to an OnTopicChosenListener, then
 * closes. Once the view exists, bindViews, setupAdapter and bindListeners run in that order;
 * setupAdapter attaches a TopicPresenter and requests the first page at once. The presenter
 * answers through showTopics or showLoadError, both of which hide the loading spinner. The sheet
 * opens fully expanded at a fixed height and closes when it collapses or the close label is
 * tapped; callers set the listener and then call showDialog.
 */
package com.calvevik.date.main.dynamic.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.TopicAdapter;
import com.calvevik.date.main.dynamic.bean.TopicInfo;
import com.calvevik.date.main.dynamic.bean.TopicResult;
import com.calvevik.date.main.dynamic.presenter.TopicPresenter;
import com.calvevik.date.main.dynamic.presenter.TopicView;
import com.calvevik.date.tools.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ChooseTopicDialog extends BottomSheetDialogFragment implements View.OnClickListener, TopicView {

    private RecyclerView topicRecyclerView;
    private ProgressBar loadingProgress;

    private TopicAdapter topicAdapter;

    private TopicPresenter topicPresenter;
    private OnTopicChosenListener listener;

    /**
     * Page number sent to loadTopics, starting at 1; showLoadError steps it back, never below 1.
     */
    private int currentPage = 1;

    public static ChooseTopicDialog newInstance() {
        return new ChooseTopicDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.ChooseLocationDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose_topic, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // bindViews must run first because it sets rootView, which findView needs.
        bindViews(view);
        setupAdapter();
        bindListeners();
    }

    /**
     * 绑定界面
     */
    private void bindViews(View view) {
        rootView = view;

        topicRecyclerView = findView(R.id.rv_topic);
        loadingProgress = findView(R.id.pb_loading);

        LinearLayoutManager topicLayoutManager = new LinearLayoutManager(view.getContext());
        topicRecyclerView.setLayoutManager(topicLayoutManager);
    }

    /**
     * 初始化适配器
     */
    private void setupAdapter() {
        topicAdapter = new TopicAdapter(requireContext());
        topicRecyclerView.setAdapter(topicAdapter);

        /* presenter */
        topicPresenter = new TopicPresenter();
        topicPresenter.attachView(this);
        // Requests page 1 with 100 as the second argument as soon as the presenter is attached;
        // the spinner stays until a callback arrives.
        topicPresenter.loadTopics(currentPage, 100);
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        findView(R.id.tv_close).setOnClickListener(this);
        /* topic click */
        topicAdapter.setOnTopicItemClickListener(itemClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        adjustBottomSheet();
    }

    /**
     * 调整弹窗
     */
    private void adjustBottomSheet() {
        Dialog dialog = getDialog();

        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> behavior = bottomDialog.getBehavior();

            // Peek height 0 and skipCollapsed open the sheet fully expanded; sheetCallback
            // dismisses if it collapses.
            behavior.setPeekHeight(0);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            behavior.addBottomSheetCallback(sheetCallback);
        }

        int width = AppUtils.getScreenWidth(requireContext());
        // Unlike the location dialog, the height is a fixed dimension resource rather than a
        // fraction of the screen.
        int height = getResources().getDimensionPixelSize(R.dimen.sw_dp_327);
        Window window = dialog == null ? null : dialog.getWindow();

        if (window != null) {
            window.setLayout(width, height);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setOnTopicChosenListener(OnTopicChosenListener listener) {
        this.listener = listener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the close label is handled; every click is still reported to the analytics helper.
        if (id == R.id.tv_close) {
            dismiss();
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void showTopics(TopicResult result) {
        // Replaces whatever the adapter showed with this result's list.
        loadingProgress.setVisibility(View.GONE);
        topicAdapter.setTopics(result.getList());
    }

    @Override
    public void showLoadError() {
        loadingProgress.setVisibility(View.GONE);
        ToastUtils.showToast(getString(R.string.request_fail));

        // A failed page is undone: from 3 it goes back to 2, while 1 stays 1.
        if (currentPage > 1) {
            currentPage = currentPage - 1;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches from the presenter before the view hierarchy is torn down.
        topicPresenter.detachView();
        super.onDestroyView();
    }

    private TopicAdapter.OnTopicItemClickListener itemClickListener = new TopicAdapter.OnTopicItemClickListener() {
        @Override
        public void onItemClick(TopicInfo topicInfo) {
            // Forwards only when a listener is set, but dismisses in every case.
            if (listener != null) {
                listener.onTopicChosen(topicInfo);
            }
            dismiss();
        }
    };

    /* BottomSheetDialog 回调 */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // With peek height 0 a collapsed sheet shows nothing, so collapsing closes the dialog.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    protected View rootView;

    /**
     * The caller's expected type decides the unchecked cast; rootView must already be set by
     * bindViews.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * 使用此接口回调选中的话题
     */
    public interface OnTopicChosenListener {
        /**
         * 选中了话题
         *
         * @param topic 话题
         */
        void onTopicChosen(TopicInfo topic);
    }
}
