/*
 * Shows an anchor's link-mic invite with their name and avatar. Refusing just closes the dialog.
 * Accepting first requests storage, camera, microphone and phone-state permissions. Each granted
 * result sets a per-permission flag, and once all four flags are true the invite is confirmed with
 * the server through acceptInvite. A successful confirmation posts a MsgEvent of type 12 carrying
 * the anchor account on the default EventBus, then dismisses. Denied permissions are collected and
 * shown in one tips prompt after the fourth result arrives.
 */
package com.calvevik.date.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public class InviteLinkMicDialog extends Dialog implements View.OnClickListener {

    private FragmentActivity activity;
    private ImageView avatarView;
    private TextView anchorNameView;
    private Button refuseButton;
    private Button acceptButton;
    private String anchorName;
    private String avatarUrl;
    private String anchorAccount;
    private int targetUserId;

    public InviteLinkMicDialog(Context context, String anchorName, String avatarUrl, int targetUserId, String anchorAccount) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_invite_link_mic);
        // The context is cast to FragmentActivity because RxPermissions and the image loader are
        // given the activity. Passing any other Context throws ClassCastException here.
        this.activity = (FragmentActivity) context;
        this.anchorName = anchorName;
        this.avatarUrl = avatarUrl;
        this.anchorAccount = anchorAccount;
        this.targetUserId = targetUserId;
        bindViews();
        fillViews();
        bindClicks();
    }

    private void bindViews() {
        anchorNameView = findViewById(R.id.tv_invite_link_mic_anchor_name);
        refuseButton = findViewById(R.id.btn_invite_link_mic_refuse_fate);
        acceptButton = findViewById(R.id.btn_invite_link_mic_accept_invite);
        avatarView = findViewById(R.id.iv_invite_link_mic_anchor_avatar);
    }

    private void fillViews() {
        anchorNameView.setText(anchorName);
        ImageLoader.loadWithPlaceholder(activity, avatarUrl, avatarView, R.drawable.icon_user_default_avatar);
    }

    private void bindClicks() {
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_link_mic_accept_invite:
                // Accepting does not call the server directly. The request starts only from the
                // permission callback, once all four permissions are granted.
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
                break;
            case R.id.btn_invite_link_mic_refuse_fate:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void acceptInvite() {
        // The provider builds a new LoadingDialog on the activity whenever the callback asks it
        // for one.
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(activity);
            }
        };
        // The stored access token, plus the target user id sent as rid, identify the invite being
        // confirmed.
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1InviteConfirmPath)
                .addParam("access_token", accessToken)
                .addParam("rid", "" + targetUserId)
                .execute(new ResponseCallback<CommonBean>(provider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleInvite(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // super.onError runs first for the callback's default handling. Code
                        // 600100 then runs the onRequestEnded hook before closing, code 601000
                        // just closes, and any other code leaves the dialog open so accept can be
                        // tapped again.
                        super.onError(e);
                        if (e.getCode() == 600100) {
                            onRequestEnded();
                            InviteLinkMicDialog.this.dismiss();
                        } else if (e.getCode() == 601000) {
                            InviteLinkMicDialog.this.dismiss();
                        }
                    }

                    public void handleInvite(CommonBean data) {
                        MsgEvent msgEvent = new MsgEvent();
                        // The type is a bare number, and the only other data the event carries is
                        // the anchor account. The dialog closes only after the post.
                        msgEvent.setType(12);
                        msgEvent.setAnchorAccount(anchorAccount);
                        org.greenrobot.eventbus.EventBus.getDefault().post(msgEvent);
                        InviteLinkMicDialog.this.dismiss();
                    }
                });
    }

    /**
     * requestCount counts the results of the current request. The four flags persist across
     * requests and are cleared only when all four become true.
     */
    private int requestCount;
    private boolean storageGranted;
    private boolean cameraGranted;
    private boolean micGranted;
    private boolean phoneStateGranted;

    private void requestPermissions(String storage, String cemera, String mic, String phoneState) {
        // The count restarts on each tap and a fresh denied list is built, so names denied on an
        // earlier tap are not shown again.
        requestCount = 0;
        ArrayList deniedList = new ArrayList();
        new RxPermissions(activity)
                .requestEach(storage, cemera, mic, phoneState)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) throws Exception {
                        // requestEach emits one Permission per requested name, so the count
                        // reaches 4 on the last result. For example, granted, granted, denied,
                        // granted ends at count 4 with one name in the denied list.
                        requestCount++;
                        if (permission.granted) {// 同意授权
                            if (permission.name.equals(storage)) {
                                storageGranted = true;
                            } else if (permission.name.equals(cemera)) {
                                cameraGranted = true;
                            } else if (permission.name.equals(mic)) {
                                micGranted = true;
                            } else if (permission.name.equals(phoneState)) {
                                phoneStateGranted = true;
                            }
                            if (storageGranted && cameraGranted && micGranted && phoneStateGranted) {
                                // The flags are cleared before acceptInvite, so the next tap
                                // starts from all false.
                                storageGranted = false;
                                cameraGranted = false;
                                micGranted = false;
                                phoneStateGranted = false;
                                acceptInvite();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {//禁止授权
                            // Both denial branches add the same display name, so whether the
                            // system may ask again does not change the handling.
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {//禁止授权,并禁止再次询问
                            deniedList.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        // showPermissionTips is called on the fourth result whatever was denied,
                        // so it also runs with an empty list when all four were granted.
                        if (requestCount == 4) {
                            PermissionSettingsUtils.showPermissionTips(activity, deniedList);
                        }
                    }
                });
    }

    private void onRequestEnded() {

    }
}
