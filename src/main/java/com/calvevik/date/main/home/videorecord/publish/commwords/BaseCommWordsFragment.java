/*
 * Shows a paged list of common words of one type and reports the word a user taps to a view model
 * shared across the activity. The arguments from newInstance supply the word type and the
 * currently chosen text and type, and initView reads them. initData builds the adapter and
 * subscribes to a fragment-scoped CommWordViewModel, and onFirstLoad requests page 1. Each
 * response flows through handleResult, which marks the chosen entry, fills or extends the adapter
 * and drives the load-more footer, while pageIndex advances on every successful response. The
 * shown list and the page index are kept across recreation in the saved-state bundle.
 */
package com.calvevik.date.main.home.videorecord.publish.commwords;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.db.repository.RepositoryFactory;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.ShortVideoCommWords;
import com.calvevik.date.main.home.adapter.CommWordsAdapter;
import com.calvevik.date.main.home.viewmodel.CommWordViewModel;
import com.calvevik.date.main.home.viewmodel.VideoDataSourceViewModel;
import com.calvevik.date.model.CommRespData;

import java.util.ArrayList;
import java.util.List;

public class BaseCommWordsFragment extends BaseDataFragment {
    protected String commWordsType;
    protected String selectText;
    protected String selectType;
    private RecyclerView recyclerView;
    private CommWordsAdapter commWordsAdapter;
    private VideoDataSourceViewModel sourceViewModel;
    /**
     * List restored from saved state; it is null when nothing was saved, and then initData leaves
     * the list to the network load.
     */
    private ArrayList<ShortVideoCommWords> cachedWords;
    private CommWordViewModel commWordViewModel;
    /**
     * Next page to request. It starts at 1, is reset to 1 for a fresh load and is incremented
     * after each successful response.
     */
    private int pageIndex = 1;
    /**
     * Sent with every request, and also the cut-off for ending load-more: a page shorter than this
     * means there is no more data.
     */
    private int pageSize = 20;
    
    /**
     * Stores the three values under the keys initView reads back. A null text or type makes
     * handleResult skip the selection marking.
     */
    public static BaseCommWordsFragment newInstance(String commWordsType, String selectText, String selectType) {
        Bundle bundle = new Bundle();
        bundle.putString("comm_words_type", commWordsType);
        bundle.putString("select_type", selectType);
        bundle.putString("select_text", selectText);
        BaseCommWordsFragment fragment = new BaseCommWordsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        // The keys come with the arguments of newInstance; the base hands initView the saved state.
        Bundle arguments = requireArguments();
        commWordsType = arguments.getString("comm_words_type");
        selectText = arguments.getString("select_text");
        selectType = arguments.getString("select_type");
    }
    
    @Override
    protected View createLoadingView(ViewGroup containerLayout) {
        return LayoutInflater.from(requireActivity())
                             .inflate(R.layout.loading_comm_layout, containerLayout, false);
    }
    
