/*
 * Fetches two beauty bundle files onto local storage and hands their paths to the face rendering
 * SDK, one task at a time. init builds a two-entry queue, then loadNext polls a task and
 * verifyTask hashes any existing local copy on an IO thread. On a hash match the path is recorded;
 * otherwise the file is downloaded and checked again, and each outcome leads back to loadNext.
 * When the queue is empty, applyModels passes the recorded paths to the renderer on a worker
 * thread and marks the loader done. The loading flag stops a second chain from starting, and the
 * network listener restarts a chain that stopped for lack of connectivity.
 */
package com.calvevik.date.business.beauty;

import android.content.Context;
import android.text.TextUtils;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.base.receiver.NetworkStatus;
import com.calvevik.common.log.Logger;
import com.calvevik.date.camera.BeautyPreprocessor;
import com.calvevik.date.base.MainApplication;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.live.room.CameraCapture;
import com.calvevik.date.model.FUDownloadTaskData;
import com.calvevik.date.utils.FileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeautyModelLoader implements NetworkStatus.NetworkListener {

    /**
     * Set by recordPath for a verified task of type 1; applyModels reads it and then clears it.
     */
    private String modelPath;
    /**
     * Set by recordPath for a verified task of type 2; applyModels reads it and then clears it.
     */
    private String graphicsPath;
    /**
     * applyModels writes this on the work executor while callers read it through isLoaded, so it
     * is volatile to make that write visible to them.
     */
    private volatile boolean loaded;
    /**
     * Set when loadNext takes a task. Cleared when applyModels ends, or when verification finds no
     * valid file and no network. It stays set during the 5000 ms retry waits, so init and
     * onConnected do not start a second chain then.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);


    /**
     * Null until init calls buildTasks; read and changed only through the synchronized enqueue and
     * pollNextTask.
     */
    private LinkedList<FUDownloadTaskData> pendingTasks;


    /**
     * The JVM creates INSTANCE the first time getInstance touches this holder, so the singleton is
     * built lazily and only once.
     */
    private static final class InstanceHolder {
        private final static BeautyModelLoader INSTANCE = new BeautyModelLoader();
    }

    private BeautyModelLoader() {

    }

    /**
     * Restarts a chain that stopped for lack of network. The first check only avoids a needless
     * post; the real decision is made on the main executor.
     */
    @Override
    public void onConnected() {
        if (!isLoaded() && !loading.get())
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a chain may have started, or loading may have
                    // finished, between the post and this run.
                    if (!isLoaded() && !loading.get()) {
                        loadNext();
                    }
                }
            });
    }

    @Override
    public void onDisconnected() {
    }

    public static BeautyModelLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns early while a chain runs or once loading has finished, so repeated calls never
     * rebuild the queue.
     */
    public void init(Context context) {
        if (loading.get()) {
            Logger.debug("当前正在加载美颜模型文件=============>");
            return;
        }
        if (loaded) {
            Logger.debug("美颜sdk 已初始化完成=============>");
            return;
        }
        // Registered before the chain starts so a later reconnect can resume it; loadNext removes
        // the listener once the queue is empty.
        NetworkStatus.getInstance().addListener(this);
        File cacheDirectory = context.getExternalFilesDir(null);
        String verifyFile;
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        if (cacheDirectory != null) {
            verifyFile = cacheDirectory.getAbsolutePath();
        } else {
            File filesDir = context.getFilesDir();
            verifyFile = filesDir.getAbsolutePath();
        }
        Logger.debug("verifyFile==" + verifyFile);
        buildTasks(verifyFile);
        loadNext();
    }

    /**
     * success is set only when the file exists and its MD5 equals md5Sign. A missing or different
     * file leaves it false, which leads onVerified to a download. Hashing runs on the IO
     * scheduler, and the result comes back on the main thread.
     */
    private void verifyTask(FUDownloadTaskData downloadTaskData) {
        Single.fromCallable(new Callable<FUDownloadTaskData>() {
                    @Override
                    public FUDownloadTaskData call() throws Exception {
                        File file = new File(downloadTaskData.filePath);
                        if (file.exists()) {
                            String md5 = FileUtils.getFileMd5(file);
                            if (downloadTaskData.md5Sign.equals(md5)) {
                                Logger.debug("onComplete md5==" + md5 + ": downloadTaskData.md5=" + downloadTaskData.md5Sign);
                                downloadTaskData.success = true;
                            }
                        }
                        return downloadTaskData;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<FUDownloadTaskData>) (data) -> {
                    // The callable returns the same object it was given, so downloadTaskData and
                    // data refer to one task.
                    onVerified(downloadTaskData, data);
                }, (error) -> {
                    onVerifyError(downloadTaskData, error);
                });

    }

    /**
     * There are three outcomes. A verified file is recorded and the next task starts. With network
     * available, the file is downloaded. Without network, loading is cleared and the task is
     * requeued, leaving onConnected to resume the chain.
     */
    private void onVerified(FUDownloadTaskData downloadTaskData, FUDownloadTaskData result
    ) throws Exception {
        if (result.success) {
            Logger.debug("本地缓存文件检验成功=====>" + result.filePath);
            recordPath(result);
            loadNext();
        } else if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            downloadFile(result);
        } else {
            loading.set(false);
            enqueue(downloadTaskData);
            Logger.debug("当前网络不可用======>");
        }
    }

    private void onVerifyError(FUDownloadTaskData downloadTaskData, Throwable error
    ) throws Exception {
        // The failed task goes to the back of the queue and the next task is tried after 5000 ms.
        enqueue(downloadTaskData);
        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        }, 5000L);
    }

    /**
     * Each verification, download and retry path comes back here. An empty queue ends the chain:
     * the listener is removed and applyModels runs off the main thread.
     */
    public void loadNext() {
        FUDownloadTaskData task = pollNextTask();
        if (task != null) {
            loading.set(true);
            verifyTask(task);
        } else {
            Logger.debug("数据已加载完成=============>");
            NetworkStatus.getInstance().removeListener(this);
            TaskExecutor.getInstance().getWorkExecutor().execute(() -> applyModels());
        }
    }

    /**
     * Both fields are copied into locals before the check. SDK setup runs only when both paths
     * were recorded, and the map with keys 1024 and 1025 goes to both FURenderer.setup and the
     * preprocessor's renderer. Whether or not setup ran, the paths are cleared and the loader is
     * marked loaded.
     */
    private void applyModels() {
        String modelPath = this.modelPath;
        String graphicsPath = this.graphicsPath;
        if (!TextUtils.isEmpty(modelPath) && !TextUtils.isEmpty(graphicsPath)) {
            Map<Integer, String> dataPathMap = new HashMap<>();
            dataPathMap.put(1024, modelPath);
            dataPathMap.put(1025, graphicsPath);
            MainApplication mainApplication = (MainApplication) BaseApplication.getInstance();
            mainApplication.initLiveSdk();
            com.faceunity.nama.FURenderer.setup(mainApplication, dataPathMap);
            BeautyPreprocessor preprocessor =
                    (BeautyPreprocessor) mainApplication.getCameraVideoManager().getPreprocessor();
            preprocessor.getRenderer().setBundlePaths(dataPathMap);
            preprocessor.enablePreProcess(true);
            // Only a capture that is already running is reloaded, so it picks up the new bundles
            // now.
            boolean usingCamera = CameraCapture.getInstance().isCapturing();
            if (usingCamera) {
                Logger.debug("当前正在使用相机===========>");
                preprocessor.reload();
            } else {
                Logger.debug("手机相机没有启动===========>");
            }
        }
        clearPaths();
        loaded = true;
        loading.set(false);
    }

    private void clearPaths() {
        graphicsPath = null;
        modelPath = null;
    }


    /**
     * A task already in the queue (by equals) is not added again, so repeated failures keep one
     * entry per task.
     */
    private synchronized void enqueue(FUDownloadTaskData task) {
        if (!pendingTasks.contains(task)) {
            pendingTasks.add(task);
        }
    }

    /**
     * The file is saved under savePath with fileName. onComplete hashes the saved file: a match
     * records the path, a mismatch only logs. Both cases go on with loadNext, so a mismatched task
     * is not queued again. onError requeues the task and retries after 5000 ms.
     */
    private void downloadFile(final FUDownloadTaskData task) {
        Logger.debug("downloadFile===" + task.filePath);
        HttpClient.download(task.downloadUrl)
                .saveName(task.fileName)
                .savePath(task.savePath)
                .execute(new HttpCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void update(long current, long contentLength, boolean done) {
                        Logger.debug("update==" + current + ": contentLength=" + contentLength + ": done=" + done);
                    }

                    @Override
                    public void onComplete(String path) {
                        Logger.debug("下载完成 onComplete==" + path);
                        File file = new File(path);
                        String md5 = FileUtils.getFileMd5(file);
                        if (task.md5Sign.equals(md5)) {
                            task.success = true;
                            recordPath(task);
                        } else {
                            Logger.debug("onComplete 下载文件 签名不匹配==" + md5 + ": data.md5Sign=" + task.md5Sign);
                        }
                        loadNext();
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.debug("downLoadFUModelFile==" + e.getErrorMessage());
                        enqueue(task);
                        TaskExecutor.getInstance().postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadNext();
                            }
                        }, 5000L);
                    }
                });
    }

    /**
     * fileType 1 fills modelPath and 2 fills graphicsPath; any other type is ignored.
     */
    private void recordPath(FUDownloadTaskData task) {
        if (task.fileType == 1) {
            modelPath = task.filePath;
        } else if (task.fileType == 2) {
            graphicsPath = task.filePath;
        }
    }

    /**
     * Removes and returns the head, or null when the queue is empty, which loadNext treats as the
     * end of the chain.
     */
    public synchronized FUDownloadTaskData pollNextTask() {
        return pendingTasks.pollFirst();
    }


    /**
     * 主要设置下 美颜模型文件下载路径
     */
    private void buildTasks(String modelPath) {
        // The parameter is the base directory, not the field of the same name. The queue is reset
        // and refilled in a fixed order: the type 1 task under the mode subfolder, then the type 2
        // task under graphics.
        if (pendingTasks == null) {
            pendingTasks = new LinkedList<>();
        } else {
            pendingTasks.clear();
        }
        pendingTasks.add(new FUDownloadTaskData(modelPath + File.separator + "mode",
                "ai_face_processor.bundle", "https://files.example/upload/files/files/ai_face_processor.bundle",
                "dd36e3fd3f7e3815e24407560b44c283",
                1));
        pendingTasks.add(new FUDownloadTaskData(modelPath + File.separator + "graphics",
                "face_beautification.bundle", "https://files.example/upload/files/files/face_beautification.bundle",
                "09247a2fbca6998a6ecda65ff94f7636",
                2));
    }
}
