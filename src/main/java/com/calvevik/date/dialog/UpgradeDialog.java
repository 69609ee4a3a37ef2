/*
 * Shows a new version's name and notes and starts the update flow. The constructor inflates the
 * layout, stores the arguments, fills the texts and binds three buttons. Confirm asks for storage
 * permission and, once it is granted, replaces this dialog with a DownloadProgressDialog that
 * receives the same URL, size and upgradeType. With upgradeType 3, the close button and its parent
 * are hidden and the cancel button, which ends the process, is shown instead. For any other type,
 * the cancel button keeps whatever visibility the layout gives it.
 */
package com.calvevik.date.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 升级弹窗
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;
    private TextView versionNameView;
    private TextView versionContentView;
    private Button confirmButton;
    private Button cancelButton;
    private FragmentActivity activity;
    private String version;
    private String content;
    private int upgradeType;

    private String downloadUrl;
    private long fileSize;

    public UpgradeDialog(@NonNull Context context, String version, String content, int upgradeType,
                         String downloadUrl, long fileSize) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_upgrade);

        // RxPermissions needs a FragmentActivity, so any other Context fails this cast.
        this.activity = (FragmentActivity) context;
        this.version = version;
        this.content = content;
        this.upgradeType = upgradeType;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;

        initViews();

        bindData();

        bindClicks();
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_upgrade_version_close);
        versionNameView = findViewById(R.id.tv_upgrade_version_name);
        versionContentView = findViewById(R.id.tv_upgrade_version_content);
        confirmButton = findViewById(R.id.btn_upgrade_version_sure);
        cancelButton = findViewById(R.id.btn_upgrade_version_cancel);
    }

    private void bindData() {
        // The localized prefix and the version string are joined directly, with no separator
        // added.
        versionNameView.setText(activity.getText(R.string.new_version_v).toString() + version);
        versionContentView.setText(content);

        // 强制更新：隐藏关闭按钮，显示退出按钮
        if (upgradeType == 3) {
            // Hiding the parent as well removes the whole container around the close icon, not
            // only the icon.
            closeButton.setVisibility(View.GONE);
            ((View) closeButton.getParent()).setVisibility(View.GONE); // and the word over it
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindClicks() {
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_upgrade_version_close:
                // 普通更新关闭弹窗
                MsgEvent msgEvent = new MsgEvent();
                // Type 40 is the same event that DownloadProgressDialog posts from its hide
                // button.
                msgEvent.setType(40);
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.btn_upgrade_version_sure:
                // 确定更新
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.btn_upgrade_version_cancel:
                // 强制更新退出
                System.exit(0);
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void checkPermission(String permission) {
        Logger.debug("checkPermission");
        // The list is created on each call, so names from earlier taps never carry over into the
        // settings prompt.
        List<String> deniedPermissions = new ArrayList<>();

        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission.requestEach(permission).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                handlePermission((Permission) o);
            }

            public void handlePermission(Permission permission) throws Exception {
                if (permission.granted) {
                    // 用户允许了权限：下载并弹出进度框
                    DownloadProgressDialog dialog = new DownloadProgressDialog(
                            activity, downloadUrl, fileSize, upgradeType);
                    // The progress dialog ignores back presses and outside touches, so it closes
                    // only through its own hide button or its success path.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    // The progress dialog is built on the activity rather than on this dialog, so
                    // dismissing this one next leaves it showing.
                    dialog.show();
                    // 关闭当前窗口
                    dismiss();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // 用户拒绝了权限，但没有勾选"不再提醒"
                    ToastUtils.show((Object) activity.getText(R.string.lack_necessary_permission).toString());
                } else {
                    // 用户拒绝了权限，并且勾选了"不再提醒"，只能去设置里手动设置权限
                    deniedPermissions.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    // 前往设置
                    PermissionSettingsUtils.showPermissionTips(activity, new java.util.ArrayList<>(deniedPermissions));
                }
            }
        });
    }
}
