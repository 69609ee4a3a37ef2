/*
 * Collects feedback text and optional pictures and submits them. Pictures sit in a three-column
 * grid whose adapter also holds an add placeholder, marked by isAdd. The commit button is enabled
 * only when there is text or more than one grid item. On submit, non-placeholder paths decide the
 * route: with pictures, text and images go through the upload API and onUploadResult; without,
 * only the text is posted by submitFeedback. Either successful route shows a toast and closes the
 * host activity.
 */
package com.calvevik.date.main.me;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.FeedbackAdapter;
import com.calvevik.date.model.FeedbackBean;
import com.calvevik.date.model.UploadPicModel;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.UploadCommDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */
public class FeedbackFragment extends BaseDataFragment {

    private EditText contentInput;
    private TextView limitText;
    private RecyclerView picRecycler;
    private TextView commitButton;
    private FeedbackAdapter picAdapter;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_feedback_layout, parent, false);
    }

    @Override
    protected void onContentReady() {

        setTopBarTitle(getString(R.string.feedback));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        contentInput = (EditText) findView(R.id.dialog_nickname_edt);
        picRecycler = (RecyclerView) findView(R.id.frag_feedback_rv);
        limitText = (TextView) findView(R.id.dialog_nickname_limit_tv);
        commitButton = (TextView) findView(R.id.frag_feedback_commit_tv);
    }

    @Override
    protected void initData() {

        commitButton.setEnabled(false);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 3);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        picRecycler.setLayoutManager(layoutManager);
        picRecycler.setItemAnimator(new DefaultItemAnimator());
        picAdapter = new FeedbackAdapter(picRecycler);
        picRecycler.setAdapter(picAdapter);
        // The add placeholder is added first, so an untouched form holds exactly one item, which
        // refreshCommitState treats as having no pictures.
        picAdapter.addAddItem();

        // Sets the counter to 0 out of 200 and disables the commit button before any input.
        updateLimit(0);
    }

    private void sendFeedback() {
        // The loading view stays up until onUploadResult or one of the submitFeedback callbacks
        // dismisses it.
        showLoading(false);
        List<String> selectedPics = new ArrayList<>();
        List<FeedbackBean> items = picAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            // The add placeholder has no path, so it is left out of the upload.
            if (!items.get(i).isAdd) {
                selectedPics.add(items.get(i).path);
            }
        }

        String suggest = this.contentInput.getText().toString().trim();

        // With any pictures the text rides along in the upload call, and submitFeedback is
        // skipped.
        if (selectedPics.size() > 0) {
            String token = UserSession.getInstance().getAccessToken();
            ApiRepository.getInstance().uploadPicturesForTarget(token, suggest, selectedPics)
                    .observe(this, model -> onUploadResult(model));
        } else {
            submitFeedback(suggest);
        }
    }

    private void onUploadResult(UploadPicModel model) {
        dismissLoading();

        // A null model counts as failure; the page stays open so the user can retry.
        if (model != null) {
            ToastUtils.show(getString(R.string.feedback_success));
            finishHostActivity();
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void submitFeedback(String suggest) {
        // This route reads the token from preferences, while the upload route takes it from
        // UserSession.
        String accessToken = PreferenceStore.getString("access_token");
        ((LiveDataRequest) HttpClient.newRequest(ApiUrls.BASE_URL + ApiUrls.proposalPath)
                .param("access_token", accessToken)
                .param("content", suggest))
                .execute(new ApiCallback<Object>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(ApiException exception) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.request_fail));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.feedback_success));
                        finishHostActivity();
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    protected void onDataLoaded() {

        picAdapter.setListener(new FeedbackAdapter.FeedbackListener() {
            @Override
            public void onDeleteClicked(int position) {
                // After removing a picture the adapter is asked for its add item again, and the
                // commit button is rechecked since the item count changed.
                picAdapter.removeItem(position);
                picAdapter.addAddItem();
                refreshCommitState();
            }

            @Override
            public void onAddClicked() {
                showPicDialog();
            }
        });

        commitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                sendFeedback();
            }
        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String edtStr = s.toString();
                // The counter uses the raw length, spaces included, while refreshCommitState trims
                // before testing.
                updateLimit(edtStr.length());
            }
        });
    }

    private void showPicDialog() {

        // The adapter's remaining slot count caps how many pictures the dialog lets the user pick;
        // a negative value opens no dialog.
        int candidateMax = picAdapter.getRemainingCount();
        Logger.info("===>" + candidateMax);
        if (candidateMax < 0) return;

        UploadCommDialogFragment dialog = UploadCommDialogFragment.newInstance(candidateMax,
                true, false);
        dialog.setResultListener(data -> onPicsSelected(data));
        dialog.show(getChildFragmentManager(), "UploadCommDialogFragment");
    }

    private void onPicsSelected(List<String> paths) {
        // A cancelled or empty selection changes nothing.
        if (paths == null || paths.size() <= 0) {
            return;
        }
        List<FeedbackBean> items = new ArrayList<>(paths.size());
        for (int i = 0; i < paths.size(); i++) {
            FeedbackBean bean = new FeedbackBean();
            bean.path = paths.get(i);
            items.add(bean);
        }
        picAdapter.addItems(items);
        refreshCommitState();
    }

    private void updateLimit(int limit) {
        // The text_length_limit format takes the current length and the 200 maximum; despite its
        // name, the argument is the current length.
        String limitStr = getString(R.string.text_length_limit, limit, 200);
        limitText.setText(limitStr);
        refreshCommitState();
    }

    private void refreshCommitState() {
        // Disabled only when the trimmed text is empty and the adapter holds at most one item;
        // either condition alone enables the button.
        if (contentInput.getText().toString().trim().length() <= 0
                && picAdapter.getItems().size() <= 1) {
            commitButton.setEnabled(false);
            return;
        }
        commitButton.setEnabled(true);
    }
}
