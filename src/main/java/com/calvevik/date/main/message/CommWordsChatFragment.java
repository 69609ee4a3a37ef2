/*
 * Shows the user's saved chat phrases for one peer, fetched through ChatCommWordsViewModel in
 * pages of 15, and lets the user pick, delete or add a phrase. Picking a phrase puts its text in
 * the host activity's result and finishes that activity. The batch-change button and a successful
 * add both call loadWords, which replaces the whole list with one page. loadWords, addWord and the
 * batch-change button share pageIndex and shownPageIndex, so a reload after an add can fetch the
 * page on screen again. initData uses the views that onContentReady looks up, so onContentReady
 * must have run first.
 */
package com.calvevik.date.main.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.comm.model.CommWords;
import com.calvevik.date.main.message.adapter.CommWordsInChattingAdapter;
import com.calvevik.date.main.message.viewmodel.ChatCommWordsViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.CommWordsEditDialogFragment;
import com.calvevik.date.view.dialog.NicknameEditDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import java.util.List;

public class CommWordsChatFragment extends BaseDataFragment {

    private RecyclerView recyclerView;

    private TextView batchChangeTextView;

    /**
     * Holds at most one page of phrases, because every non-empty fetch replaces all items rather
     * than appending.
     */
    private CommWordsInChattingAdapter adapter;

    /**
     * Page of phrases to fetch next. Every successful fetch advances it, and a page with fewer
     * than 15 items, or an empty page on batch change, resets it to 1, so batch change wraps
     * around. With 15 per page, a third page of 7 items leaves it at 1 rather than 4.
     */
    private int pageIndex = 1;

    /** Page whose phrases are currently shown. */
    private int shownPageIndex = 1;

    /**
     * Sent with every fetch. If the "peer_id" argument is missing it stays null and is sent as
     * null.
     */
    private String peerId;

    private ChatCommWordsViewModel viewModel;