    @Override
    protected View createEmptyView(ViewGroup containerLayout) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.live_reward_list_empty_layout,
                containerLayout,
                false);
    }
    
    @Override
    protected void onEmptyViewReady() {
        ImageView iv = (ImageView) findView(R.id.reward_list_empty_iv);
        TextView tv = (TextView) findView(R.id.reward_list_empty_hint_tv);
        tv.setText(getString(R.string.short_video_comm_words_hint));
        iv.setImageResource(R.drawable.no_member);
        // Tapping the hint retries from page 1 and shows the loading page while waiting.
        tv.setOnClickListener(v -> {
            showLoading2();
            loadWords(false, commWordsType);
        });
    }
    
    @Override
    protected View createContentView(ViewGroup containerLayout) {
        return inflateView(requireContext(),
                containerLayout,
                R.layout.fragment_short_video_comm_words_layout);
    }
    
    @Override
    protected void onContentReady() {
        recyclerView = (RecyclerView) findView(R.id.frag_short_video_comm_words_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    }
    
    @Override
    protected void onFirstLoad() {
        loadWords(false, commWordsType);
    }
    
    /**
     * A fresh load resets to page 1 before requesting. A load-more requests the current pageIndex,
     * which handleResult has already advanced past the last page received.
     */
    private void loadWords(boolean isLoadMore, String type) {
        if (!isLoadMore) {
            resetPage();
        }
        // Results come back through the LiveData observed in initData, not as a return value.
        commWordViewModel.loadWords(isLoadMore, type, pageIndex, pageSize);
    }
    
    private void resetPage() {
        pageIndex = 1;
    }
    
    private void nextPage() {
        pageIndex++;
    }
    
    @Override
    protected void initData() {
        showLoading2();
        // Scoped to the activity, so anything else in the same activity that observes this view
        // model receives the tapped word.
        sourceViewModel = ViewModelProviders.of(requireActivity(),
                RepositoryFactory.createVideoViewModelFactory(requireContext()))
                                            .get(VideoDataSourceViewModel.class);
        commWordsAdapter = new CommWordsAdapter();
        commWordsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShortVideoCommWords entity = commWordsAdapter.getItemOrNull(position);
                if (entity != null) {
                    // A new object carries only text and type, so the adapter's selected flag is
                    // not passed on.
                    ShortVideoCommWords data = new ShortVideoCommWords();
                    data.text = entity.text;
                    data.type = entity.type;
                    Event<ShortVideoCommWords> event = new Event<>(data);
                    sourceViewModel.setCommWordsData(event);
                }
            }
        });
        // Uses the RecyclerView looked up in onContentReady, so that lookup must already have run.
        recyclerView.setAdapter(commWordsAdapter);
    
        commWordViewModel = ViewModelProviders.of(this).get(CommWordViewModel.class);
        // Observing with the fragment as owner routes every response into handleResult.
        commWordViewModel.getWords().observe(this, res->handleResult(res));
    
        // Saved data is shown without a request: an empty saved list shows the empty page and a
        // non-empty one fills the adapter.
        if (cachedWords != null) {
            if (cachedWords.size() == 0) {
                showEmpty2();
            } else {
                showContent();
                commWordsAdapter.setList(cachedWords);
            }
        }
    }
    
    public void handleResult(CommRespData<List<ShortVideoCommWords>> respData) {
        BaseLoadMoreModule loadMoreModule = commWordsAdapter.getLoadMoreModule();
        if (respData.success) {
            // The page advances on any success, even an empty page. Example: the first load resets
            // to 1 and succeeds, so the next load-more asks for page 2.
            nextPage();
            showContent();
            List<ShortVideoCommWords> data = respData.mData;
            // An empty first page shows the empty page, while an empty later page only ends
            // load-more.
            if (data == null || data.size() == 0) {
                if (!respData.isLoadMore) {
                    showEmpty2();
                } else {
                    if (loadMoreModule != null) {
                        loadMoreModule.loadMoreEnd();
                    }
                }
            } else {
                // Marks every entry whose text and type both equal the chosen pair. This is
                // skipped when either value is null or empty.
                if (!TextUtils.isEmpty(selectText) && !TextUtils.isEmpty(selectType)) {
                    int size = data.size();
                    for (int i = 0; i < size; i++) {
                        ShortVideoCommWords entity = data.get(i);
                        if (selectText.equals(entity.text) && selectType.equals(entity.type)) {
                            entity.selected = true;
                        }
                    }
                }
                // A fresh load replaces the adapter's list and a load-more appends to it.
                if (!respData.isLoadMore) {
                    commWordsAdapter.setList(data);
                } else {
                    commWordsAdapter.addData(data);
                }
                if (loadMoreModule != null) {
                    // With pageSize 20, a page of 7 items ends load-more, while a full page of 20
                    // leaves it open for another request.
                    if (data.size() < pageSize) {
                        loadMoreModule.loadMoreEnd();
                    } else {
                        loadMoreModule.loadMoreComplete();
                    }
                }
            }
        } else {
            // A failed load-more puts the footer into its failed state. The empty page appears
            // only when a first-page load fails with nothing already shown.
            if (loadMoreModule != null && respData.isLoadMore) {
                loadMoreModule.loadMoreFail();
            }
            if (!respData.isLoadMore && commWordsAdapter.getData().isEmpty()) {
                showEmpty2();
            }
            // Error code -1 shows the generic request-failed text; any other code shows the
            // message from the response.
            if (respData.errorCode == -1) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(respData.errorMsg);
            }
        }
    }
    
    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        BaseLoadMoreModule loadMoreModule = commWordsAdapter.getLoadMoreModule();
        if (loadMoreModule != null) {
            // Automatic load-more is switched on only after the first data load, and it stays off
            // while the list does not fill a page.
            loadMoreModule.setEnableLoadMoreIfNotFullPage(false);
            loadMoreModule.setAutoLoadMore(true);
            loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadWords(true, commWordsType);
                }
            });
        }
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Restored before the base onViewCreated is called, so cachedWords and pageIndex are set
        // before the setup that follows.
        if (savedInstanceState != null) {
            cachedWords = savedInstanceState.getParcelableArrayList("comm_words_data");
            pageIndex = savedInstanceState.getInt("page_index", 1);
        }
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when no adapter was created. Otherwise it saves a copy of the shown list
        // together with the next page index.
        if (commWordsAdapter != null) {
            List<ShortVideoCommWords> data = commWordsAdapter.getData();
            outState.putParcelableArrayList("comm_words_data", new ArrayList<>(data));
            outState.putInt("page_index", pageIndex);
        }
        Logger.log("onSaveInstanceState==========>" + outState);
    }
    
    /** A rebuilt view gets a new, empty adapter, so its first page loads again. */
    private void resetLoadState() {
        isFirstLoad = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetLoadState();
        Logger.log("onDestroyView==========>");
    }
    
    @Override
    protected boolean hasTopBar() {
        return false;
    }
    
    @Override
    protected boolean hasLoadingPage() {
        return true;
    }
    
    @Override
    protected boolean hasEmptyPage() {
        return true;
    }
    
    @Override
    protected boolean isLazyLoad() {
        return true;
    }
    
}
