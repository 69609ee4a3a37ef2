/*
 * Lets the user choose up to three recommended labels from a list fetched the first time the
 * dialog resumes, then passes the selected ids as a JSON string to a listener or submits them
 * through CommWordViewModel. Item clicks toggle a bean's isSelected flag and keep selectedIds in
 * step with it, refreshing the "n/3" confirm text. Confirm is intercepted: it shows a toast when
 * nothing is chosen and otherwise sends the ids. A successful submit posts an EventBus message and
 * dismisses. A null label response dismisses with a failure toast.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.adapter.RecommendLabelAdapter;
import com.calvevik.date.main.bean.RecommendLabelBean;
import com.calvevik.date.main.bean.RecommendLabelRespData;
import com.calvevik.date.main.home.viewmodel.CommWordViewModel;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendLabelDialogFragment extends CommDialogFragment {

    private RecyclerView labelsRv;
    private TextView descTv;
    private String toastMsg;
    private boolean dataLoaded;

    private RecommendLabelAdapter adapter;
    /**
     * Holds label ids as strings in click order; the click handler keeps its size at or below
     * MAX_SELECTED.
     */
    private final List<String> selectedIds = new ArrayList<>(3);
    private RecommendLabelDialogFragment.OnLabelsSelectedListener selectedListener;
    private CommWordViewModel viewModel;

    public static RecommendLabelDialogFragment newInstance() {
        Bundle args = new Bundle();
        RecommendLabelDialogFragment fragment = new RecommendLabelDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so this value replaces whatever the base chose.
        showCancelButton = false;
    }

    @Override
    protected void addContentView(ViewGroup contentView) {
        View bodyView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_recommend_label_layout, contentView, false);
        labelsRv = findView(bodyView, R.id.dialog_recommend_label_rv);
        descTv = findView(bodyView, R.id.dialog_recommend_label_des_tv);
        contentView.addView(bodyView);
    }

    @Override
    protected boolean onBackPressed() {
        // Back always dismisses and reports the event as handled.
        dismiss();
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        // Scoped to this fragment, so the label request and the submit share one view model.
        viewModel = ViewModelProviders.of(this).get(CommWordViewModel.class);

        // Starts as "0/3".
        updateConfirmText(0);
        confirmTv.setBackgroundResource(R.drawable.all_ff008a_twenty_shape);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
        labelsRv.setLayoutManager(layoutManager);
        adapter = new RecommendLabelAdapter();
        labelsRv.setAdapter(adapter);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                RecommendLabelBean labelBean = RecommendLabelDialogFragment.this.adapter.getItem(position);
                // The flag is flipped first and reverted below if the limit is already reached.
                labelBean.isSelected = !labelBean.isSelected;
                if (labelBean.isSelected) {
                    // With 3 ids held, a fourth tap flips to true, finds size 3 >= 3, reverts to
                    // false and toasts, returning before any redraw since the state is unchanged.
                    if (selectedIds.size() >= MAX_SELECTED) {
                        labelBean.isSelected = false;
                        ToastUtils.show(getString(R.string.recommend_label_limit_hint, MAX_SELECTED));
                        return;
                    }
                    selectedIds.add(String.valueOf(labelBean.labelId));
                } else {
                    // Removes the first id whose string form matches, then stops so the loop never
                    // runs on the shrunken list.
                    for (int i = 0, len = selectedIds.size(); i < len; i++) {
                        if (selectedIds.get(i).equals(String.valueOf(labelBean.labelId))) {
                            selectedIds.remove(i);
                            break;
                        }
                    }
                }
                updateConfirmText(selectedIds.size());
                // Only the tapped item is redrawn to show its new selection state.
                RecommendLabelDialogFragment.this.adapter.notifyItemChanged(position);
            }
        });
    }

    private static final int MAX_SELECTED = 3;

    private void updateConfirmText(int size) {
        // Two selections give "2/3", which is passed into the confirm_num string.
        String num = size + "/" + MAX_SELECTED;
        confirmTv.setText(getString(R.string.confirm_num, num));
    }

    @Override
    protected boolean shouldInterceptConfirm() {
        // The analytics event fires on every confirm tap, even when nothing is selected.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent12);
        // The method returns true on every path.
        if (selectedIds.size() == 0) {
            // 弹框提示最少选择一个标签
            if (toastMsg != null) {
                ToastUtils.show(toastMsg);
            } else {
                ToastUtils.show(getString(R.string.recommend_label_none_hint));
            }
            return true;
        }
        // Selected ids "12" and "7" become the JSON array string ["12","7"].
        String ids = JsonUtils.toJson(selectedIds);
        Logger.log("ids===" + ids);
        if (selectedListener != null) {
            // With a listener set, no request is made and this fragment does not dismiss itself.
            selectedListener.onLabelsSelected(ids);
        } else {
            // Observed with this fragment as owner, so the result is delivered only while it is
            // active.
            viewModel.submitTags(ids).observe(RecommendLabelDialogFragment.this, this::onSubmitResult);
        }
        return true;
    }

    private void onSubmitResult(Boolean success) {
        if (success) {
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(118);
            org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
            dismiss();
            ToastUtils.show(getString(R.string.setting_private_pwd_success));
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume触发表示弹框显示，开始请求数据
        if (!dataLoaded) {
            dataLoaded = true;
            viewModel.getRecommendLabels().observe(this, this::handleLabels);
        }
    }

    private void handleLabels(RecommendLabelRespData data) {
        // A null response is treated as failure: the dialog closes and a toast shows.
        if (data == null) {
            dismiss();
            ToastUtils.show(getString(R.string.request_fail));
        } else {
            descTv.setText(data.title);
            toastMsg = data.toastMsg;
            // Null tags leave the adapter's current list unchanged.
            if (data.tags != null) {
                adapter.setNewInstance(data.tags);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedListener = null;
    }

    public interface OnLabelsSelectedListener {
        void onLabelsSelected(String ids);
    }
}
