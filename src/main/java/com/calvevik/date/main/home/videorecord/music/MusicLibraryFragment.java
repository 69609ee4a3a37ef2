/*
 * Builds a music picker screen: a category grid, a paged music list switched by two tabs, and a
 * search panel that slides open over them and shows keyword history or paged search results.
 * onFirstLoad zips the category request with the first music page. After that, tab switches and
 * scrolling to the bottom go through loadRecommendPage, which shares pageNum and pageSize with the
 * first load. Item taps either play a local file or start a download through MusicViewModel;
 * download results come back through getMusicStatus and are routed by searchCollapsed to the list
 * that is showing at that moment. Choosing or clearing a song posts a MusicAction on the
 * "selected_bgm" bus, and favor changes posted on "music_action" are mirrored into the main list.
 */
package com.calvevik.date.main.home.videorecord.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.main.home.adapter.MusicCategoryAdapter;
import com.calvevik.date.main.home.adapter.MusicListAdapter;
import com.calvevik.date.main.home.viewmodel.MusicAction;
import com.calvevik.date.main.home.viewmodel.MusicViewModel;
import com.calvevik.date.main.http.music.model.CategoryItem;
import com.calvevik.date.main.http.music.model.MusicData;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.MusicItem;
import com.calvevik.date.tools.ToastUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐库界面
 */
public class MusicLibraryFragment extends BaseDataFragment {

    /**
     * Holds the combined outcome of the zipped first load: parseFirstPage creates it with the
     * category part, mergeFirstPageMusic adds the music part, and onFirstPageLoaded reads it. Both
     * success flags start false, so a failed request leaves its part unset and its flag false.
     */
    private final static class MusicLoadResult {

        // 分类列表
        List<CategoryItem> categories;
        // 音乐列表
        public List<MusicData> musicList;

        // 是否有更多音乐分类
        boolean hasMoreCategory = false;
        // 分类是否请求成功
        private boolean categorySuccess = false;
        // 推荐音乐列表是否请求成功
        private boolean musicSuccess = false;
    }

    // 每页固定加载多少条音乐
    private static final int DEFAULT_PAGE_SIZE = 20;
    // 状态: 搜索页已收起
    private static final int STATE_SEARCH_HIDDEN = 0;
    // 状态: 已输入关键字, 按钮执行搜索
    private static final int STATE_SEARCH_READY = 1;
    // 状态: 搜索页展开且未输入关键字, 按钮执行取消
    private static final int STATE_SEARCH_EMPTY = 2;

    /**
     * Its text and action follow searchState. It is only made clickable when the expand animation
     * ends and made unclickable when a collapse starts, while its alpha fades with the panel.
     */
    private TextView searchButton;// 搜素按钮
    private EditText searchEditText;// 搜索框输入框
    private String selectedMusicId;// 传入的音乐id
    private boolean fromVideoEdit;// 是否从视频编辑界面进入
    /**
     * updateSearchButton sets this to EMPTY or READY whenever the text changes or initData runs.
     * Only the end of a collapse animation sets it back to HIDDEN. The search button's click
     * handler branches on this value.
     */
    private int searchState = STATE_SEARCH_HIDDEN;
    private ImageView clearImageView;// 清空按钮
    private RelativeLayout searchContainer;// 搜索框容器
    /**
     * A pixel dimension read in initData. The search animator moves the container's end margin
     * between 0 and this value.
     */
    private float searchOffset;// 搜索框动画偏移量
    private FrameLayout searchEditLayout;// 搜索框输入框父布局
    private TextView searchHintTextView;// 搜索文本框
    private ValueAnimator searchAnimator;// 搜索框动画
    private RecyclerView categoryRecyclerView;// 音乐分类列表view
    private TextView recommendTab;// 推荐标签
    private TextView favorTab;// 收藏标签
    private RecyclerView musicRecyclerView;//推荐/收藏音乐列表
    private View emptyView; // 数据为空提示
    /**
     * true makes loadRecommendPage call getMusicList and false makes it call getRecentMusic. It
     * also decides whether a new favorite triggers a full reload in updateFavorInList.
     */
    private boolean isRecommend;// 是否选中推荐标签

    private FrameLayout searchPageContainer; //搜索结果父容器
    private MusicCategoryAdapter categoryAdapter;
    /**
     * Reset to 1 before the first load and before each refresh, and raised by one only after a
     * successful response. For example, the first load requests page 1 and leaves this at 2, so
     * the first load-more asks for page 2.
     */
    private int pageNum; //推荐音乐下一页页码
    private MusicListAdapter musicListAdapter;
    private MusicViewModel viewModel;
    private int pageSize = DEFAULT_PAGE_SIZE; //分页数量
    private MusicListAdapter searchAdapter;
    private View searchEmptyView; // 搜索音乐为空提示
    private RecyclerView searchRecyclerView;// 搜索音乐列表
    /**
     * Set when animateSearchBar starts the animator and cleared at the end of onAnimationEnd. Taps
     * made while the animation runs are ignored except for their effect on searchCollapsed.
     */
    private boolean isAnimating;//是否在播放动画
    private String currentKeyword; //当前搜索关键字

    /**
     * Assigned at the very start of animateSearchBar, before the animation runs. It therefore
     * already reads false while the panel is still expanding, which blocks main-list clicks and
     * sends download results to the search adapter.
     */
    private boolean searchCollapsed = true;//搜索页是否收起
    /**
     * Page to request next for currentKeyword. It resets to 1 on a fresh search and grows by one
     * after each successful search response.
     */
    private int searchPageNum = 1; //搜索结果下一页页码
    /**
     * null means the history has not been read from the "search_cache" entry yet.
     * loadSearchHistory then reads the cache instead of re-serializing this list.
     */
    private List<String> searchHistory;//搜索历史
    /**
     * Kept in a field so that onDestroy can remove the same instance that onDataLoaded registered
     * with observeForever.
     */
    private final Observer<MusicAction> musicActionObserver = this::onMusicActionEvent;


