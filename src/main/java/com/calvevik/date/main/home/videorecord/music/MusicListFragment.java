/*
 * Shows one music category as a paged list, 20 items per request, where the user can play or pause
 * a cached track, download a missing one, toggle a favorite, or pick a track as background music.
 * Arguments are parsed first and the content view builds the adapter. initData then gets the view
 * model and shows the loading view, and onFirstLoad requests page 1. List responses fill or extend
 * the adapter and move the page counter. Once onDataLoaded runs, row taps and download results
 * work through the adapter's item list, its playing position and each item's integer status. A
 * chosen track is posted on the bus key "selected_bgm", and a favorite change is posted on
 * "music_action".
 */
package com.calvevik.date.main.home.videorecord.music;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.common.log.Logger;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.music.HotMusicRepository;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.home.adapter.MusicListAdapter;
import com.calvevik.date.main.home.videorecord.VideoRecordActivity;
import com.calvevik.date.main.home.videorecord.edit.VideoEditActivity;
import com.calvevik.date.main.home.viewmodel.MusicAction;
import com.calvevik.date.main.home.viewmodel.MusicViewModel;
import com.calvevik.date.main.http.user.model.ResultList;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.model.MusicItem;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class MusicListFragment extends BaseDataFragment {
    private RecyclerView recyclerView;

    /**
     * Page number sent with the next request. It is reset to 1 for a fresh load and incremented
     * after every successful response, so once the first page arrives it holds 2, which load-more
     * then sends.
     */
    private int page;
    private String categoryId;
    private String categoryName;
    /**
     * Track id handed to the adapter as the playing id when the list is built.
     */
    private String musicId;
    /**
     * Chooses whether a picked track returns to VideoEditActivity or VideoRecordActivity, and is
     * copied into the posted MusicAction.
     */
    private boolean videoEdit;

    private MusicListAdapter adapter;
    private MusicViewModel viewModel;

    /**
     * The bundle should carry the keys parseArguments reads; a missing string key leaves its field
     * null.
     */
    public static MusicListFragment tryLoad(Bundle bundle) {
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        categoryId = arguments.getString("category_id");
        musicId = arguments.getString("music_id");
        categoryName = arguments.getString("category_name");
        videoEdit = arguments.getBoolean("video_edit");
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.empty_consumer_records_layout, container, false);
    }

    @Override
    protected void onEmptyViewReady() {
        // Reuses the consumer-records empty layout, replacing its hint text and image with
        // music-specific ones.
        ImageView empty_page_iv = (ImageView) findView(R.id.empty_page_iv);
        TextView tv = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        tv.setText(getString(R.string.no_music_hint));
        empty_page_iv.setImageResource(R.drawable.no_member);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_music_list);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(categoryName);

        setTopBarLeftIconResource(R.drawable.back_black);

        recyclerView = (RecyclerView) findView(R.id.frag_music_list_rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // 禁用条目动画
        recyclerView.setItemAnimator(null);

        adapter = new MusicListAdapter(requireContext(), recyclerView);

        adapter.setPlayingMusicId(musicId);

        // The adapter calls back here when more rows are wanted, which requests the current page
        // in append mode.
        adapter.setOnLoadMoreListener(() -> loadMore());

        recyclerView.setAdapter(adapter);
    }

    private void loadMore() {
        loadMusicList(true);
    }

    @Override
    protected void initData() {
        // The view model is scoped to this fragment through the application factory, so playback
        // and download state live in it rather than in the fragment.
        viewModel = ViewModelProviders
                .of(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()))
                .get(MusicViewModel.class);
        showLoading2();
    }

    private void resetPage() {
        page = 1;
    }

    private void advancePage() {
        page++;
    }

    @Override
    protected void onFirstLoad() {
        loadMusicList(false);
    }

    /**
     * between is true for load-more, which appends to the list. A fresh load first resets page to
     * 1, then both paths request page `page` with size 20.
     */
    private void loadMusicList(boolean between) {
        if (!between) {
            resetPage();
        }

        String token = UserSession.getInstance().getAccessToken();

        // The request is kept in the fragment's disposable set. Both the success and error paths
        // receive the same between flag, so they know whether to replace or append.
        getDisposables().add(Single.fromObservable(HotMusicRepository.getInstance().getMusicByCategory(categoryId, token, page, 20))
                .compose(new ResponseTransformer<>())
                .subscribe((Consumer<HttpResp>) resp -> handleListResponse(between, resp),
                        error -> handleListError(between, error)));
    }

    /**
     * The page advances on any successful response, even one with an empty list. For example, a
     * 20-item page sets state 1, while a 12-item page sets state 4 because fewer than a full page
     * came back.
     */
    private void handleListResponse(boolean load, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            advancePage();

            ResultList resultList = (ResultList) resp.getInfo();

            if (resultList != null) {
                List list = resultList.getList();
                if (list != null && list.size() > 0) {
                    // 数据转换
                    List<MusicItem> musicItems = viewModel.toMusicItems(list);

                    if (!load) {
                        // 清空数据, 添加所有
                        adapter.setMusicList(musicItems);
                        showContent();
                    } else {
                        // 追加数据
                        adapter.appendMusicList(musicItems);
                    }

                    // 操作结束，更新列表状态
                    if (list.size() < 20) {
                        adapter.setState(4);
                    } else {
                        adapter.setState(1);
                    }

                    return;
                }
            }

            // A successful but empty or null list is reached here. During load-more the footer
            // moves to state 4, and on a fresh load the empty view is shown.
            if (load) {
                adapter.setState(4);
            } else {
                showEmpty2();
            }
        } else {
            if (load) {
                adapter.setState(3);
            }
            String msg = resp.getMsg();
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(getString(R.string.request_fail));
            } else {
                ToastUtils.show(msg);
            }
            // A failed response shows the empty view only on a first load. During load-more the
            // listed items stay and the footer shows the failed state.
            if (!load) {
                showEmpty2();
            }
        }
    }

    /**
     * Handles transport-level failures with the same split as a failed response: footer state 3
     * while loading more, or the empty view on a fresh load.
     */
    private void handleListError(boolean load, Throwable error) throws Exception {
        if (load) {
            adapter.setState(3);
        } else {
            showEmpty2();
        }
        ToastUtils.show(getString(R.string.request_fail));
    }

    @Override
    protected void onDataLoaded() {
        // Download results are observed only from this point, together with the row listeners, so
        // taps and download callbacks both work on rows that already exist.
        observeDownloads();

        adapter.setOnItemActionListener(new MusicListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // 播放或下载
                playOrDownload(position);
            }

            @Override
            public void onItemFavorClick(int position) {
                toggleFavor(position);
            }

            @Override
            public void onUserStateClick(int position) {
                // 使用音乐, 返回到录制页或编辑页
                openEditorWithMusic(position);
            }
        });
    }

    /**
     * 使用音乐，返回到视频录制页或编辑页
     */
    private void openEditorWithMusic(int position) {
        // position must index into the adapter's current list; the null checks cover only a null
        // list or a null item.
        List<MusicItem> dataSet = adapter.getMusicItems();
        if (dataSet != null) {
            MusicItem musicItem = dataSet.get(position);
            if (musicItem != null) {
                MusicAction musicData = new MusicAction();
                musicData.actionType = 3;
                musicData.localFileFolder = musicItem.localFolder;
                musicData.localFileName = musicItem.localFileName;
                musicData.musicName = musicItem.mMusicData.name;
                musicData.duration = musicItem.duration;
                musicData.cover = musicItem.mMusicData.icon;
                musicData.musicTag = musicItem.mMusicData.author;
                musicData.url = musicItem.mMusicData.url;
                musicData.musicId = musicItem.mMusicData.id;
                musicData.isFromVideoEditAct = videoEdit;

                // The selection is published before the target activity is started.
                // LiveData.setValue must be called on the main thread.
                BusLiveDataManager.getInstance().<MusicAction>getLiveData("selected_bgm").setValue(musicData);

                // 跳转
                Intent intent = new Intent(requireContext(), videoEdit ? VideoEditActivity.class : VideoRecordActivity.class);
                // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of
                // the target and delivers the intent to it instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                );
                requireContext().startActivity(intent);
            }
        }
    }

    private void toggleFavor(int position) {
        List<MusicItem> dataSet = adapter.getMusicItems();
        if (dataSet != null) {
            MusicItem musicItem = dataSet.get(position);
            if (musicItem != null) {
                // state is the requested favorite state, the inverse of the current one, and it is
                // also what is applied if the request succeeds.
                boolean state = !musicItem.mMusicData.isFavor();

                // 请求数据
                showLoading(false);
                // Each tap observes a new LiveData with this fragment as the lifecycle owner, so
                // the result is delivered only while the fragment is active.
                viewModel.fetchMusicList(
                        state,
                        musicItem.mMusicData.id,
                        UserSession.getInstance().getAccessToken())
                        .observe(this, musicAction -> handleFavorResult(musicItem, state, position, musicAction));
            }
        }
    }

    /**
     * A null action only dismisses the loading indicator. On success, the change is broadcast with
     * actionType 1, then the model is updated and only that row is refreshed.
     */
    private void handleFavorResult(MusicItem musicItem, boolean state, int position, MusicAction action) {
        // 关闭 Loading 提示组件
        dismissLoading();

        if (action != null) {
            if (action.success) {
                // 发送数据
                MusicAction musicAction = new MusicAction();
                musicAction.actionType = 1;
                musicAction.musicId = musicItem.mMusicData.id;
                musicAction.isFavor = state;
                BusLiveDataManager.getInstance().<MusicAction>getLiveData("music_action").setValue(musicAction);

                // 操作成功
                ToastUtils.show(state ? getString(R.string.music_favor_success) : getString(R.string.music_favor_cancel));

                // 触发 UI 变更
                musicItem.mMusicData.setFavorState(state);
                adapter.notifyFavorChanged(position);
            } else {
                // 操作失败
                if (action.errorMsg == null) {
                    ToastUtils.show(getString(R.string.request_fail));
                } else {
                    ToastUtils.show(action.errorMsg);
                }
            }
        }
    }

    /**
     * A file that exists and is non-empty toggles playback; otherwise a download starts if the
     * network is up. For example, tapping a different cached row sets its status to 5, starts
     * looped playback of that path, and moves the adapter's playing position to it.
     */
    private void playOrDownload(int position) {
        List<MusicItem> dataSet = adapter.getMusicItems();
        if (dataSet != null) {
            MusicItem musicItem = dataSet.get(position);
            if (musicItem != null) {
                // The cache path is built as folder, separator, then file name, and the download
                // below writes to the same pair.
                String localPath = musicItem.localFolder + File.separator + musicItem.localFileName;
                File file = new File(localPath);

                // 检测文件是否存在
                if (file.exists() && file.length() > 0) {
                    // A row already marked 5 toggles pause and resume directly; any other status
                    // first checks whether it is the adapter's playing position.
                    if (musicItem.status != 5) {
                        // 当前播放位置: 切换暂停/播放
                        if (adapter.isPlayingPosition(position)) {
                            if (viewModel.isPlaying()) {
                                // 正在播放, 执行暂停动作
                                // 标记为: 暂停
                                musicItem.status = 3;
                                viewModel.pause();
                            } else {
                                // 标记为: 播放中
                                musicItem.status = 5;
                                viewModel.resumePlayback();
                            }
                        } else {
                            // 标记为: 播放中（新播放）
                            musicItem.status = 5;
                            playMusic(localPath, true);
                        }
                    } else {
                        // 播放中状态: 切换暂停/播放
                        if (viewModel.isPlaying()) {
                            // 标记为: 暂停
                            musicItem.status = 3;
                            viewModel.pause();
                        } else {
                            // 标记为: 播放中
                            musicItem.status = 5;
                            viewModel.resumePlayback();
                        }
                    }

                    adapter.updatePlayingPosition(position);

                    adapter.notifyPlayStateChanged(position);
                    Logger.debug("downloadMusic== " + "文件已存在, 播放音乐");
                } else {
                    // 检测到: 网络已连接
                    if (checkNetwork()) {
                        // 标记为: 下载态
                        if (musicItem.status != 2) {
                            musicItem.status = 2;

                            // The downloading row becomes the playing position. When the download
                            // finishes, handleDownloadState plays it only if the user has not
                            // moved to another row in the meantime.
                            adapter.updatePlayingPosition(position);

                            adapter.notifyPlayStateChanged(position);

                            downloadMusic(musicItem, position);
                        }
                    }

                    Logger.debug("downloadMusic== " + "文件不存在, 下载音乐");
                }
            }
        }
    }

    private void playMusic(String localPath, boolean loop) {
        viewModel.play(localPath, loop);
    }

    private void downloadMusic(MusicItem musicItem, int position) {
        // The row position is passed along so the result in getMusicStatus can be matched back to
        // its row through action.position.
        viewModel.addLocalMusic(musicItem.localFileName, musicItem.localFolder, musicItem.mMusicData.url, position);
    }

    private void observeDownloads() {
        // Subscribe
        viewModel.addBgmListener();

        viewModel.getMusicStatus().observe(this, action -> handleDownloadState(action));
    }

    /**
     * The position is bounds-checked because the list may have changed since the download began.
     * On success, the row plays only if it is still the playing position and is otherwise marked
     * 3. On failure it is marked 1 and a toast is shown.
     */
    private void handleDownloadState(MusicAction action) {
        if (action != null) {
            int position = action.position;

            List<MusicItem> dataSet = adapter.getMusicItems();
            if (dataSet != null && position >= 0 && position < dataSet.size()) {
                MusicItem musicItem = dataSet.get(position);

                if (action.success) {
                    if (musicItem != null) {
                        // 检测: 是否为当前播放位置
                        if (adapter.isPlayingPosition(position)) {
                            // 标记为: 播放中
                            musicItem.status = 5;
                            playMusic(musicItem.localPath, true);

                            adapter.updatePlayingPosition(position);
                        } else {
                            // 标记为: 暂停（播放未完成）
                            musicItem.status = 3;
                        }
                    }

                    adapter.notifyPlayStateChanged(position);
                } else {
                    if (musicItem != null) {
                        // 标记为: 停止（下载失败）
                        musicItem.status = 1;
                    }

                    adapter.notifyPlayStateChanged(position);

                    ToastUtils.show(getString(R.string.download_fail));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback resumes only when the view model reports it should, after onPause paused it
        // through pausePlayback(true).
        if (viewModel.shouldResume()) {
            viewModel.resumePlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        viewModel.pausePlayback(true);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }
}
