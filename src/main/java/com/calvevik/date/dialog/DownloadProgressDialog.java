/*
 * Downloads the file at downloadUrl through ApkDownloader and shows its progress. The constructor
 * inflates the layout, binds the views, starts the download at once and then wires the hide
 * button. The download listener turns the reported byte counts into a percent label, a size label
 * and the bar position, and totalSize is shared between startDownload and onProgress. With
 * upgradeType 3 the hide button is removed, and a successful download calls ActivityStack's
 * finishAllActivities; for any other type, success only dismisses the dialog. formatSize is a
 * standalone helper that turns a byte count into a one-decimal number with no unit.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meldetro.thirdplatform.callback.DownloadListener;
import com.meldetro.thirdplatform.download.ApkDownloader;
import com.calvevik.base.ActivityStack;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.UpgradeHProgressBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载进度弹窗
 */
public class DownloadProgressDialog extends Dialog implements View.OnClickListener {

    private int gigaBytes = 1024 * 1024 * 1024; // 定义GB的大小
    private int megaBytes = 1024 * 1024; // 定义MB的大小
    private int kiloBytes = 1024; // 定义KB的大小
    private UpgradeHProgressBar progressBar;
    private TextView percentView;
    private TextView sizeView;
    private Context context;
    private Button hideButton;
    private int upgradeType;
    private String downloadUrl;
    private long fileSize;
    /**
     * Size in megabytes to one decimal. startDownload writes it, and the first onProgress with a
     * known total writes it again only if it is still 0.
     */
    private float totalSize; // 总大小

    public DownloadProgressDialog(@NonNull Context context, String downloadUrl, long fileSize,
                                  int upgradeType) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_upgrade_progress);
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
        this.upgradeType = upgradeType;

        // initViews must run before startDownload, because startDownload writes to sizeView and
        // progressBar straight away.
        initViews();

        // 开始下载
        startDownload();

        bindClicks();
    }

    private void initViews() {
        progressBar = findViewById(R.id.upb_upgrade);
        percentView = findViewById(R.id.tv_upgrade_progress_percent);
        sizeView = findViewById(R.id.tv_upgrade_progress_num);
        hideButton = findViewById(R.id.btn_upgrade_progress_hide_window);

        // onProgress produces percent values from 0 to 100, which matches this maximum.
        progressBar.setMaxCount(100);
        // With upgradeType 3 there is no hide button, so the user has no way to close this dialog
        // by hand.
        if (upgradeType == 3) {
            hideButton.setVisibility(View.GONE);
        }
    }

    private void startDownload() {
        // totalSize holds the size in megabytes to one decimal. For example, 52428800 bytes gives 50.0,
        // so the label starts as 0M/50.0M.
        totalSize = Math.round(fileSize * 10f / megaBytes) / 10f;
        sizeView.setText("0M" + "/" + totalSize + "M");

        // 后台返回文件大小0的情况
        if (fileSize == 0) {
            // With fileSize 0, totalSize is 0 and is filled later from
            // the total reported in onProgress.
            sizeView.setVisibility(View.GONE);
        }

        // 开始下载
        new ApkDownloader(context).download(
                downloadUrl, new DownloadListener() {
                    @Override
                    public void onCheckDownloading(boolean isDownloading) {
                        if (isDownloading) {
                            // Shown when the downloader reports that this download is already
                            // running.
                            ToastUtils.show((Object) context.getText(R.string.downloading_pls_repeat).toString());
                        }
                    }

                    @Override
                    public void onStart(String headerContentLength) {
                        // Resets the bar to empty when the downloader reports the start.
                        progressBar.setCurrentCount(0);
                    }

                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        // Every progress callback with a known total updates the views.
                        if (total <= 0) {
                            return;
                        }

                        Logger.info("total==" + total + ": progress==" + progress);
                        if (totalSize == 0) {
                            totalSize = Math.round(total * 10f / megaBytes) / 10f;
                        }

                        // Example: progress 26214400 of a total of 52428800 gives 50. With
                        // totalSize 50.0, the size label then reads 25.0M/50.0M.
                        int percentValue = Math.round(progress * 1.0f / total * 100);
                        percentView.setText(percentValue + "%");
                        sizeView.setText(totalSize * percentValue / 100 + "M/" + totalSize + "M");
                        progressBar.setCurrentCount(percentValue);
                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onSuccess(File apk) {
                        // With upgradeType 3, success ends every activity on ActivityStack instead
                        // of only closing this dialog.
                        if (upgradeType == 3) {
                            // 版本更新完成，关闭客户端
                            ActivityStack.getInstance().finishAllActivities();
                        } else {
                            try {
                                // 隐藏窗口
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // DownloadListener has no cancel callback; kept for the downloader's cancel path.
                    public void onCancel() {

                    }
                });
    }

    private void bindClicks() {
        hideButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 普通更新关闭弹窗
        MsgEvent msgEvent = new MsgEvent();
        // Posts the same type-40 event as UpgradeDialog's close button and then dismisses. Nothing
        // in this method calls the downloader.
        msgEvent.setType(40);
        EventBus.getDefault().post(msgEvent);
        dismiss();

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 大小格式化信息
     */
    public String formatSize(long size) {
        // Example: 1536 bytes fails the GB and MB checks, passes size / 1024 >= 1 and returns
        // "1.5". 52428800 returns "50.0". Any value under 1024, including 0 and negatives, is
        // returned as the plain integer.
        String strSize = "";

        // 如果字节数少于1KB，则直接以B为单位返回
        DecimalFormat showFloat = new DecimalFormat("###.0");
        // These are integer divisions, so each check passes only once size reaches a whole unit. A
        // 1023-byte value falls through to plain bytes.
        if (size / gigaBytes >= 1) {
            // 如果当前Byte的值大于等于1GB
            strSize = showFloat.format((double) size / gigaBytes);
        } else if (size / megaBytes >= 1) {
            // 如果当前Byte的值大于等于1MB
            strSize = showFloat.format((double) size / megaBytes);
        } else if (size / kiloBytes >= 1) {
            // 如果当前Byte的值大于等于1KB
            strSize = showFloat.format((double) size / kiloBytes);
        } else {
            strSize = size + "";
        }

        return strSize;
    }
}
