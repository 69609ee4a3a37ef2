/*
 * Downloads the file at url on a worker thread into a "download" folder under the app's external
 * files directory, then reports back through a Handler. Message codes are 0 for total length, 1
 * for progress percent, 2 for complete and 3 for failed. handleMessage passes each one to an empty
 * hook for subclasses to fill in. initData starts the work only when url is non-empty and
 * autoDownload is true, so url must be set before it runs. The worker checks destroyed and
 * isDetached before writing each chunk, and stops and deletes the file if either is set.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.log.Logger;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class VideoDownloadDialogFragment extends BaseDialogFragment {

    protected boolean autoDownload = true;
    protected String filePath;
    /**
     * The last percent that was sent; a message goes out only when the computed value differs, so
     * each whole percent is reported at most once.
     */
    protected int progress;
    /**
     * Holds OkHttp's contentLength, which is -1 when the server sends no length. The progress math
     * below depends on this.
     */
    protected long totalLength;
    protected Handler handler;
    /**
     * Set before the task is queued and cleared on every exit path of downloadFile that follows a
     * started request.
     */
    protected boolean downloading;
    protected String url;


    protected VideoDownloadDialogFragment.DownloadCallback callback;

    public void setCancelListener(VideoDownloadDialogFragment.DownloadCallback cancelListener) {
        callback = cancelListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler binds to the looper of the thread running onCreate, here the
        // main thread. The hooks therefore run on the UI thread, even though the worker sends the
        // messages.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 2) {
                    onDownloadComplete();
                } else if (msg.what == 1) {
                    int progress = msg.arg1;
                    onProgress(progress);
                }else if (msg.what == 3) {
                    onDownloadFailed();
                }else if (msg.what == 0) {
                    // obj holds the Long boxed at the sender, and it is unboxed into the hook's
                    // long parameter.
                    onTotalLength((Long) msg.obj);
                }
            }
        };
    }

    protected void onProgress(int progress) {

    }

    protected void onTotalLength(long length) {

    }

    @Override
    protected void initData() {
        // An empty url or autoDownload set to false means no download and no message ever reaches
        // the hooks.
        if (!TextUtils.isEmpty(url) && autoDownload) {
            downloading = true;
            TaskExecutor.getInstance().getWorkExecutor().execute(this::downloadFile);
        }
    }

    protected void onDownloadComplete() {
        // 下载完成，由handler在主线程回调
    }

    @WorkerThread
    private void downloadFile() {
        // Returns silently when detached, so no hook fires.
        if (getActivity() == null) {
            return;
        }
        File sdcardDir = requireActivity().getExternalFilesDir(null);
        if (sdcardDir != null) {
            // The path becomes the external files directory followed by "/download"; mkdirs
            // creates any missing parents.
            String dirPath = sdcardDir + File.separator + "download";
            File dir = new File(dirPath);
            if (!dir.exists()) {
                //新建目录
                dir.mkdirs();
            }
            // The name is everything after the last slash. For ".../media/clip.mp4" that gives
            // "clip.mp4"; a query string would remain part of the name.
            String fileName = url.substring(url.lastIndexOf("/") + 1);

            File file = new File(dirPath, fileName);
            // An existing file with the same name is deleted and recreated empty. FileOutputStream
            // below would also truncate it.
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // filePath is set before the request starts, so deleteDownloadedFile can remove a
            // partly written file on cancel or failure.
            filePath = file.getAbsolutePath();
            Logger.log("文件存储路径===" + filePath);
            ResponseBody body = null;
            // 创建Okhttp实例
            OkHttpClient mClient = new OkHttpClient.Builder().build();
            Request request = new Request.Builder().url(url).get().build();
            try {
                //创建请求
                Response response = mClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    body = response.body();
                    if (body != null) {
                        //开始写入文件
                        totalLength = body.contentLength();

                        if(handler != null) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = totalLength;
                            handler.sendMessage(message);
                        }
                        InputStream inputStream = body.byteStream();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file);
                            byte[] temp = new byte[2048];
                            int i = 0;
                            float downloadTag = 0;
                            while ((i = inputStream.read(temp)) != -1) {
                                // Checked before the chunk is written, so a cancelled run drops
                                // that chunk, deletes the file and sends no completion or failure
                                // message.
                                if (destroyed || isDetached()) {
                                    deleteDownloadedFile();
                                    Logger.log("用户中断下载===>");
                                    break;
                                }
                                fos.write(temp, 0, i);
                                downloadTag += i;
                                // Float division avoids truncation. For example, 1024 of 4096
                                // bytes gives 25. An unknown length of -1 makes the value
                                // negative, which the totalLength > 0 guard below filters out.
                                int progress1 = (int) (downloadTag / totalLength * 100.0F);
                                if (totalLength > 0 && progress != progress1) {
                                    progress = progress1;
                                    Message message = Message.obtain();
                                    // The final chunk of a known length reaches 100 and sends code
                                    // 2 instead of a progress message. As a result, onProgress
                                    // only ever sees 1 to 99.
                                    if (progress >= 100) {
                                        message.what = 2;
                                        Logger.log("下载完成===" + progress + ": length=" + totalLength);
                                    } else {
                                        message.what = 1;
                                        message.arg1 = progress;
                                    }
                                    if (handler != null) {
                                        handler.sendMessage(message);
                                    }
                                }
                            }
                            // With an unknown length no percent messages were sent, so completion
                            // is signalled once the stream ends, unless the run was cancelled.
                            if (totalLength <= 0 && !(destroyed || isDetached()) && handler != null) {
                                handler.sendEmptyMessage(2);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            // A read or write error reports failure but leaves the partial file
                            // for the subclass hook to handle.
                            sendFailedMessage();
                        } finally {
                            downloading = false;
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        downloading = false;
                        // 发送失败消息
                        sendFailedMessage();
                    }
                } else {
                    // The body is never read on a non-2xx response, so the response is closed here
                    // to release the connection.
                    response.close();
                    sendFailedMessage();
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendFailedMessage();
            } finally {
                downloading = false;
                if (body != null) {
                    // Closing the body also releases the connection whichever branch above ran.
                    body.close();
                }
            }
        } else {
            downloading = false;
            Logger.log("sdcardDir is null");
            // 发送失败消息
            sendFailedMessage();
        }
    }


    private void sendFailedMessage(){
        if(handler != null){
            Message message = Message.obtain();
            message.what = 3;
            handler.sendMessage(message);
        }
    }

    /**
     * Does nothing until downloadFile has set filePath.
     */
    protected void deleteDownloadedFile(){
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()){
                file.delete();
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        callback = null;
        // Drops messages already queued, so hooks do not run on a destroyed fragment for anything
        // sent before this point.
        handler.removeCallbacksAndMessages(null);
    }

    protected void onDownloadFailed() {
        //下载失败

    }

    /**
     * Declares no methods; setCancelListener stores it and onDestroy clears it.
     */
    public interface DownloadCallback {

    }
}
