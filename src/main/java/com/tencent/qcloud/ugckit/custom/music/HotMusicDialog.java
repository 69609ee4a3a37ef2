/*
 * Shows a bottom sheet with a horizontal strip of music items and turns a tap on one into a chosen
 * track, downloading the track first when no local copy exists. The list always holds a "no music"
 * entry at index 0, with real tracks from index 1. The same list object is given to
 * HotMusicAdapter, so changes made here or by the adapter's insertMusic are seen by both. A tap
 * runs onItemClick and then applySelection, which either reports the local file at once or starts
 * MusicDownloadManager; the result comes back through downloadCallback, keyed by list position.
 * mSelectedPosition is the shared state that lets results for rows no longer selected be ignored.
 */
package com.tencent.qcloud.ugckit.custom.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.custom.music.adapter.HotMusicAdapter;
import com.tencent.qcloud.ugckit.module.effect.bgm.BgmManager;
import com.tencent.qcloud.ugckit.module.record.MusicInfo;
import com.tencent.qcloud.ugckit.utils.ExecutorHelper;
import com.tencent.qcloud.ugckit.utils.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HotMusicDialog extends Dialog implements View.OnClickListener, HotMusicAdapter.ItemClickListener {
    private Activity mContext;
    private HotMusicAdapter mMusicAdapter;
    private List<MusicInfo> mMusicList;
    private MusicInfo mSelectedMusic;
    /**
     * -1 means nothing is selected, 0 is the no-music entry, and 1 and up are tracks; download
     * results are matched against this value.
     */
    private int mSelectedPosition = -1;
    /**
     * Position whose last download failed, or -1; this lets onItemClick retry a tap on the row
     * that is already selected.
     */
    private int mFailedPosition = -1;
    private RecyclerView mRecyclerView;
    private TextView mTvConfirm;
    private LinearLayoutManager mLayoutManager;
    private boolean mAutoPlay = false; //选中后是否自动播放音乐

    private MusicSelectListener mMusicSelectListener;

    /**
     * Of these callbacks, the dialog itself calls onMusicPathSelected and onMusicApplied.
     */
    public interface MusicSelectListener {
        void onMusicPathSelected(String localMusicPath);

        void onMusicSelected(MusicInfo info);

        void onMusicApplied(MusicInfo info, boolean autoPlayMusic);

        void onVolumeChanged(float volume);

        void onStartTimeChanged(long spos);

        void onOriginalVolumeChanged(float volume);
    }

    /**
     * context must be an Activity because it is cast. initViews must run before setupRecyclerView,
     * which uses the adapter and the layout manager that initViews creates.
     */
    public HotMusicDialog(Context context) {
        super(context, R.style.video_capture_filter_dialog);
        this.mContext = (Activity) context;
        mMusicList = new ArrayList<>();
        initViews();
        setupRecyclerView();
    }

    /**
     * Anchors the window to the bottom at full screen width, with its height sized to the content,
     * and lets a tap outside close it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        Window mWindow = getWindow();
        if (mWindow != null) {
            mWindow.setWindowAnimations(R.style.video_capture_dialog_animation);
            WindowManager.LayoutParams param = mWindow.getAttributes();
            param.gravity = Gravity.BOTTOM;
            param.width = ScreenUtils.getScreenWidth(getContext());
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mWindow.setAttributes(param);
        }
    }

    private void initViews() {
        setContentView(R.layout.layout_hot_music);
        LinearLayout layoutMusicLibrary = (LinearLayout) findViewById(R.id.layout_music_library_ll);
        layoutMusicLibrary.setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.layout_music_recycler_view);
        mTvConfirm = (TextView) findViewById(R.id.layout_music_ok);
        mTvConfirm.setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMusicAdapter = new HotMusicAdapter(mContext);
        mMusicAdapter.setItemClickListener(this);
        mRecyclerView.setAdapter(mMusicAdapter);

        // 去掉 recycle view local change() 动画
        mRecyclerView.setItemAnimator(null);

    }

    /**
     * Seeds the list with the no-music entry and hands the list object itself to the adapter, so
     * both share one list from here on.
     */
    private void setupRecyclerView() {
        addNoMusicItem();
        mMusicAdapter.setMusicList(mMusicList);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, re-binds the selected track row if it is on screen so its
                // selected look is drawn again; position 0 is skipped because the no-music row
                // never shows the marquee.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = mLayoutManager.findFirstVisibleItemPosition();
                    int last = mLayoutManager.findLastVisibleItemPosition();
                    if (mSelectedPosition >= 1 && mSelectedPosition >= first && mSelectedPosition <= last) {
                        mMusicAdapter.notifyItemChanged(mSelectedPosition);
                    }
                }
            }
        });
    }


    /**
     * Resets to no selection; the adapter's setSelectedPosition(-1) also clears its loading row.
     */
    public void clearSelection() {
        mSelectedPosition = -1;
        mSelectedMusic = null;
        if (mMusicAdapter != null) {
            mMusicAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Receives events for every download that MusicDownloadManager runs, each tagged with the list
     * position that was passed to download().
     */
    private final BgmManager.BgmListener downloadCallback = new BgmManager.BgmListener() {
        @Override
        public void onBgmList(ArrayList<com.tencent.qcloud.ugckit.module.effect.bgm.BgmInfo> arrayList) {
            Logger.debug("onBgmList==" + arrayList);
        }

        @Override
        public void onBgmDownloadSuccess(final int position, String tcBgmInfo) {
            Logger.debug("onBgmDownloadSuccess==" + position + ": filePath==" + tcBgmInfo);
            // Results that arrive after the dialog is hidden are dropped; the UI work is posted to
            // the main thread.
            if (!isShowing()) {
                return;
            }
            ExecutorHelper.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only the row that is still selected is applied. If the user taps row 3 and
                    // then row 5 before row 3 finishes, the success for 3 finds mSelectedPosition
                    // at 5 and is ignored.
                    if (mSelectedPosition == position && mMusicAdapter != null) {
                        //加载成功后才显示选中状态
                        mMusicAdapter.updateSelected(position);
                        if (null != mMusicSelectListener) {
                            mMusicSelectListener.onMusicApplied(mSelectedMusic, mAutoPlay);
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadFail(final int position, final String s) {
            Logger.debug("onDownloadFail==" + position + ": errorMsg==" + s);
            if (!isShowing()) {
                return;
            }
            ExecutorHelper.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // isShowing is checked again because the dialog may have closed between
                    // posting and running; recording mFailedPosition lets the next tap on this row
                    // retry the download.
                    if (mSelectedPosition == position && mMusicAdapter != null && isShowing()) {
                        mFailedPosition = position;
                        mMusicAdapter.setDownloadFailed(position);
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(int position, int progress) {
            Logger.debug("onDownloadProgress==" + position + ": progress==" + progress);
        }
    };

    // registerDownloadListener 和 unregisterDownloadListener 需要成对调用
    public void registerDownloadListener() {
        // The flag stops repeated calls, such as several show() calls, from adding the callback
        // more than once; addCallback also ignores duplicates.
        if (!listenerRegistered) {
            listenerRegistered = true;
            MusicDownloadManager.getInstance().addCallback(downloadCallback);
        }
    }

    public void unregisterDownloadListener() {
        if (listenerRegistered) {
            listenerRegistered = false;
            MusicDownloadManager.getInstance().removeCallback(downloadCallback);
        }
    }

    private boolean listenerRegistered;

    /**
     * Builds the entry that stands for no music. The type "no_music" is what both the adapter and
     * this dialog test for, and coverUrl holds the drawable id as text.
     */
    private void addNoMusicItem() {
        MusicInfo musicInfo = new MusicInfo();
        musicInfo.name = mContext.getString(R.string.no_music);
        musicInfo.type = "no_music";
        musicInfo.coverUrl = R.drawable.icon_record_nothing + "";
        mMusicList.add(musicInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm reports the current track with autoplay off, or null when nothing or the
        // no-music entry is selected, and then closes the dialog.
        if (id == R.id.layout_music_ok) {
            if (mMusicSelectListener != null) {
                mMusicSelectListener.onMusicApplied(mSelectedMusic, false);

            }
            dismiss();
        } else if (id == R.id.layout_music_library_ll) {
            if (null != mMusicSelectListener) {
                String path = null;
                // Index 0 is the no-music row, so only a selected track passes its id field as the
                // path; in every other case null is passed.
                if (mSelectedPosition >= 1 && mMusicList != null && mMusicList.size() > mSelectedPosition) {
                    path = mMusicList.get(mSelectedPosition).id;
                }
                mMusicSelectListener.onMusicPathSelected(path);
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebuilds the shared list as the no-music entry followed by musicList, so musicList's first
     * item lands at index 1. mSelectedPosition is left unchanged and now indexes the new contents.
     */
    public void setMusicList(List<MusicInfo> musicList) {
        mMusicList.clear();
        addNoMusicItem();
        mMusicList.addAll(1, musicList);
        // The adapter already shares this list, so only a redraw is needed.
        mMusicAdapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        // Registers for download events each time the dialog is shown.
        super.show();
        registerDownloadListener();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (mRecyclerView == null || mMusicAdapter == null) {
            return;
        }
        // Tapping the current item again does nothing, unless its download failed.
        if (mSelectedPosition == position && mFailedPosition != position) {
            return;
        }
        // This check also rejects -1, which the view holder passes when the row has no adapter
        // position.
        if (mMusicList == null || mMusicList.size() <= 0 || mMusicList.size() <= position || position < 0) {
            return;
        }

        //更新选中标记
        mSelectedPosition = position;
        // Clears the failure mark so that a retry starts fresh.
        mFailedPosition = -1;
        MusicInfo musicInfo = mMusicList.get(position);
        if (musicInfo != null) {
            // Choosing no music clears the track and highlights index 0, which is what
            // findMusicIndex(null) returns. A track row only shows a spinner until its file is
            // ready.
            if ("no_music".equals(musicInfo.type)) {
                mSelectedMusic = null;
                mMusicAdapter.setSelectedPosition(findMusicIndex(null));
            } else {
                mMusicAdapter.setDownloading(position);
            }
        }

        applySelection(musicInfo, position, true);
    }

    /**
     * For a track, builds localPath from savePath and fileName. When that file exists and is
     * non-empty, the row is selected and reported at once; otherwise a download starts and the
     * report waits for downloadCallback. Nothing happens when savePath or fileName is empty. With
     * isMusicApplied false, the row is only highlighted.
     */
    private void applySelection(MusicInfo info, int position, boolean isMusicApplied) {
        if (info == null) {
            return;
        }
        if ("no_music".equals(info.type)) {
            if (null != mMusicSelectListener) {
                mMusicSelectListener.onMusicApplied(null, mAutoPlay);
            }
        } else {
            mSelectedMusic = info;
            if (isMusicApplied) {
                if (!TextUtils.isEmpty(mSelectedMusic.savePath) && !TextUtils.isEmpty(mSelectedMusic.fileName)) {
                    String pathString = mSelectedMusic.savePath + File.separator + mSelectedMusic.fileName;
                    mSelectedMusic.localPath = pathString;
                    File file = new File(pathString);
                    if (file.exists() && file.length() > 0) {
                        mMusicAdapter.updateSelected(findMusicIndex(mSelectedMusic));
                        if (null != mMusicSelectListener) {
                            mMusicSelectListener.onMusicApplied(mSelectedMusic, mAutoPlay);
                        }
                    } else {
                        downloadMusic(mSelectedMusic, position);
                    }
                }
            } else {
                mMusicAdapter.updateSelected(findMusicIndex(info));
            }
        }
    }

    /**
     * The list position is passed as the download id and comes back in downloadCallback, where it
     * is matched against mSelectedPosition; the call is skipped when there is no url.
     */
    private void downloadMusic(MusicInfo musicInfo, int musicId) {
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.url)) {
            return;
        }
        MusicDownloadManager.getInstance().download(musicInfo.fileName, musicInfo.savePath, musicInfo.url, musicId);
    }

    /**
     * Returns 0, the no-music row, for null or for an entry with an empty id; otherwise returns
     * the first index whose id is equal, or -1. For example, an entry whose id equals that of the
     * item at index 4 yields 4.
     */
    private int findMusicIndex(MusicInfo musicInfo) {
        int i = 0;
        if (musicInfo == null || TextUtils.isEmpty(musicInfo.id)) {
            return i;
        }
        for (; i < mMusicList.size(); ++i) {
            MusicInfo info = mMusicList.get(i);
            if (musicInfo.id.equals(info.id)) {
                return i;
            }
        }
        return -1;
    }


    public void setSelectListener(MusicSelectListener musicSelectListener) {
        this.mMusicSelectListener = musicSelectListener;
    }

    /**
     * Scrolls the strip to the selected row and re-binds it; does nothing when nothing is selected
     * or the index is past the end of the list.
     */
    public void scrollToSelected() {
        if (mMusicAdapter != null && mSelectedPosition != -1 && mMusicList.size() > mSelectedPosition) {
            mRecyclerView.scrollToPosition(mSelectedPosition);
            mMusicAdapter.notifyItemChanged(mSelectedPosition);
        }
    }


    /**
     * Selects the list entry whose id equals info.id, so info and its id must be non-null. Unlike
     * onItemClick, it neither calls the listener nor checks the local file.
     */
    public void setSelectedMusic(MusicInfo info) {
        if (mMusicList == null || mMusicList.size() <= 0) {
            return;
        }
        boolean isFound = false;
        for (int i = 0, size = mMusicList.size(); i < size; i++) {
            MusicInfo musicInfo = mMusicList.get(i);
            if (info.id.equals(musicInfo.id)) {
                this.mSelectedPosition = i;
                mSelectedMusic = musicInfo;
                mMusicAdapter.setSelectedPosition(i);
                scrollToSelected();
                isFound = true;
                break;
            }
        }
        // No match: info is inserted at index 1 through the adapter, which grows this same list,
        // and becomes the selection.
        if (!isFound) {
            mSelectedPosition = 1;
            mSelectedMusic = info;
            mMusicAdapter.insertMusic(info);
        }
    }
}
