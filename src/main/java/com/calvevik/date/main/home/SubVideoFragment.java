/*
 * Specialises ShortVideoFragment for one category page, identified by a position and a video type
 * id, and carries its list across recreation. onSaveInstanceState stores the videos, play
 * position, page number and page position. It puts the list in the bundle when the cache is in
 * memory mode and in the disk cache otherwise. onViewCreated reads this state back before calling
 * super, but only when the saved position matches; initData then shows the restored list, scrolls
 * to the saved item and drops the copy. The page also observes a shared bus and refreshes when an
 * event carries its own position.
 */
package com.calvevik.date.main.home;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.cache.CacheManager;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.main.home.shortvideo.ShortVideoFragment;
import com.calvevik.date.main.http.shortvideo.model.ShortVideoInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 短视频子页面
 */
public class SubVideoFragment extends ShortVideoFragment {
    /**
     * Stays -1 until parseArguments runs; through getPageIndex it also keys the disk cache entry.
     */
    private int pagePosition = -1;
    /**
     * -1 means no saved play position, so initData skips scrolling.
     */
    private int playPosition = -1;
    /**
     * Set only while restoring saved state and cleared in initData after use, so a later initData
     * does not apply it again.
     */
    private List<ShortVideoInfo> cachedVideoList;
    // Set once the page has shown a list (here: the restored cache); a later empty start then shows the error page
    private boolean initialized;
    // Category pages never start a search by themselves
    private boolean isAutoSearch;
    /**
     * Stops onDataLoaded from adding a second observer when it runs more than once.
     */
    private boolean refreshObserverAdded;

    /**
     * 短视频子页面构造传参
     *
     * @param position: 位置
     * @param id:       视频类型
     */
    public static SubVideoFragment showErrorMessage(int position, String id) {
        Bundle args = new Bundle();
        args.putInt("page_position", position);
        args.putString("video_type", id);
        SubVideoFragment fragment = new SubVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        isAutoSearch = false;
        pagePosition = bundle.getInt("page_position");
        // videoLabelId is the base class's field and defaults to an empty string when no type was
        // passed.
        videoLabelId = bundle.getString("video_type", "");

    }

    @Override
    protected int getPageIndex() {
        return pagePosition;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //加载缓存数据
        if (savedInstanceState != null) {
            int savedPagePosition = savedInstanceState.getInt("page_position");
            // State saved for a different page position is ignored.
            if (pagePosition == savedPagePosition) {
                playPosition = savedInstanceState.getInt("play_position");
                // Falls back to page 1 when no page index was saved.
                pageNumber = savedInstanceState.getInt("page_index", 1);
                //是否存储在内存中
                if (!CacheManager.getInstance().getCache().isMemoryMode()) {
                    //加载磁盘缓存
                    String cache = CacheManager.getInstance().getCache().get("video_data_list_" + getPageIndex());
                    // Disk data is used only if it parses as JSON; otherwise cachedVideoList stays
                    // null and initData restores nothing.
                    if (JsonUtils.isJson(cache)) {
                        Logger.debug("磁盘缓存 get====>");
                        cachedVideoList = (List<ShortVideoInfo>) JsonUtils.fromJson(cache, new TypeToken<List<ShortVideoInfo>>() {
                        }.getType());
                    }
                } else {
                    cachedVideoList = savedInstanceState.getParcelableArrayList("video_data_list");
                }
            }
        }
        // The restored fields are set before super, so any setup it triggers already sees them.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        Logger.info("initData===" + pagePosition + ": isLoadData=" + initialized + ": playPosition=" + playPosition);
        //判断是否存在缓存数据
        if (cachedVideoList != null && cachedVideoList.size() > 0) {
            showContent();
            Logger.info("initData===set cache data ===>" + cachedVideoList.size());
            if (shortVideoAdapter != null) {
                shortVideoAdapter.replaceVideos(cachedVideoList);
                videoRecyclerView.setPlayList(cachedVideoList);
                initialized = true;
                // Scrolls only for an index inside the restored list; for example, playPosition 5
                // with 3 cached videos is skipped.
                if (playPosition != -1 && playPosition < cachedVideoList.size()) {
                    RecyclerView.LayoutManager manager = videoRecyclerView.getLayoutManager();
                    View playView = null;
                    if (manager != null) {
                        playView = manager.findViewByPosition(playPosition);
                    }
                    // manager cannot be null in the second check, because playView is non-null
                    // only when a manager was found.
                    if (playView == null || manager.isViewPartiallyVisible(playView, false, true)) {
                        Logger.info("initData===scrollToPosition ===>" + playPosition);
                        videoRecyclerView.scrollToPosition(playPosition);
                    }
                }
                scheduleNudge();
            }
            // The copy is dropped once applied, so later initData calls do not show stale data.
            cachedVideoList = null;
        } else if (initialized) {
            showError();
        }
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        //视频刷新列表事件 监听
        if (!refreshObserverAdded) {
            refreshObserverAdded = true;
            // The observer is tied to this fragment's lifecycle; handleRefresh ignores events
            // whose value is another page's position.
            BusLiveDataManager.getInstance().<Integer>getLiveData("video_refresh_event").
                    observe(this, postAttentionEvent -> handleRefresh((Integer) postAttentionEvent));
        }


    }

    private void handleRefresh(Integer postAttentionEvent) {
        if (pagePosition == postAttentionEvent) {
            triggerRefresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (shortVideoAdapter != null) {
            List<ShortVideoInfo> cacheList = shortVideoAdapter.getVideos();
            // The play position is read from the view here; the field keeps only the restored
            // value.
            int playPosition = videoRecyclerView.getPlayPosition();
            if (!CacheManager.getInstance().getCache().isMemoryMode()) {
                Logger.debug("磁盘缓存 put====>");
                // The disk entry is keyed by page index, for example video_data_list_2 for
                // position 2, matching the key read in onViewCreated.
                CacheManager.getInstance().getCache().put("video_data_list_" + getPageIndex(), JsonUtils.toJson(new ArrayList(cacheList)));
            } else {
                // In memory mode the list travels in the bundle as parcelables instead.
                outState.putParcelableArrayList("video_data_list", new ArrayList<>(cacheList));
            }
            // These values are written only when the adapter exists, alongside the list.
            outState.putInt("page_position", pagePosition);
            outState.putInt("play_position", playPosition);
            outState.putInt("page_index", pageNumber);
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("onDestroyView===" + getPageIndex());
        // Marks the next view as a first load again for the base class's lazy loading.
        isFirstLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy===");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("onDetach===");
    }
}