    /**
     * Creates the fragment with the given bundle. parseArguments later reads "music_id" and
     * "video_edit" from that bundle.
     */
    public static MusicLibraryFragment tryLoad(Bundle arguments) {
        MusicLibraryFragment fragment = new MusicLibraryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_music_library);
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // A null or empty id means no song is preselected. In that case the top bar shows no
        // cancel-selection text.
        selectedMusicId = arguments.getString("music_id", null);
        fromVideoEdit = arguments.getBoolean("video_edit", false);

    }

    @Override
    protected void onContentReady() {
        isRecommend = true;

        // Uses the selectedMusicId read from the arguments to decide whether the cancel-selection
        // text appears.
        updateTopBarRightText();

        setTopBarLeftIconResource(R.drawable.video_music_icon_back);
        setTopBarTitle(getString(R.string.record_video_select_music));

        clearImageView = (ImageView) findView(R.id.frag_music_library_search_edt_clear_iv);
        searchButton = (TextView) findView(R.id.frag_music_library_search_tv);
        searchEditText = (EditText) findView(R.id.frag_music_library_search_edt);
        searchHintTextView = (TextView) findView(R.id.frag_music_library_search_edt_tv);
        searchContainer = (RelativeLayout) findView(R.id.frag_music_library_search_container_rl);
        searchEditLayout = (FrameLayout) findView(R.id.frag_music_library_search_edt_fl);

        categoryRecyclerView = (RecyclerView) findView(R.id.frag_music_library_search_category_rv);
        categoryRecyclerView.setNestedScrollingEnabled(false);
        recommendTab = (TextView) findView(R.id.frag_music_library_recommend_tv);
        favorTab = (TextView) findView(R.id.frag_music_library_favor_tv);
        musicRecyclerView = (RecyclerView) findView(R.id.nested_scroll_view_recycler_view);
        emptyView = findView(R.id.frag_music_library_no_music_fl);
        searchPageContainer = (FrameLayout) findView(R.id.frag_music_library_search_page_container);
        searchEmptyView = findView(R.id.frag_music_library_search_no_music_fl);

        searchRecyclerView = (RecyclerView) findView(R.id.frag_music_library_search_music_rv);

        // Both adapters are created here so that later handlers, such as onTopBarRightTextClick
        // and the download observer, can reach them.
        initSearchRecyclerView();
        initRecommendViews();

        selectTab(isRecommend);
    }

    /**
     * The right-hand text is shown and enabled only while a song is selected. Clearing the
     * selection passes through here again to hide it.
     */
    private void updateTopBarRightText() {
        if (!TextUtils.isEmpty(selectedMusicId)) {
            setTopBarRightIconEnabled(false);
            setTopBarRightTextEnabled(true);
            setTopBarRightTextColor(getResources().getColor(R.color.color_1e));
            setTopBarRightText(getString(R.string.cancel_selected_music));
        } else {
            setTopBarRightText("");
            setTopBarRightTextEnabled(false);
            setTopBarRightIconEnabled(false);
        }
    }

    @Override
    protected void onTopBarRightTextClick() {
        // Clears the selection in both adapters and hides this button via updateTopBarRightText, then posts
        // a type 2 action so the receiver drops its background music.
        selectedMusicId = null;
        musicListAdapter.setPlayingMusicId(null);
        searchAdapter.setPlayingMusicId(null);
        updateTopBarRightText();

        // The action carries fromVideoEdit so the receiver can tell which screen opened the
        // picker.
        MusicAction action = new MusicAction();
        action.isFromVideoEditAct = fromVideoEdit;
        action.actionType = 2;
        BusLiveDataManager.getInstance().getLiveData("selected_bgm").setValue(action);
    }

    /**
     * The search list lays its items out in wrapping rows from left to right. The same adapter
     * shows either keyword-history items from loadSearchHistory or search results, depending on
     * the last call.
     */
    private void initSearchRecyclerView() {
        searchRecyclerView.setItemAnimator(null);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(requireContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchAdapter = new MusicListAdapter(requireContext(), searchRecyclerView);
        searchAdapter.setPlayingMusicId(selectedMusicId);
        searchAdapter.setOnLoadMoreListener(() -> {
            loadMoreSearchResults();
        });
        searchAdapter.setOnSearchKeyListener(new MusicListAdapter.OnSearchKeyListener() {
            @Override
            public void onClearHistoryClick() {
                clearSearchHistory();
            }

            // setText fires the text watcher, which switches the button to the search state
            // because the key is not empty. loadSearchPage sets currentKeyword to the key before
            // returning, so saveSearchHistory(currentKeyword) saves the tapped key. Moving the
            // save above the load would save the previous keyword instead.
            @Override
            public void onSearchKeyClick(String key) {
                searchEditText.setText(key);
                searchEditText.setSelection(key.length());
                searchAdapter.clearMusicList();
                loadSearchPage(key, false);
                saveSearchHistory(currentKeyword);
            }
        });
        // Unlike the main list, these handlers have no searchCollapsed check, because this list is
        // only visible while the panel is open.
        searchAdapter.setOnItemActionListener(new MusicListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int pos) {
                downloadOrPlayMusic(pos, true);
            }

            @Override
            public void onItemFavorClick(int pos) {
                toggleFavor(pos, true);
            }

            @Override
            public void onUserStateClick(int pos) {
                useMusic(pos, true);
            }

        });
        searchRecyclerView.setAdapter(searchAdapter);
    }

    private void loadMoreSearchResults() {
        if (!TextUtils.isEmpty(currentKeyword)) {
            loadSearchPage(currentKeyword, true);
        }
    }

    /**
     * Builds a type 3 action from the tapped item's local file, metadata and id, posts it on
     * "selected_bgm" and leaves the page. The position must index the list of whichever adapter
     * isSearch selects.
     */
    private void useMusic(int position, boolean isSearch) {
        List<MusicItem> list;
        if (isSearch) {
            list = searchAdapter.getMusicItems();
        } else {
            list = musicListAdapter.getMusicItems();
        }
        if (list != null) {
            MusicItem musicItem = list.get(position);
            if (musicItem != null) {
                MusicAction action = new MusicAction();
                action.actionType = 3;
                action.localFileFolder = musicItem.localFolder;
                action.localFileName = musicItem.localFileName;
                action.cover = musicItem.mMusicData.icon;
                action.duration = musicItem.duration;
                action.musicName = musicItem.mMusicData.name;
                action.musicTag = musicItem.mMusicData.author;
                action.url = musicItem.mMusicData.url;
                action.musicId = musicItem.mMusicData.id;
                action.isFromVideoEditAct = fromVideoEdit;
                BusLiveDataManager.getInstance().getLiveData("selected_bgm").setValue(action);
                exitPage();
            }
        }
    }

    /**
     * Categories sit in a five-column grid, and tapping one opens another screen through
     * openMusicCategory. The main list below is a plain vertical list paged by the outer scroll
     * view.
     */
    private void initRecommendViews() {
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 5);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryAdapter = new MusicCategoryAdapter(requireContext(), categoryRecyclerView);
        categoryAdapter.setOnCategoryItemClickListener((id, name, isMore) -> {
            openMusicCategory(id, name, isMore);
        });
        categoryRecyclerView.setItemAnimator(null);
        categoryRecyclerView.setAdapter(categoryAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        musicRecyclerView.setLayoutManager(manager);
        musicListAdapter = new MusicListAdapter(requireContext(), musicRecyclerView);
        musicListAdapter.setPlayingMusicId(selectedMusicId);
        musicListAdapter.setOnLoadMoreListener(() -> {
            loadMoreRecommend();
        });
        musicListAdapter.setOnItemActionListener(new MusicListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int pos) {
                // searchCollapsed turns false as soon as an expand starts, so taps on the main
                // list are dropped while the panel opens and while it is open.
                if(!searchCollapsed){
                    return;
                }
                downloadOrPlayMusic(pos, false);
            }

            @Override
            public void onItemFavorClick(int pos) {
                if(!searchCollapsed){
                    return;
                }
                toggleFavor(pos, false);
            }

            @Override
            public void onUserStateClick(int pos) {
                if(!searchCollapsed){
                    return;
                }
                useMusic(pos, false);
            }
        });
        musicRecyclerView.setItemAnimator(null);
        musicRecyclerView.setAdapter(musicListAdapter);

        // The main list's paging is driven by the enclosing NestedScrollView's scroll position.
        // RecyclerView scroll callbacks do not trigger it.
        NestedScrollView nsv = (NestedScrollView) findView(R.id.frag_music_library_nsv);
        nsv.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollLoadMore(v, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    /**
     * Stops playback and clears the main list's playing row before leaving, so nothing keeps
     * playing behind the next screen. isMore opens the full category list; otherwise a single
     * category's music list opens with its id and name.
     */
    private void openMusicCategory(String id, String name, boolean isMore){
        if(!searchCollapsed){
            return;
        }
        musicListAdapter.updatePlayingPosition(AdapterView.INVALID_POSITION);
        viewModel.stopPlayback();
        if(isMore){
            MusicCommActivity.startMusicCategoryList(requireContext(), selectedMusicId, fromVideoEdit);
        }else {
            MusicCommActivity.startMusicList(requireContext(), selectedMusicId, id, name, fromVideoEdit);
        }

    }

    private void loadMoreRecommend() {
        loadRecommendPage(true);
    }

    /**
     * h is the largest scrollY the scroll view can reach: content height minus viewport height.
     * For example, content of 3000 px in a 1800 px viewport gives h = 1200, and the adapter is
     * asked to load more only when scrollY equals exactly 1200.
     */
    private void onScrollLoadMore(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int h = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
        if (scrollY == h) {
            musicListAdapter.tryLoadMore();
        }
    }

    /**
     * Requests the opposite of the item's current favor state and observes the LiveData that
     * fetchMusicList returns, with this fragment as the lifecycle owner. The loading dialog stays
     * up until onFavorResult runs.
     */
    private void toggleFavor(int position, boolean isSearch) {
        List<MusicItem> list;
        if (isSearch) {
            list = searchAdapter.getMusicItems();
        } else {
            list = musicListAdapter.getMusicItems();
        }
        if (list != null) {
            MusicItem musicItem = list.get(position);
            if (musicItem != null) {
                boolean isFavor = !musicItem.mMusicData.isFavor();
                showLoading(false);
                viewModel.fetchMusicList(isFavor, musicItem.mMusicData.id, UserSession.getInstance().getAccessToken()).observe(this, musicAction -> {
                    onFavorResult(isFavor, musicItem, isSearch, position, musicAction);
                });
            }
        }
    }

    /**
     * A null action only dismisses the loading dialog. On success the item's favor flag is updated
     * in place. A search-list change is also copied into the main list by id, while a main-list
     * change goes through refreshItemState. On failure the server message is shown, or a generic
     * failure text when there is none.
     */
    private void onFavorResult(boolean isFavor, MusicItem musicItem, boolean isSearch, int position, MusicAction musicAction) {
        dismissLoading();
        if (musicAction != null) {
            if (musicAction.success) {
                ToastUtils.show(isFavor ? getString(R.string.music_favor_success) : getString(R.string.music_favor_cancel));
                musicItem.mMusicData.setFavorState(isFavor);
                if (isSearch) {
                    searchAdapter.notifyFavorChanged(position);
                    updateFavorInList(isFavor, musicItem.mMusicData.id);
                } else {
                    refreshItemState(position);
                }
            } else {
                if (musicAction.errorMsg == null) {
                    ToastUtils.show(getString(R.string.request_fail));
                } else {
                    ToastUtils.show(musicAction.errorMsg);
                }
            }
        }

    }

    /**
     * The adapter updates the row first. Only on the second tab is the list then checked: if it
     * has become empty, the list is hidden and the empty view is shown.
     */
    private void refreshItemState(int position) {
        musicListAdapter.removeOrRefreshItem(position, false);
        if (!isRecommend) {
            List<MusicItem> list = musicListAdapter.getMusicItems();
            if (list == null || list.size() == 0) {
                musicRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 播放状态: 1 未下载, 2 下载中, 3 暂停, 5 播放中
    private void downloadOrPlayMusic(int position, boolean isSearch) {
        // Handles only type 3 items; history header and keyword items (types 1 and 2) are ignored.
        // If a non-empty local file exists, the tap starts, pauses or resumes playback. Otherwise,
        // when the network check passes, it starts a download unless one is already marked for
        // this row. The row's status field drives its display after the notify calls.
        List<MusicItem> list;
        if (isSearch) {
            list = searchAdapter.getMusicItems();
        } else {
            list = musicListAdapter.getMusicItems();
        }
        if (list != null) {
            MusicItem musicItem = list.get(position);
            if (musicItem != null && musicItem.type == 3) {
                // Joins the item's folder and file name with the platform separator, the same two
                // fields that startDownload passes to the view model.
                String path = musicItem.localFolder + File.separator + musicItem.localFileName;
                File file = new File(path);
                boolean exists = file.exists();
                // A zero-length file counts as not downloaded, so the code falls through to the
                // download path.
                if (exists && (file.length() > 0)) {
                    if (musicItem.status != 5) {
                        // If the tapped row is already the adapter's playing row, the tap toggles
                        // between pause and resume. A different row starts fresh playback of its
                        // own file.
                        boolean isPlaying = isSearch ? searchAdapter.isPlayingPosition(position) : musicListAdapter.isPlayingPosition(position);
                        if (isPlaying) {
                            if (viewModel.isPlaying()) {
                                musicItem.status = 3;
                                viewModel.pause();
                            } else {
                                musicItem.status = 5;
                                viewModel.resumePlayback();
                            }
                        } else {
                            musicItem.status = 5;
                            playLocalMusic(path, true);
                        }
                    } else {
                        if (viewModel.isPlaying()) {
                            musicItem.status = 3;
                            viewModel.pause();
                        } else {
                            musicItem.status = 5;
                            viewModel.resumePlayback();
                        }
                    }
                    // Every playback path marks this row as the playing one and redraws it. This
                    // also moves the highlight away from any row that played before.
                    if (isSearch) {
                        searchAdapter.updatePlayingPosition(position);
                        searchAdapter.notifyPlayStateChanged(position);
                    } else {
                        musicListAdapter.updatePlayingPosition(position);
                        musicListAdapter.notifyPlayStateChanged(position);
                    }
                    Logger.debug("downloadMusic== 文件已存在, 播放音乐");
                    return;
                }
                // When checkNetwork fails, no state changes and only the log line below runs.
                if (checkNetwork()) {
                    // A row already marked as downloading (status 2) ignores further taps, so
                    // repeated taps do not queue duplicate downloads.
                    if (musicItem.status != 2) {
                        musicItem.status = 2;
                        if (isSearch) {
                            searchAdapter.updatePlayingPosition(position);
                            searchAdapter.notifyPlayStateChanged(position);
                        } else {
                            musicListAdapter.updatePlayingPosition(position);
                            musicListAdapter.notifyPlayStateChanged(position);
                        }
                        startDownload(musicItem, position);
                    }
                }
                Logger.debug("downloadMusic== 文件不存在, 下载音乐");
            }
        }
    }

    private void playLocalMusic(String path, boolean countPlay) {
        viewModel.play(path, countPlay);
    }

    /**
     * The row position travels with the download request so that onDownloadStateChanged can find
     * the row again when the result arrives.
     */
    private void startDownload(MusicItem musicItem, int position) {
        String folder = musicItem.localFolder;
        String path = musicItem.localFileName;
        String url = musicItem.mMusicData.url;
        viewModel.addLocalMusic(path, folder, url, position);
    }

    /**
     * Registered in initData, before any item can be tapped, so no download result is missed.
     */
    private void observeDownloadState() {
        viewModel.getMusicStatus().observe(this, this::onDownloadStateChanged);
    }

    /**
     * Picks the list by the panel state when the result arrives, not by the list that started the
     * download. The bounds check discards positions that no longer fit that list. Success plays
     * the file only if the row is still that adapter's playing row; otherwise the row becomes
     * status 3. Failure resets the row to status 1 so the next tap retries.
     */
    private void onDownloadStateChanged(MusicAction musicAction) {
        if (musicAction != null) {
            int position = musicAction.position;
            List<MusicItem> musicItems;
            if(searchCollapsed){
                musicItems = musicListAdapter.getMusicItems();
            }else{
                musicItems = searchAdapter.getMusicItems();
            }
            if (musicItems != null && position >= 0 && position < musicItems.size()) {
                MusicItem musicItem = musicItems.get(position);
                if (musicAction.success) {
                    if (musicItem != null) {
                        boolean isPlaying = searchCollapsed ? musicListAdapter.isPlayingPosition(position) : searchAdapter.isPlayingPosition(position);
                        if (isPlaying) {
                            musicItem.status = 5;
                            // Plays from the item's localPath field, whereas downloadOrPlayMusic
                            // builds the path from localFolder and localFileName.
                            playLocalMusic(musicItem.localPath, true);
                            if(searchCollapsed){
                                musicListAdapter.updatePlayingPosition(position);
                            }else {
                                searchAdapter.updatePlayingPosition(position);
                            }
                        } else {
                            musicItem.status = 3;
                        }

                    }
                } else {
                    if (musicItem != null) {
                        musicItem.status = 1;
                    }
                    ToastUtils.show(getString(R.string.download_fail));
                }
                if(searchCollapsed){
                    musicListAdapter.notifyPlayStateChanged(position);
                }else{
                    searchAdapter.notifyPlayStateChanged(position);
                }
            }
        }
    }

    /**
     * Updates only the tab highlight and isRecommend. The callers reload the list themselves.
     */
    private void selectTab(boolean isRecommend) {
        this.isRecommend = isRecommend;
        if (isRecommend) {
            recommendTab.setSelected(true);
            favorTab.setSelected(false);
        } else {
            recommendTab.setSelected(false);
            favorTab.setSelected(true);
        }
    }

    @Override
    protected void initData() {
        // The view model is scoped to this fragment and built with the application-level factory.
        viewModel = ViewModelProviders.of(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())).get(MusicViewModel.class);
        //搜索框动画偏移量
        searchOffset = getResources().getDimension(R.dimen.sw_dp_53);

        // Puts the search widgets into their collapsed starting state: clear icon hidden and
        // inert, input disabled and gone, and the result panel and search button fully
        // transparent.
        clearImageView.setVisibility(View.INVISIBLE);
        clearImageView.setClickable(false);
        searchEditText.setEnabled(false);
        searchEditText.setVisibility(View.GONE);

        searchPageContainer.setAlpha(0f);

        searchButton.setAlpha(0f);

        // A null keyword puts the button into its cancel text and sets searchState to EMPTY, so
        // the state leaves HIDDEN here, before any animation runs.
        updateSearchButton(null);
        showLoading2();

        observeDownloadState();
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container,false);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    /**
     * Requests category page 1 with size 11 and the first music page at the same time. zipWith
     * emits only after both have answered, and an error from either one goes to onFirstPageError.
     * Asking for 11 categories lets parseFirstPage tell whether more than the 10 shown exist.
     */
    @Override
    protected void onFirstLoad() {
        resetPageNum();
        String token = UserSession.getInstance().getAccessToken();
        getCompositeDisposable().add(Single.fromObservable(HotMusicRepository.getInstance().getCategoryList(token, 1, 11).map(resp -> parseFirstPage(resp))
                .zipWith(HotMusicRepository.getInstance().getMusicList(token, pageNum, pageSize), (result, resp) -> mergeFirstPageMusic(result, resp)))
                .compose(new ResponseTransformer<>()).subscribe(this::onFirstPageLoaded, this::onFirstPageError));

    }

    /**
     * A successful response sets categorySuccess even when its list is null or empty.
     * hasMoreCategory becomes true only when more than 10 categories come back.
     */
    private static MusicLoadResult parseFirstPage(HttpResp response) throws Exception {
        MusicLoadResult result = new MusicLoadResult();
        if (response.isSuccessful()) {
            result.categorySuccess = true;
            ResultList resultList = (ResultList) response.getInfo();
            if (resultList != null) {
                List categories = resultList.getList();
                if (categories != null && categories.size() > 0) {
                    result.categories = categories;
                    if (categories.size() > 10) {
                        result.hasMoreCategory = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Raises pageNum only when the music request succeeds, so a failed first page leaves the next
     * load-more asking for page 1 again.
     */
    private MusicLoadResult mergeFirstPageMusic(MusicLoadResult result, HttpResp response) throws Exception {
        if (response.isSuccessful()) {
            incrementPageNum();
            result.musicSuccess = true;
            //获取到推荐音乐列表
            ResultList resultList = (ResultList) response.getInfo();
            if (resultList != null) {
                List musicList = resultList.getList();
                if (musicList != null && musicList.size() > 0) {
                    result.musicList = musicList;
                }
            }
        }
        return result;
    }

    /**
     * Content is shown only when the category request succeeded. If it failed, the music result is
     * discarded and only a toast appears.
     */
    private void onFirstPageLoaded(MusicLoadResult result) throws Exception {
        if (result.categorySuccess) {

            showContent();

            // Drops two categories and appends a "more" tile. For example, 11 returned categories
            // become 9 plus the tile, which is 10 cells, exactly two rows of the five-column grid.
            if (result.hasMoreCategory && result.categories != null && result.categories.size() > 10) {
                result.categories.remove(result.categories.size() - 1);
                result.categories.remove(result.categories.size() - 1);
                CategoryItem categoryItem = new CategoryItem();
                categoryItem.type = 1;
                // The tile's icon field holds a drawable resource id written as a string, and type
                // 1 marks it apart from real categories.
                categoryItem.icon = String.valueOf(R.drawable.music_library_category_icon_more);
                categoryItem.name = getString(R.string.more);
                result.categories.add(categoryItem);
            }

            categoryAdapter.setCategories(result.categories);


            // A failed music request shows the empty view. A successful but empty page hides the
            // empty view and leaves the adapter unchanged.
            if (result.musicSuccess) {
                emptyView.setVisibility(View.GONE);
                List<MusicData> musicList = result.musicList;
                if (musicList != null && musicList.size() > 0) {
                    //不足每页数量, 显示底部加载状态加载完成
                    if(musicList.size() < pageSize){
                        musicListAdapter.setState(4);
                    }
                    musicListAdapter.setMusicList(viewModel.toMusicItems(musicList));
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            ToastUtils.show((Object) getString(R.string.request_fail));
        }
    }

    private void onFirstPageError(Throwable throwable) throws Exception {
        ToastUtils.show((Object) getString(R.string.request_fail));
    }

    private void resetPageNum() {
        pageNum = 1;
    }

    private void incrementPageNum() {
        pageNum += 1;
    }

    /**
     * 加载推荐页分页
     * @param loadMore 是否是加载更多
     */
    private void loadRecommendPage(boolean loadMore) {
        // A refresh restarts at page 1 and shows a blocking loading dialog. A load-more keeps
        // pageNum and shows no dialog.
        if(!loadMore) {
            resetPageNum();
            showLoading(false);
        }
        String token = UserSession.getInstance().getAccessToken();
        Observable<HttpResp<ResultList<MusicData>>> observable;
        if (isRecommend) {
            observable = HotMusicRepository.getInstance().getMusicList(token, pageNum, pageSize);
        } else {
            observable = HotMusicRepository.getInstance().getRecentMusic(token, pageNum, pageSize);
        }
        getCompositeDisposable().add(Single.fromObservable(observable).compose(new ResponseTransformer<>()).subscribe(
                (response) -> onRecommendPageResult(loadMore, response),
                (throwable) -> onRecommendPageError(loadMore, throwable)));
    }

    /**
     * pageNum advances after any successful response, including an empty page. For example, a
     * successful request for page 3 leaves pageNum at 4.
     */
    private void onRecommendPageResult(boolean loadMore, HttpResp response) throws Exception {
        if(!loadMore) {
            dismissLoading();
        }
        if (response.isSuccessful()) {
            incrementPageNum();
            //获取到推荐音乐列表
            ResultList resultList = (ResultList) response.getInfo();
            if (resultList != null) {
                List musicList = resultList.getList();
                if (musicList != null && musicList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    if (musicRecyclerView.getVisibility() != View.VISIBLE) {
                        musicRecyclerView.setVisibility(View.VISIBLE);
                    }
                    //加载更多
                    if(loadMore){
                        musicListAdapter.appendMusicList(viewModel.toMusicItems(musicList));
                    }else{
                        //刷新列表
                        musicListAdapter.setMusicList(viewModel.toMusicItems(musicList));
                    }
                    //不是最后一页, 设置加载更多状态
                    if (musicList.size() >= pageSize) {
                        musicListAdapter.setState(1);
                    } else {
                        //最后一页, 设置加载完成状态
                        musicListAdapter.setState(4);
                    }
                    return;
                }
                //刷新时置空数据
                if(!loadMore) {
                    musicRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if(!loadMore) {
                    musicRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            //无数据, 设置加载完成状态
            musicListAdapter.setState(4);
        } else {
            // A failed response leaves pageNum unchanged, so a later load-more asks for the same
            // page again. The adapter is set to state 3.
            String msg = response.getMsg();
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(msg);
            }
            musicListAdapter.setState(3);
        }
    }

    /**
     * A thrown error also sets state 3 without touching pageNum. Only a refresh has a loading
     * dialog to dismiss.
     */
    private void onRecommendPageError(boolean loadMore, Throwable throwable) throws Exception {
        if(!loadMore) {
            dismissLoading();
        }
        musicListAdapter.setState(3);
    }

    @Override
    protected void onDataLoaded() {
        // observeForever is not tied to the fragment lifecycle, which is why onDestroy removes
        // this observer explicitly.
        BusLiveDataManager.getInstance().<MusicAction>getLiveData("music_action").observeForever(musicActionObserver);
        recommendTab.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Only a tap on the other tab does anything. Tapping the selected tab does not
                // reload the list.
                if (!isRecommend) {
                    selectTab(true);
                    reloadRecommend();
                }
            }
        });
        favorTab.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (isRecommend) {
                    selectTab(false);
                    reloadRecommend();
                }
            }
        });

        searchButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                Logger.debug("onClickEvent==" + searchState);
                // EMPTY (cancel text) and HIDDEN both collapse the panel, and READY submits the
                // typed keyword. The panel is opened only by tapping searchEditLayout.
                if (searchState == STATE_SEARCH_EMPTY || searchState == STATE_SEARCH_HIDDEN) {
                    animateSearchBar(true);
                } else if (searchState == STATE_SEARCH_READY) {
                    submitSearch();
                }
            }
        });

        //edittext 输入监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so input of spaces alone counts as empty. Empty text resets the
                // panel to history, and the button label always follows the new text.
                String keyWord = s.toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    clearSearch();
                }
                updateSearchButton(keyWord);
            }
        });

        // Empties the input and resets the panel to history.
        clearImageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                searchEditText.setText("");
                clearSearch();
            }
        });

        searchEditLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Passing false expands the panel. After an expand finishes, this layout is hidden
                // and made unclickable, so it only reacts while the panel is collapsed.
                if (searchState == STATE_SEARCH_EMPTY || searchState == STATE_SEARCH_HIDDEN) {
                    animateSearchBar(false);
                }
            }
        });

    }

    /**
     * Only type 1 actions are handled; any other type posted on "music_action" is ignored.
     */
    private void onMusicActionEvent(MusicAction action) {
        if (action != null && action.actionType == 1) {
            String musicId = action.musicId;
            boolean isFavor = action.isFavor;
            updateFavorInList(isFavor, musicId);
        }
    }

    /**
     * On the second tab, a song that becomes a favorite triggers a full refresh, because it is not
     * in the loaded list to update. Otherwise the first item with a matching id gets the new state
     * and is refreshed through refreshItemState. musicId must not be null, since equals is called
     * on it.
     */
    private void updateFavorInList(boolean isFavor, String musicId) {
        if (isFavor && !isRecommend) {
            loadRecommendPage(false);
            return;
        }
        List<MusicItem> list = musicListAdapter.getMusicItems();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                MusicItem musicItem = list.get(i);
                if (musicId.equals(musicItem.mMusicData.id)) {
                    musicItem.mMusicData.setFavorState(isFavor);
                    refreshItemState(i);
                    break;
                }
            }
        }
    }

    /**
     * Stops any preview, forgets the keyword, hides the no-result view and refills the search list
     * with history.
     */
    private void clearSearch() {
        if (viewModel.isPlaying()) {
            viewModel.stopPlayback();
        }
        searchRecyclerView.setVisibility(View.VISIBLE);

        currentKeyword = null;
        // 重置无音乐状态
        searchEmptyView.setVisibility(View.GONE);
        // 显示搜索历史
        loadSearchHistory();
    }

    /**
     * Stops playback and resets the adapter to state 1, so paging can run again after a list that
     * had ended. It then clears the playing row and the rows before requesting page 1 of the newly
     * selected tab.
     */
    private void reloadRecommend() {
        viewModel.stopPlayback();
        musicListAdapter.setState(1);
        musicListAdapter.clearPlayingPosition();
        musicListAdapter.clearMusicList();
        loadRecommendPage(false);
    }

    /**
     * A null or empty keyword sets the button to cancel and hides the clear icon. Any other text
     * sets it to search and shows the icon.
     */
    private void updateSearchButton(String keyWords) {
        if (TextUtils.isEmpty(keyWords)) {
            clearImageView.setVisibility(View.INVISIBLE);
            clearImageView.setClickable(false);
            searchButton.setText(getString(R.string.cancel));
            searchState = STATE_SEARCH_EMPTY;
        } else {
            clearImageView.setVisibility(View.VISIBLE);
            clearImageView.setClickable(true);
            searchButton.setText(getString(R.string.music_library_search));
            searchState = STATE_SEARCH_READY;
        }
    }

    /**
     * true collapses the panel and false expands it. searchCollapsed is set even when a running
     * animation makes this call return early, and the running animation's end listener then
     * follows the new value. The animator is created on the first call running from 0 to
     * searchOffset (the expand direction); later calls set the direction explicitly.
     */
    private void animateSearchBar(boolean startAnim) {
        searchCollapsed = startAnim;
        if (isAnimating) {
            // animating
            return;
        }
        isAnimating = true;
        if (searchAnimator == null) {
            searchAnimator = ValueAnimator.ofInt(0, (int) searchOffset);
            searchAnimator.setDuration(300);
            searchAnimator.setInterpolator(new LinearInterpolator());
            searchAnimator.addUpdateListener(this::onSearchAnimationUpdate);
            searchAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (searchCollapsed) {
                        searchEditLayout.setVisibility(View.VISIBLE);
                        searchEditLayout.setClickable(true);
                        clearImageView.setVisibility(View.INVISIBLE);
                        clearImageView.setClickable(false);
                        searchEditText.clearFocus();
                        searchButton.setClickable(false);
                        AppUtils.hideKeyboard(requireContext(), searchEditText);
                        searchEditText.setEnabled(false);
                        searchEditText.setVisibility(View.GONE);

                    } else {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                        searchPageContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(!searchCollapsed){
                        searchButton.setClickable(true);
                        searchEditLayout.setClickable(false);
                        searchEditLayout.setVisibility(View.INVISIBLE);
                        searchEditText.setEnabled(true);
                        searchEditText.setVisibility(View.VISIBLE);
                        searchEditText.requestFocus();
                        AppUtils.showKeyboard(requireContext(), searchEditText);
                        if (viewModel.isPlaying()) {
                            viewModel.stopPlayback();
                        }
                        musicListAdapter.updatePlayingPosition(AdapterView.INVALID_POSITION);
                        loadSearchHistory();
                    }else {
                        resetSearchResults();
                        searchEmptyView.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.GONE);
                        searchPageContainer.setVisibility(View.GONE);
                        searchState = STATE_SEARCH_HIDDEN;
                    }
                    isAnimating = false;
                }
            });
        } else {
            if (startAnim) {
                //执行收起动画
                searchAnimator.setIntValues((int) searchOffset, 0);
            } else {
                //执行展开动画
                searchAnimator.setIntValues(0, (int) searchOffset);
            }
        }
        searchAnimator.start();
    }

    /**
     * The container's end margin follows the animated value, and the hint text's margin adds
     * searchOffset / 6.5. For example, an offset of 130 px gives 20 px extra, so the hint's margin
     * reaches 150 px when fully expanded. The fraction always runs from 0 to 1, which is why a
     * collapse uses 1 minus it to fade out.
     */
    private void onSearchAnimationUpdate(ValueAnimator animation) {
        FrameLayout.LayoutParams levelParams = (FrameLayout.LayoutParams) searchContainer.getLayoutParams();
        levelParams.setMarginEnd((Integer) animation.getAnimatedValue());
        searchContainer.setLayoutParams(levelParams);
        FrameLayout.LayoutParams levelParams2 = (FrameLayout.LayoutParams) searchHintTextView.getLayoutParams();
        levelParams2.setMarginEnd((int) ((Integer) animation.getAnimatedValue() + searchOffset / 6.5f));
        searchHintTextView.setLayoutParams(levelParams2);
        if (searchCollapsed) {
            float alpha = 1 - animation.getAnimatedFraction();
            searchPageContainer.setAlpha(alpha);
            searchButton.setAlpha(alpha);
        } else {
            float alpha = animation.getAnimatedFraction();
            searchPageContainer.setAlpha(alpha);
            searchButton.setAlpha(alpha);
        }

    }

    /**
     * The keyword is trimmed and ignored when empty. It is saved to history before the results are
     * cleared and page 1 is requested.
     */
    private void submitSearch() {
        String key = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            saveSearchHistory(key);
            //重置搜索结果
            searchAdapter.clearMusicList();
            loadSearchPage(key, false);
        }
    }

    /**
     * currentKeyword is set before the request goes out, so load-more and the history save in
     * onSearchKeyClick can use it at once. Search pages always use DEFAULT_PAGE_SIZE, not
     * pageSize, and every search request shows the loading dialog, including load-more.
     */
    private void loadSearchPage(String keyWord, boolean loadMore) {
        if (!loadMore) {
            searchPageNum = 1;
        }
        currentKeyword = keyWord;
        showLoading(false);
        String token = UserSession.getInstance().getAccessToken();
        getCompositeDisposable().add(Single.fromObservable(HotMusicRepository.getInstance().searchMusic(keyWord, token, searchPageNum, DEFAULT_PAGE_SIZE)).compose(new ResponseTransformer<>())
                .subscribe((resp) -> onSearchPageResult(loadMore, resp), this::onSearchPageError));

    }

    /**
     * searchPageNum advances on any successful response. A fresh search replaces the list and
     * passes currentKeyword to the adapter, while load-more appends. A page of at least 20 items
     * keeps paging open; fewer items end it.
     */
    private void onSearchPageResult(boolean loadMore, HttpResp resp) throws Exception {
        dismissLoading();
        if (resp.isSuccessful()) {
            searchPageNum++;
            ResultList resultList = (ResultList) resp.getInfo();
            if (resultList != null) {
                List musicList = resultList.getList();
                if (musicList != null && musicList.size() > 0) {
                    searchEmptyView.setVisibility(View.GONE);
                    if (searchRecyclerView.getVisibility() != View.VISIBLE) {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                    List<MusicItem> musicItems = viewModel.toMusicItems(musicList);
                    //加载更多
                    if (loadMore) {
                        searchAdapter.appendMusicList(musicItems);
                    } else {
                        searchAdapter.setMusicListWithKeyword(musicItems, currentKeyword);
                    }
                    //不是最后一页, 设置加载更多状态
                    if (musicList.size() >= DEFAULT_PAGE_SIZE) {
                        searchAdapter.setState(1);
                        return;
                    }
                    //最后一页, 设置加载完成状态
                    searchAdapter.setState(4);
                    return;
                }
            }
            //无音乐数据
            //加载更多时, 更新为加载完成状态
            if (loadMore) {
                searchAdapter.setState(4);
            } else {
                //刷新时, 显示无音乐状态
                searchRecyclerView.setVisibility(View.GONE);
                searchEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (TextUtils.isEmpty(resp.getMsg())) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(resp.getMsg());
            }
        }
    }

    /**
     * Any thrown error shows the no-result view, even during a load-more.
     */
    private void onSearchPageError(Throwable throwable) throws Exception {
        dismissLoading();
        searchEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps keywords newest first, with no duplicates and at most DEFAULT_PAGE_SIZE entries. For
     * example, saving "c" into ["a","b","c"] gives ["c","a","b"]. Saving "a" when it is already
     * first changes nothing and skips the cache write. A null history starts a new list without
     * reading the cache first.
     */
    private void saveSearchHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        boolean modify = false;
        if (searchHistory == null) {
            searchHistory = new ArrayList<>();
        }
        //不存在, 新添加
        if (!searchHistory.contains(keyword)) {
            modify = true;
            searchHistory.add(0, keyword);
        } else {
            //存在, 如果不是在首位, 则添加到首位
            int position = searchHistory.indexOf(keyword);
            if (position > 0) {
                modify = true;
                searchHistory.remove(position);
                searchHistory.add(0, keyword);
            }
        }
        //超出最大显示数量, 删除最后一个数据
        if (searchHistory.size() > DEFAULT_PAGE_SIZE) {
            modify = true;
            searchHistory.remove(searchHistory.size() - 1);
        }

        if (modify) {
            CacheManager.getInstance().getCache().put("search_cache", JsonUtils.toJson(searchHistory));
        }
    }

    /**
     * Writing an empty string makes loadSearchHistory find no cached text, so the next refill
     * shows no history. The in-memory list is dropped too, forcing the next load to read that
     * empty cache.
     */
    private void clearSearchHistory() {
        CacheManager.getInstance().getCache().put("search_cache", "");
        if (searchHistory != null) {
            searchHistory.clear();
            searchHistory = null;
        }
        searchAdapter.setState(1);
        searchAdapter.clearMusicList();
    }

    /**
     * Prefers the in-memory list, serializing and re-parsing it, which replaces searchHistory with
     * the parsed copy; otherwise it reads the cache. It builds one type 1 header item and then one
     * type 2 item per keyword, so 3 keywords give 4 items. No cached text gives a null list.
     */
    private void loadSearchHistory() {
        String cacheString;
        if (searchHistory == null) {
            cacheString = CacheManager.getInstance().getCache().get("search_cache");
        } else {
            cacheString = JsonUtils.toJson(searchHistory);
        }
        List<MusicItem> result = null;
        if (!TextUtils.isEmpty(cacheString)) {
            //读取搜索缓存值
            List<String> keywords = (List<String>) JsonUtils.fromJson(cacheString, new TypeToken<List<String>>() {
            }.getType());
            searchHistory = keywords;
            //添加显示标识
            int size = keywords.size();
            result = new ArrayList<>(size + 1);
            MusicItem music = new MusicItem();
            music.type = 1;
            result.add(music);
            for (int i = 0; i < size; i++) {
                music = new MusicItem();
                music.type = 2;
                music.searchKeys = keywords.get(i);
                result.add(music);
            }
        }
        searchAdapter.setState(1);
        searchAdapter.setMusicList(result);
    }

    /**
     * Stops any preview and empties the search list. Called when a collapse animation ends.
     */
    private void resetSearchResults() {
        if (viewModel.isPlaying()) {
            viewModel.stopPlayback();
        }
        currentKeyword = null;
        searchAdapter.clearMusicList();
    }

    @Override
    public void onResume() {
        // Reattaches the view model's background-music listener and resumes playback only when the
        // view model reports that it should resume.
        super.onResume();
        viewModel.addBgmListener();
        if (viewModel.shouldResume()) {
            viewModel.resumePlayback();
        }

    }

    @Override
    public void onPause() {
        // Pauses playback before detaching the listener, in the reverse order of onResume.
        super.onPause();
        viewModel.pausePlayback(true);
        viewModel.removeBgmListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer that observeForever registered in onDataLoaded. Without this, the
        // bus would keep the observer, and this fragment with it, after destruction.
        BusLiveDataManager.getInstance().<MusicAction>getLiveData("music_action").removeObserver(musicActionObserver);
        if (searchAnimator != null) {
            // If the animator is running, cancel also fires onAnimationEnd once before the
            // listeners are removed below.
            searchAnimator.cancel();
            searchAnimator.removeAllUpdateListeners();
            searchAnimator.removeAllListeners();
        }
    }
}
