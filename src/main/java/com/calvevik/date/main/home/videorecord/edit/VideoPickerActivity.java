/*
 * Lists the device's videos of at least 3000 ms in a three-column grid once storage permission is
 * held. Picking one validates it and opens VideoCutActivity. On Android Q and above, the chosen
 * file is first copied on an IO thread into the app's external Movies folder. The file is named
 * from an md5 of its source path, and an existing copy is reused. Whether the copy succeeds or
 * fails, validation still runs. All Rx work goes into one CompositeDisposable created in initData
 * and disposed in onDestroy, so initData must run before any selection.
 */
package com.calvevik.date.main.home.videorecord.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.home.adapter.VideoPickerAdapter;
import com.calvevik.date.utils.FileUtils;
import com.calvevik.date.view.itemdecoration.VideoPickerItemDecoration;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.tencent.qcloud.ugckit.module.picker.data.TCVideoFileInfo;
import com.tencent.qcloud.ugckit.module.picker.data.VideoFileLoader;
import com.tencent.qcloud.ugckit.utils.VideoFileChecker;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * 选择视频
 */
public class VideoPickerActivity extends BaseLazyActivity {

    private RecyclerView                        videoRecyclerView;
    private VideoPickerAdapter                  adapter;
    /**
     * Holds every subscription of this screen; it is created in initData and disposed in
     * onDestroy.
     */
    private CompositeDisposable disposable;

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_picker;
    }

    @Override
    protected void initViews() {
        setLeftIconRes(R.drawable.back_black);
        videoRecyclerView = (RecyclerView) findViewOf(R.id.act_video_picker_rv);
        initRecyclerView();
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        float leftMargin = getResources().getDimension(R.dimen.sw_dp_5);
        videoRecyclerView.addItemDecoration(new VideoPickerItemDecoration((int) leftMargin));
        // The value is the screen width minus three margins; for example, a 1080 px screen with a
        // 10 px margin gives 1050. It is handed to the adapter through setSelectedIndex.
        int imgWidth = (int) (AppUtils.getScreenWidth(getApplicationContext()) - leftMargin * 3);
        videoRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new VideoPickerAdapter(this, videoRecyclerView);
        adapter.setSelectedIndex(imgWidth);
        videoRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onVideoSelected);
    }
    /**
     * 选择视频
     */
    private void onVideoSelected(TCVideoFileInfo tcVideoFileInfo) {
        // A null pick returns before the loading dialog is shown, so there is nothing to hide.
        if (tcVideoFileInfo == null) { //选择视频为空
            Logger.debug("select file null");
            return;
        }
        showLoading(true);
        // On Q and above, the file is copied first so it has a local path. Older versions validate
        // the original file directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            disposable.add(Single.fromCallable(() -> copyVideoToLocal(tcVideoFileInfo))
                                 .subscribeOn(Schedulers.io())
                                 .observeOn(AndroidSchedulers.mainThread()).subscribe(path -> onCopySuccess(tcVideoFileInfo, path), error -> onCopyError(tcVideoFileInfo,
                                                                                                                                  error)));
        } else {
            validateVideo(tcVideoFileInfo); // 校验视频合法性
        }
    }

    /**
     * Returns the local copy's path, or "" when the descriptor is null, the copy or rename fails,
     * or an exception is thrown inside the try. An IOException from closing the descriptor is not
     * caught and reaches onCopyError.
     */
    private String copyVideoToLocal(TCVideoFileInfo tcVideoFileInfo) throws Exception {
        String destFile = "";
        String sourcePath = PictureFileUtils.getPath(getApplicationContext(), tcVideoFileInfo.getFileUri());
        ParcelFileDescriptor parcelFileDescriptor = null;
        BufferedSource source = null;
        try {
            // The file name is keyed by the source path plus a fixed suffix, so picking the same
            // source again maps to the same output file.
            String md5 = FileUtils.md5(sourcePath + "_120x120", "utf-8");
            String outputPath = buildVideoOutputPath(getApplicationContext(), md5, "video/mp4",null);
            File file = new File(outputPath);

            // An existing copy is returned at once, without reopening the source.
            if (file.exists()) {
                return outputPath;
            }
            parcelFileDescriptor = getContentResolver().openFileDescriptor(tcVideoFileInfo.getFileUri(), "r");
            if (parcelFileDescriptor != null) {
                FileDescriptor inputPD = parcelFileDescriptor.getFileDescriptor();
                source = Okio.buffer(Okio.source(new FileInputStream(inputPD)));

                // Copy to a temporary file first so an interrupted copy never sits at outputPath.
                File tempFile = new File(outputPath + ".tmp");
                // destFile is set only if the buffered copy and the rename both succeed.
                if (PictureFileUtils.bufferCopy(source, tempFile) && tempFile.renameTo(file)) {
                    destFile = outputPath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            destFile = "";
        } finally {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            if (source != null && source.isOpen()) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return destFile;
    }


    /**
     * An empty path leaves the AndroidQ path unset, but validation still runs on the original
     * file.
     */
    private void onCopySuccess(TCVideoFileInfo tcVideoFileInfo, String path) throws Exception {
        Logger.debug("onSuccess===" + path);
        if (!TextUtils.isEmpty(path)) {
            tcVideoFileInfo.setAndroidQPath(path);
        }
        validateVideo(tcVideoFileInfo);
    }

    /**
     * A failed copy is not fatal; the video is still validated and can open without a Q path.
     */
    private void onCopyError(TCVideoFileInfo tcVideoFileInfo, Throwable error) throws Exception {
        validateVideo(tcVideoFileInfo);
    }

    /**
     * Naming cases: a non-empty originalFileName is used as is. Otherwise an empty folderName
     * gives a timestamped "VID_" name, and a given folderName "abc" gives "VID_ABC" plus the
     * extension for the mime type. The result is always placed under the Movies folder.
     */
    public static String buildVideoOutputPath(Context context, String folderName, String mineType,String originalFileName) {
        String fileExtensionName = com.luck.picture.lib.config.PictureMimeType.getLastImgSuffix(mineType);

        String rootDir = getVideoDirectory(context) + File.separator;

        String newFileName = originalFileName;


        if (TextUtils.isEmpty(folderName)) {
            if (TextUtils.isEmpty(newFileName)) {
                newFileName = com.luck.picture.lib.tools.DateUtils.getCreateFileName("VID_") + fileExtensionName;
            }
        } else {
            if (TextUtils.isEmpty(newFileName)) {
                newFileName = "VID_" + folderName.toUpperCase() + fileExtensionName;
            }
        }
        return rootDir + newFileName;
    }
    public static String getVideoDirectory(Context context) {
        File videoDirectory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // If there is no external files folder, "" is returned and the built path starts with just
        // the separator.
        return videoDirectory == null ? "" : videoDirectory.getPath();
    }

    /**
     * 校验视频合法性
     */
    private void validateVideo(TCVideoFileInfo tcVideoFileInfo) {
        // A validation error is treated as an unusable file.
        disposable.add(Single.fromCallable(() -> isVideoUnusable(tcVideoFileInfo)).compose(new ResponseTransformer<Boolean>()).subscribe(unusable -> onValidityChecked(tcVideoFileInfo, unusable), error -> onValidityChecked(tcVideoFileInfo, true)));
    }
    private Boolean isVideoUnusable(TCVideoFileInfo tcVideoFileInfo) throws Exception {
        return VideoFileChecker.isUnusable(getApplicationContext(), tcVideoFileInfo);
    }

    private void onValidityChecked(TCVideoFileInfo tcVideoFileInfo, Boolean unusable) throws Exception {
        hideLoading();
        // True means the file failed the check. False opens the cut screen with the path, the URI
        // string and the getAndroidQPath() path.
        if (unusable) {
            VideoFileChecker.showToast(VideoPickerActivity.this, getString(R.string.video_file_unuse));
        } else {
            Intent editIntent = new Intent(VideoPickerActivity.this, VideoCutActivity.class);
            editIntent.putExtra("key_video_editer_path", tcVideoFileInfo.getFilePath());
            editIntent.putExtra("key_video_editer_uri_path", tcVideoFileInfo.getFileUri().toString());
            editIntent.putExtra("key_video_editer_androirdQ_uri_path", tcVideoFileInfo.getAndroidQPath());
            startActivity(editIntent);
        }
    }
    @Override
    protected void initData() {
        disposable = new CompositeDisposable();
        checkPermissionsAndLoad();
    }

    private void checkPermissionsAndLoad() {
        // From M on, both storage permissions are requested with code 1 if either is missing.
        // Videos load at once only when both are already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
            List<String> permissionList = new ArrayList<>();
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }

            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[0]), 1);
            } else {
                loadVideos();
            }
        } else {
            // Before M, nothing is requested; videos load only if read access is already granted.
            int hasReadLocalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasReadLocalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied result skips loading, and the request code is not checked. An empty result
        // array passes the loop and loads the videos.
        boolean permissionNotGranted = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionNotGranted = true;
                break;
            }
        }

        if (!permissionNotGranted) {
            loadVideos();
        }
    }

    private void loadVideos() {
        // Load errors are dropped by ignoreError, which leaves the grid empty.
        disposable.add(Single.fromCallable(this::fetchVideoFiles).compose(new ResponseTransformer<ArrayList>()).subscribe(this::onVideosLoaded, VideoPickerActivity::ignoreError));
    }

    private ArrayList fetchVideoFiles() throws Exception {
        return VideoFileLoader.getInstance(getApplicationContext()).loadVideos();
    }

    private void onVideosLoaded(ArrayList videoInfoList) throws Exception {
        // An empty result leaves the adapter untouched, and so does a list with no video of at
        // least 3000 ms.
        if (videoInfoList.size() > 0) {
            List<TCVideoFileInfo> targetTdFileInfoList = new ArrayList<>();
            for (TCVideoFileInfo tcVideoFileInfo : (ArrayList<TCVideoFileInfo>) videoInfoList) {
                // Only videos of at least 3000 ms are shown.
                if (tcVideoFileInfo.getDuration() >= 3000) {
                    targetTdFileInfoList.add(tcVideoFileInfo);
                }
            }
            adapter.setVideos(targetTdFileInfoList);
        }
    }

    private static void ignoreError(Throwable error) throws Exception {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending loads, copies and checks, so none of their callbacks run after
        // destroy.
        disposable.dispose();
    }

}