    public static CommWordsChatFragment newInstance(Bundle bundle) {
        CommWordsChatFragment fragment = new CommWordsChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        this.peerId = bundle.getString("peer_id");
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_comm_words_chat);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity())
                .inflate(R.layout.live_reward_list_empty_layout, container, false);
    }

    @Override
    protected void onEmptyViewReady() {
        ImageView iconImageView = (ImageView) findView(R.id.reward_list_empty_iv);
        TextView emptyTextView = (TextView) findView(R.id.reward_list_empty_hint_tv);
        emptyTextView.setText(getString(R.string.no_comm_words_in_chatting));
        iconImageView.setImageResource(R.drawable.no_member);
    }

    @Override
    protected void onContentReady() {
        recyclerView = (RecyclerView) findView(R.id.fragment_comm_words_rv);
        batchChangeTextView = (TextView) findView(R.id.fragment_comm_words_change_batch_tv);
    }

    @Override
    protected void initData() {
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        viewModel = ViewModelProviders.of(this).get(ChatCommWordsViewModel.class);

        setTopBarTitle(getString(R.string.comm_words_in_chatting));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        setTopBarRightTextVisible(true);
        getTopBarRightTextView().setText(getString(R.string.add_tj));
        // The adapter is given the RecyclerView, so onContentReady must already have assigned
        // recyclerView here.
        adapter = new CommWordsInChattingAdapter(requireContext(), recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter.setListener(new CommWordsInChattingAdapter.OnItemActionListener() {

            @Override
            public void onItemLongClick(final int position) {
                TipsDialogFragment tipsDialogFragment = TipsDialogFragment.newInstance(true, true);
                tipsDialogFragment.setTitleText(getString(R.string.confirm_delete_title));
                tipsDialogFragment.setListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        tipsDialogFragment.dismiss();
                        // The position captured at long-press time is the one deleteWord looks up
                        // in the adapter once the user confirms.
                        deleteWord(position);
                    }

                    @Override
                    public void onCancel() {
                        tipsDialogFragment.dismiss();
                    }
                });
                tipsDialogFragment.show(getChildFragmentManager(), "TipsDialogFragment");
            }

            @Override
            public void onItemClick(int position) {
                // A null item is ignored. Otherwise the text goes back under "comm_words_result"
                // with RESULT_OK, and finishing the host lets the caller read it.
                CommWords commWords = adapter.getItem(position);
                if (commWords != null) {
                    Intent intent = new Intent();
                    intent.putExtra("comm_words_result", commWords.text);
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                    finishHostActivity();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Batch change passes true to loadWords, so an empty page shows a toast and wraps
        // pageIndex to 1 instead of switching to the empty view.
        batchChangeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showLoading(true);
                loadWords(true);
            }
        });
    }

    /**
     * Deletes by the item's numeric id sent as a string. On success the row is removed locally
     * with no refetch, so pageIndex and shownPageIndex stay unchanged. Error code -1 shows the
     * generic failure text, and any other failure shows the server's message. Loading is dismissed
     * in every reply.
     */
    private void deleteWord(final int position) {
        CommWords commWords = adapter.getItem(position);
        if (commWords != null) {
            showLoading(true);
            viewModel.removeCommWords(String.valueOf(commWords.id))
                    .observe(this, new Observer<CommRespData<Boolean>>() {
                        @Override
                        public void onChanged(CommRespData<Boolean> result) {
                            dismissLoading();
                            if (result.success) {
                                ToastUtils.show(getString(R.string.delete_success));
                                adapter.removeItem(position);
                            } else {
                                if (result.errorCode == -1) {
                                    ToastUtils.show(getString(R.string.request_fail));
                                } else {
                                    ToastUtils.show(result.errorMsg);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onTopBarRightTextClick() {
        final CommWordsEditDialogFragment commWordsEditDialogFragment = CommWordsEditDialogFragment.newInstance(true, 50);
        commWordsEditDialogFragment.setTitleText(getString(R.string.custom_comm_words));
        // Not cancelable, so back press or an outside touch won't close it; only the submit and
        // cancel callbacks dismiss it.
        commWordsEditDialogFragment.setCancelable(false);
        commWordsEditDialogFragment.setCancelListener(new NicknameEditDialogFragment.TextInputListener() {
            @Override
            public void onSubmit(String content) {
                commWordsEditDialogFragment.dismiss();
                addWord(content);
            }

            @Override
            public void onCancel() {
                commWordsEditDialogFragment.dismiss();
            }
        });
        commWordsEditDialogFragment.show(getChildFragmentManager(), "CommWordsEditDialogFragment");
    }

    /**
     * The loading indicator shown here is dismissed by the failure branch, or on success by the
     * reply to the reload that loadWords starts.
     */
    private void addWord(String word) {
        showLoading(true);
        viewModel.addCommWords(word).observe(this, new Observer<CommRespData<Boolean>>() {
            @Override
            public void onChanged(CommRespData<Boolean> result) {
                if (result.success) {
                    // Returns to the page currently shown, so it is fetched again. After page 2
                    // loaded, pageIndex is 3; this sets it to 2 and reloads page 2. The loading
                    // indicator stays up until that reload answers.
                    pageIndex = shownPageIndex;
                    loadWords(true);
                    ToastUtils.show(getString(R.string.comm_words_add_success));
                } else {
                    dismissLoading();
                    if (result.errorCode == -1) {
                        ToastUtils.show(getString(R.string.request_fail));
                    } else {
                        ToastUtils.show(result.errorMsg);
                    }
                }
            }
        });
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    /**
     * Passes false, so an empty first page shows the empty view and hides the batch-change button.
     */
    @Override
    protected void onFirstLoad() {
        showLoading2();
        loadWords(false);
    }

    private void incrementPageIndex() {
        this.pageIndex++;
    }

    /**
     * isFlag is false only for the first load; batch change and addWord pass true. Example:
     * pageIndex is 2, so requestedPage is 2. A successful reply sets pageIndex to 3. With 15
     * items, shownPageIndex becomes 2 and pageIndex stays 3. With 9 items, pageIndex is reset to
     * 1.
     */
    private void loadWords(final boolean isFlag) {
        // Captured before the request because the callback increments pageIndex first, and
        // shownPageIndex must record the page that was actually requested.
        final int requestedPage = pageIndex;
        viewModel.fetchCommWords(peerId, pageIndex, 15)
                .observe(this, new Observer<CommRespData<List<CommWords>>>() {
                    @Override
                    public void onChanged(CommRespData<List<CommWords>> result) {
                        // Every reply, success or failure, ends the loading state that the caller
                        // started.
                        dismissLoading();
                        if (result.success) {
                            // Advances even when the page is empty. The empty branches below
                            // decide whether it is then reset to 1.
                            incrementPageIndex();
                            if (result.mData != null && result.mData.size() > 0) {
                                adapter.replaceItems(result.mData);
                                shownPageIndex = requestedPage;
                                if (result.mData.size() < 15) {
                                    pageIndex = 1;
                                }

                                showContent();
                                batchChangeTextView.setVisibility(View.VISIBLE);
                            } else {
                                // On the first load an empty result means the user has no phrases.
                                // On batch change the current list stays on screen.
                                if (!isFlag) {
                                    showEmpty2();
                                    batchChangeTextView.setVisibility(View.GONE);
                                } else {
                                    ToastUtils.show(getString(R.string.no_more_data_flag));
                                    pageIndex = 1;
                                }
                            }
                        } else {
                            // A failure leaves pageIndex unchanged, so the next batch change
                            // requests the same page again.
                            if (result.errorCode == -1) {
                                ToastUtils.show(getString(R.string.request_fail));
                            } else {
                                ToastUtils.show(result.errorMsg);
                            }
                        }
                    }
                });
    }
}
