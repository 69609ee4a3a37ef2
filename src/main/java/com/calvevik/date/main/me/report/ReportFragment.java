/*
 * Collects a report reason, text and pictures, then submits them. newInstance arguments fill the
 * type label and the user id, group id and type sent with the upload. FeedbackAdapter holds
 * picture items plus an add placeholder. Adding through UploadCommDialogFragment or deleting
 * refreshes the commit button and the count shown against 6. Commit sends the trimmed text and
 * every non-placeholder path through ApiRepository.uploadPicturesWithReason; a non-null response
 * toasts success and closes the host, while null toasts failure and keeps the page.
 */
package com.calvevik.date.main.me.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.adapter.FeedbackAdapter;
import com.calvevik.date.model.FeedbackBean;
import com.calvevik.date.model.UploadPicModel;
import com.calvevik.date.view.dialog.UploadCommDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报.
 */

public class ReportFragment extends BaseDataFragment {

    private EditText contentEditText;
    private TextView commitTextView;
    private TextView picNumTextView;
    private RecyclerView recyclerView;
    private FeedbackAdapter feedbackAdapter;
    private String userId;
    private String groupId;
    private String reportType;
    private TextView typeTextView;

    /**
     * text is only shown as the label, while type is the value sent to the server; the keys must
     * match those read in initData.
     */
    public static ReportFragment newInstance(String userId, String groupId, String text, String type) {
        Bundle fragmentArgument = new Bundle();
        fragmentArgument.putString("report_user_ID", userId);
        fragmentArgument.putString("report_group_ID", groupId);
        fragmentArgument.putString("report_text", text);
        fragmentArgument.putString("report_type", type);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(fragmentArgument);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_report_content);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void onContentReady() {
        typeTextView = (TextView) findView(R.id.frag_report_content_type_tv);
        recyclerView = (RecyclerView) findView(R.id.frag_report_content_rv);
        contentEditText = (EditText) findView(R.id.frag_report_content_edt);
        commitTextView = (TextView) findView(R.id.frag_report_content_commit_tv);
        picNumTextView = (TextView) findView(R.id.frag_report_content_pic_num_tv);
        // Commit stays disabled until updateCommitState sees a picture besides the add
        // placeholder.
        commitTextView.setEnabled(false);
        updatePicCount(0);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the label stays empty and the ids and type remain null.
            typeTextView.setText(bundle.getString("report_text"));
            userId = bundle.getString("report_user_ID");
            groupId = bundle.getString("report_group_ID");
            reportType = bundle.getString("report_type");
        }
        //上传的6个图片
        GridLayoutManager feedbackLayoutManager = new GridLayoutManager(requireContext(), 3);
        // Three columns laid out vertically.
        feedbackLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(feedbackLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        feedbackAdapter = new FeedbackAdapter(recyclerView);
        recyclerView.setAdapter(feedbackAdapter);
        //添加默认图片
        feedbackAdapter.addAddItem();
    }

    @Override
    protected void onDataLoaded() {
        feedbackAdapter.setListener(new FeedbackAdapter.FeedbackListener() {
            @Override
            public void onDeleteClicked(int position) {
                // Removing an item and then asking for the add item keeps a placeholder available
                // after the deletion.
                feedbackAdapter.removeItem(position);
                feedbackAdapter.addAddItem();
                updateCommitState();
                updatePicCount(feedbackAdapter.getRealItemCount());
            }

            @Override
            public void onAddClicked() {
                showPicSelectDialog();
            }
        });

        commitTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                submitReport();
            }
        });
    }

    /**
     * Shows loading, collects paths from items whose isAdd is false, and observes the upload with
     * this fragment as lifecycle owner, so the result is dropped once the fragment is destroyed.
     */
    private void submitReport() {
        showLoading(false);
        //提交到服务器
        List<String> picList = new ArrayList<>();
        List<FeedbackBean> datas = feedbackAdapter.getItems();
        for (int index = 0; index < datas.size(); index++) {
            FeedbackBean feedback = datas.get(index);
            if (!feedback.isAdd) {
                picList.add(datas.get(index).path);
            }
        }
        String content = contentEditText.getText().toString().trim();
        ApiRepository.getInstance().uploadPicturesWithReason(UserSession.getInstance().getAccessToken(),
                        userId, reportType, content, picList, groupId).observe(this, uploadPicModel -> {
            onReportSubmitted(uploadPicModel);
        });
    }

    /**
     * A null response is treated as failure; the page stays open so the user can retry.
     */
    private void onReportSubmitted(UploadPicModel response) {
        dismissLoading();
        if (response != null) {
            ToastUtils.show(getString(R.string.report_success));
            finishHostActivity();
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void showPicSelectDialog() {
        // The adapter's remaining count is the number of pictures the dialog allows; a negative
        // value opens nothing.
        int count = feedbackAdapter.getRemainingCount();
        Logger.log("===>" + count);
        if (count < 0) return;
        UploadCommDialogFragment dialogFragment =
                UploadCommDialogFragment.newInstance(count, true, false);
        dialogFragment.setResultListener(list -> {
            onPicturesSelected(list);
        });
        dialogFragment.show(getChildFragmentManager(), "UploadCommDialogFragment");
    }

    private void onPicturesSelected(List<String> list) {
        // A null or empty selection leaves the list and counters untouched.
        if (list == null || list.size() <= 0) return;
        List<FeedbackBean> feedbackBeans = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            FeedbackBean bean = new FeedbackBean();
            bean.path = list.get(i);
            feedbackBeans.add(bean);
        }

        feedbackAdapter.addItems(feedbackBeans);
        updateCommitState();
        updatePicCount(feedbackAdapter.getRealItemCount());
    }

    private void updateCommitState() {
        // More than one item means at least one picture besides the add placeholder.
        if (feedbackAdapter.getItems().size() > 1) {
            commitTextView.setEnabled(true);
        } else {
            commitTextView.setEnabled(false);
        }
    }

    private void updatePicCount(int count) {
        // A negative count is shown as full, so -1 displays "6/6".
        if (count < 0) count = 6;
        picNumTextView.setText(count + "/6");
    }
}
