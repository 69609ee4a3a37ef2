/*
 * Shows and edits the settings of one group chat, whose id arrives as the "chat_id" intent extra.
 * Each load fetches the group detail with the stored access token and keeps it in groupDetail. It
 * then fills the avatar, name, intro, member preview grid and switches, and shows owner-only rows
 * when the owner's user id equals the current account id. Each switch tap sends one request, and
 * the verification and do-not-disturb switches are set back when their request fails. Name, intro,
 * reload and quit changes arrive as EventBus MsgEvent types handled on the main thread. Changing
 * the avatar chains a storage permission request, the picture selector, an OSS upload with fetched
 * STS credentials and a group edit request, tracked by one Disposable that is cancelled when a new
 * upload starts and in onDestroy.
 */
package com.calvevik.date.main.message.session;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.GlideConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.dialog.EditGroupIntroDialog;
import com.calvevik.date.dialog.EditGroupNameDialog;
import com.calvevik.date.dialog.GroupQrcodeDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.message.adapter.GroupDetailMemberAdapter;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.calvevik.date.utils.PictureStyles;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.AmendGroupAvatarDialogFragment;
import com.calvevik.date.view.popup.GroupDetailPopup;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:群聊设置界面
 */
public class GroupDetailActivity extends BaseActivity {

    /**
     * Title bar container; initView pads it for the status bar, and it is the anchor for the
     * more-options popup.
     */
    private FrameLayout titleLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private LinearLayout groupInfoLayout;
    /**
     * 群头像
     */
    private ImageView groupAvatarView;
    /**
     * 查看所有群成员
     */
    private FrameLayout checkAllMemberLayout;
    private TextView checkAllMemberText;
    /**
     * Five-column grid whose cells come from previewMembers, including the add and remove sentinel
     * entries.
     */
    private RecyclerView memberRecyclerView;
    /**
     * 修改群名称
     */
    private FrameLayout groupNameLayout;
    /**
     * 群名称
     */
    private TextView groupNameText;
    /**
     * 群简介
     */
    private LinearLayout groupIntroLayout;
    /**
     * 群简介
     */
    private TextView groupIntroText;
    /**
     * 群二维码
     */
    private LinearLayout groupQrcodeLayout;
    /**
     * 视频直播间开关
     */
    private FrameLayout liveRoomLayout;
    /**
     * Reflects whether the group is set as the owner's live room; code flips it only after a
     * successful request, because tapping its row opens a confirm dialog instead of toggling it.
     */
    private Switch liveRoomSwitch;
    private View liveRoomView;
    /**
     * 入群验证开关
     */
    private LinearLayout verificationLayout;
    private Switch verificationSwitch;
    private View verificationView;
    /**
     * 消息免打扰开关
     */
    private Switch doNotDisturbSwitch;
    /**
     * Whole do-not-disturb row; it is hidden when a loaded detail has no member entry.
     */
    private FrameLayout doNotDisturbLayout;
    /**
     * Group id from the "chat_id" extra; sent as team_id when loading the detail and changing
     * do-not-disturb, and passed to the invite, removal and popup screens.
     */
    private String groupId;
    /**
     * Result of the picture selector; only the crop path of the first item is used.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Local path of the cropped image to upload; the object key stored in OSS is built from its
     * file name.
     */
    private String avatarPath = "";
    private GroupDetailMemberAdapter memberAdapter;
    /**
     * Latest successful load; null until then, and most handlers read the owner, id, name or intro
     * from it.
     */
    private GroupDetailBean groupDetail;
    /**
     * Cells shown in the member grid; cleared and rebuilt on every successful load.
     */
    private List<GroupDetailBean.PreMembersBean> previewMembers = new ArrayList<>();
    /**
     * Object key of the last upload; set before the upload starts and read again afterwards to
     * build the new icon URL, so it has to stay unchanged while an upload runs.
     */
    private String uploadedAvatarPath;
    /**
     * Subscription of the running avatar upload, disposed before a new one starts and when the
     * activity is destroyed.
     */
    private Disposable uploadDisposable;

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is reused and gets
     * the new id through onNewIntent instead of a second copy being created.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("chat_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the dark status bar font, so the status bar icons are light over the title
        // bar.
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new group id; parseIntent
        // has to run before the load because the request reads groupId.
        setIntent(intent);
        parseIntent(intent);
        loadGroupDetail(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        groupInfoLayout = findViewById(R.id.ll_group_detail_group_info);
        groupAvatarView = findViewById(R.id.iv_group_detail_group_avatar);
        checkAllMemberLayout = findViewById(R.id.ll_group_detail_check_all_member);
        checkAllMemberText = findViewById(R.id.tv_group_detail_check_all_member);
        memberRecyclerView = findViewById(R.id.rv_group_detail_member);
        groupNameLayout = findViewById(R.id.fl_group_detail_group_name);
        groupNameText = findViewById(R.id.tv_group_detail_group_name);
        groupIntroLayout = findViewById(R.id.ll_group_detail_group_introduction);
        groupIntroText = findViewById(R.id.tv_group_detail_group_introduction);
        groupQrcodeLayout = findViewById(R.id.ll_group_detail_group_qrcode);
        liveRoomLayout = findViewById(R.id.fl_group_detail_in_my_live_room);
        liveRoomSwitch = findViewById(R.id.switch_group_detail_in_my_live_room);
        liveRoomView = findViewById(R.id.view_group_detail_in_my_live_room);
        verificationLayout = findViewById(R.id.ll_group_detail_group_verification);
        verificationSwitch = findViewById(R.id.switch_group_detail_group_verification);
        verificationView = findViewById(R.id.view_group_detail_group_verification);
        doNotDisturbSwitch = findViewById(R.id.switch_group_detail_message_do_not_disturb);
        doNotDisturbLayout = findViewById(R.id.fl_group_detail_message_do_not_disturb);
        titleLayout = findViewById(R.id.fl_group_detail_title);
        backButton = findViewById(R.id.iv_group_detail_back);
        moreButton = findViewById(R.id.iv_group_detail_more);

        StatusBarUtils.fitStatusBar(this, titleLayout);
    }

    @Override
    protected void initData() {
        // The group id must be read before loadGroupDetail below, which sends it as team_id.
        parseIntent(getIntent());
        // Registered here and unregistered in onDestroy; onMsgEvent receives the name, intro,
        // reload and quit events.
        EventBus.getDefault().register(this);

        // Five columns match the at most five preview cells built in onDetailLoaded, so the
        // preview fills one row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberAdapter = new GroupDetailMemberAdapter(this);
        memberRecyclerView.setAdapter(memberAdapter);

        loadGroupDetail(true);
    }

    @Override
    protected void initListener() {
        groupAvatarView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Only the owner can change the avatar; for other users, or before the first load,
                // the tap does nothing.
                if (groupDetail != null && TextUtils.equals(groupDetail.getOwner().getUser_id(), AppFacade.getAccountId())) {
                    initDialogProvider();
                }
            }
        });

        /**
         * 返回键点击事件
         */
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finish();
            }
        });

        moreButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (groupDetail != null) {
                    // The popup is told whether the current account owns the group, by comparing
                    // the owner's user id with the account id.
                    new GroupDetailPopup(GroupDetailActivity.this, TextUtils.equals(groupDetail.getOwner().getUser_id(), AppFacade.getAccountId()), groupId).showAtAnchor(titleLayout);
                }
            }
        });

        /**
         * 查看全部群成员布局点击事件
         */
        checkAllMemberLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opens the full member list with the member count and group id from the loaded
                // detail.
                GroupAllMemberActivity.start(GroupDetailActivity.this, groupDetail.getMember_count(), groupDetail.getId());
            }
        });

        /**
         * 修改群组名称
         */
        groupNameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Until a load has succeeded groupDetail is null, and this row and the two below
                // do nothing.
                if (groupDetail == null) {
                    return;
                }
                if (TextUtils.equals(groupDetail.getOwner().getUser_id(), AppFacade.getAccountId())) {
                    new EditGroupNameDialog(GroupDetailActivity.this, groupDetail.getName(), groupDetail.getId()).show();
                } else {
                    ToastUtils.show(getText(R.string.only_group_master_can_amend_group_name).toString());
                }
            }
        });

        /**
         * 修改群简介
         */
        groupIntroLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (groupDetail == null) {
                    return;
                }
                // Anyone can open the intro dialog; the last argument tells it whether the current
                // account is the owner.
                new EditGroupIntroDialog(GroupDetailActivity.this, groupDetail.getIntro(), groupDetail.getId(), TextUtils.equals(groupDetail.getOwner().getUser_id(), AppFacade.getAccountId())).show();
            }
        });

        /**
         * 群二维码
         */
        groupQrcodeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (groupDetail == null) {
                    return;
                }
                new GroupQrcodeDialog(GroupDetailActivity.this, groupDetail.getName(), groupDetail.getIcon(), groupDetail.getId()).show();
            }
        });

        /**
         * 视频直播
         */
        liveRoomLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Passes the current state of the switch, which the row click does not flip; true
                // here means live mode is on and the user is asked to turn it off.
                toggleLiveRoom(liveRoomSwitch.isChecked());
            }
        });

        /**
         * 群验证
         */
        verificationSwitch.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // A Switch flips its checked state before its click listener runs, so this is the
                // state the user just chose; updateNeedAudit flips it back if the request fails.
                updateNeedAudit(verificationSwitch.isChecked());
            }
        });

        /**
         * 消息勿扰
         */
        doNotDisturbSwitch.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // As with the verification switch, this is the newly chosen state, which
                // updateDoNotDisturb restores if the request fails.
                updateDoNotDisturb(doNotDisturbSwitch.isChecked());
            }
        });

        memberAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The data list is previewMembers, so a cell is either a real member or one of the
                // sentinel entries whose user ids are "group_add" and "group_remove".
                GroupDetailBean.PreMembersBean preMember = (GroupDetailBean.PreMembersBean) adapter.getData().get(position);
                if (TextUtils.equals(preMember.getUser_id(), "group_add")) {
                    /**
                     * 邀请好友
                     */
                    CommActivity.startFriendMain(GroupDetailActivity.this, getText(R.string.invite_friend).toString(), groupId, "", 4);
                } else if (TextUtils.equals(preMember.getUser_id(), "group_remove")) {
                    /**
                     * 移除群成员
                     */
                    GroupRemoveMemberActivity.openRemoveMember(GroupDetailActivity.this, groupId);
                } else {
                    /**
                     * 查看用户详情
                     */
                    UserDetailActivity.start(GroupDetailActivity.this, preMember.getUser_id());
                }
            }
        });
    }

    private void parseIntent(Intent intent) {
        // A null intent leaves the previous groupId in place.
        if (intent != null) {
            groupId = intent.getStringExtra("chat_id");
        }
    }

    /**
     * 视频直播
     */
    private void toggleLiveRoom(boolean isChecked) {
        // Both prompts use the same dialog type; only the text depends on whether live mode is
        // currently on.
        ConfirmDialog confirmDialog;
        if (isChecked) {
            confirmDialog = new ConfirmDialog(this, getText(R.string.set_group_to_live_close_hint).toString(), 1);
        } else {
            confirmDialog = new ConfirmDialog(this, getText(R.string.set_group_to_live_open_hint).toString(), 1);
        }
        // The change is sent from the listener's onStop; onStart does nothing, so nothing is sent
        // until onStop fires.
        confirmDialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
                updateLiveRoom(isChecked);
            }
        });
        confirmDialog.show();
    }

    /**
     * 底部选择框
     */
    private void initDialogProvider() {
        AmendGroupAvatarDialogFragment bottomDialogFragment = AmendGroupAvatarDialogFragment.newInstance();
        // The fragment's cancel listener starts the avatar change: storage permission first, then
        // the picture selector.
        bottomDialogFragment.setCancelListener(() -> requestStoragePermission());
        bottomDialogFragment.show(getSupportFragmentManager(), "DelPicBottomDialogFragment");
    }

    private void requestStoragePermission() {
        // Only storage write permission is requested; a grant leads straight to the gallery.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 加载群组详情
     */
    private void loadGroupDetail(boolean isShowLoadingDialog) {
        // Every request here reads the access token from preferences at call time.
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.teamInfoPath)
                .addParam("access_token", token)
                .addParam("team_id", groupId);
        // The flag decides whether the shared loading dialog shows; the initial load and
        // onNewIntent show it, the reload from event type 34 does not.
        request.requestResult(new ResponseCallback<GroupDetailBean>(dialogProvider, isShowLoadingDialog, false) {
            @Override
            public void onSuccess(GroupDetailBean result) {
                onDetailLoaded(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void onDetailLoaded(GroupDetailBean result) {
                // Cleared before the rebuild so that repeated loads replace the preview instead of
                // appending to it.
                previewMembers.clear();
                groupDetail = result;
                groupInfoLayout.setVisibility(View.VISIBLE);
                ImageLoader.load(GroupDetailActivity.this, result.getIcon(), groupAvatarView);
                // The label joins the "check" text, the member count and the member suffix text.
                checkAllMemberText.setText(getText(R.string.check).toString() + result.getMember_count() + getText(R.string.w_group_member).toString());
                groupNameText.setText(result.getName());

                groupIntroText.setText(result.getIntro());

                // An is_silent of 0 leaves the switch off and any other value checks it; without a
                // member entry the whole row is hidden.
                if (result.getMember() != null) {
                    if (result.getMember().getIs_silent() == 0) {
                        doNotDisturbSwitch.setChecked(false);
                    } else {
                        doNotDisturbSwitch.setChecked(true);
                    }
                } else {
                    doNotDisturbLayout.setVisibility(View.GONE);
                }

                // The owner check is the same as elsewhere: the owner's user id must equal the
                // signed-in account id.
                if (TextUtils.equals(result.getOwner().getUser_id(), AppFacade.getAccountId())) {
                    verificationLayout.setVisibility(View.VISIBLE);
                    verificationView.setVisibility(View.VISIBLE);

                    if (result.getNeed_audit() == 0) {
                        verificationSwitch.setChecked(false);
                    } else {
                        verificationSwitch.setChecked(true);
                    }
                    // A link level of 0 leaves the live-room row as it is; any other value shows
                    // it, checked unless is_live is 0.
                    if (result.getOwner().getLink_level() == 0) {
                    } else {
                        liveRoomLayout.setVisibility(View.VISIBLE);
                        if (result.getOwner().getIs_live() == 0) {
                            liveRoomSwitch.setChecked(false);
                        } else {
                            liveRoomSwitch.setChecked(true);
                        }
                    }
                    // The owner preview has at most the first three members plus the add and
                    // remove cells: seven members give 3 + 2 = 5 cells, two members give 2 + 2 =
                    // 4.
                    for (int i = 0; i < result.getPre_members().size(); i++) {
                        if (i < 3) {
                            previewMembers.add(result.getPre_members().get(i));
                        }
                    }
                    GroupDetailBean.PreMembersBean addPreMember = new GroupDetailBean.PreMembersBean();
                    addPreMember.setUser_id("group_add");
                    previewMembers.add(addPreMember);
                    GroupDetailBean.PreMembersBean removePreMember = new GroupDetailBean.PreMembersBean();
                    removePreMember.setUser_id("group_remove");
                    previewMembers.add(removePreMember);
                    memberAdapter.setList(previewMembers);
                    memberAdapter.notifyDataSetChanged();
                } else {
                    // Owner-only rows shown for a group loaded before, in this same instance, are
                    // hidden again.
                    verificationLayout.setVisibility(View.GONE);
                    verificationView.setVisibility(View.GONE);
                    liveRoomLayout.setVisibility(View.GONE);
                    // Non-owners get up to four members and only the add cell, also at most five
                    // cells: seven members give 4 + 1 = 5.
                    for (int i = 0; i < result.getPre_members().size(); i++) {
                        if (i < 4) {
                            previewMembers.add(result.getPre_members().get(i));
                        }
                    }
                    GroupDetailBean.PreMembersBean addPreMember = new GroupDetailBean.PreMembersBean();
                    addPreMember.setUser_id("group_add");
                    previewMembers.add(addPreMember);

                    memberAdapter.setList(previewMembers);
                    memberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 修改视频直播间
     */
    private void updateLiveRoom(boolean isChecked) {
        String token = PreferenceStore.getString2("access_token");
        // The status sent is the inverse of isChecked, the switch state before the change, so a
        // checked switch sends "0" and an unchecked one "1". The team id comes from groupDetail,
        // so a completed load is needed.
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.teamSetLivePath)
                .addParam("access_token", token)
                .addParam("team_id", groupDetail.getId())
                .addParam("status", isChecked ? "0" : "1");
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean result) {
                onLiveRoomUpdated(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void onLiveRoomUpdated(CommonBean result) {
                // Only after success is the switch flipped to the new state, and a type 38 event
                // carries that new state to other subscribers.
                liveRoomSwitch.setChecked(!isChecked);
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(38);
                msgEvent.setBooleanResult(!isChecked);
                EventBus.getDefault().post(msgEvent);
            }
        });
    }

    /**
     * 修改入群验证
     */
    private void updateNeedAudit(boolean isChecked) {
        String token = PreferenceStore.getString2("access_token");
        // need_audit is "1" when the switch is now checked, matching how a load maps a nonzero
        // need_audit to checked.
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.teamEditPath)
                .addParam("access_token", token)
                .addParam("team_id", groupDetail.getId())
                .addParam("need_audit", isChecked ? "1" : "0");
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean result) {
                onNeedAuditUpdated(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Puts the switch back to the state it had before the tap.
                verificationSwitch.setChecked(!isChecked);
            }

            public void onNeedAuditUpdated(CommonBean result) {
            }
        });
    }

    /**
     * 消息免打扰
     */
    private void updateDoNotDisturb(boolean isChecked) {
        String token = PreferenceStore.getString2("access_token");
        // Uses groupId from the intent instead of the loaded detail; status "1" turns silence on,
        // the same value that checks the switch on load.
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.teamSetSilentPath)
                .addParam("access_token", token)
                .addParam("team_id", groupId)
                .addParam("status", isChecked ? "1" : "0");
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean result) {
                onDoNotDisturbUpdated(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                doNotDisturbSwitch.setChecked(!isChecked);
            }

            public void onDoNotDisturbUpdated(CommonBean result) {
            }
        });
    }

    /**
     * 退出群聊
     */
    private void quitGroup() {
        // Runs when a type 24 event arrives; the dialog flag is true, so the loading dialog shows
        // while the request is pending.
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.teamQuitPath)
                .addParam("access_token", token)
                .addParam("team_id", groupDetail.getId());
        request.requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean result) {
                onQuitSuccess(result);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void onQuitSuccess(CommonBean result) {
                // After leaving, the user data is refreshed, and a type 35 event carries the group
                // id in its userId field before this screen closes.
                UserSession.getInstance().refreshUser(false);
                MsgEvent refreshGroupMessage = new MsgEvent();
                refreshGroupMessage.setType(35);
                refreshGroupMessage.setUserId(groupId);
                EventBus.getDefault().post(refreshGroupMessage);
                finish();
            }
        });
    }

    /**
     * 生成oss上传路径并上传头像
     */
    private void uploadAvatar() {
        // The object key is the upload directory plus a file name derived from the cropped image
        // path; it is kept in the field because the success handler rebuilds the icon URL from it.
        uploadedAvatarPath = OssUtils.getUploadDir() + OssUtils.getFileName(avatarPath);
        Logger.log(uploadedAvatarPath);
        uploadAvatarFile(avatarPath, uploadedAvatarPath);
    }

    private void uploadAvatarFile(String avatarPath, final String objectKey) {
        // Any earlier upload still running is disposed, so its result cannot arrive after this one
        // starts.
        disposeUpload();
        showLoading(false);
        // Fetches STS credentials, uploads and edits the group inside flatMap, passes the result
        // through ResponseTransformer, then reports it. Both consumers hide the loading shown
        // above.
        uploadDisposable = Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap(new Function<HttpResp<StsModel>, SingleSource<HttpResp>>() {
                    @Override
                    public SingleSource<HttpResp> apply(HttpResp<StsModel> response) throws Exception {
                        return uploadAvatarToOss(objectKey, avatarPath, response);
                    }
                })
                .compose(new ResponseTransformer<>())
                .subscribe(new Consumer<HttpResp>() {
                    @Override
                    public void accept(HttpResp response) throws Exception {
                        onAvatarUploaded(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onAvatarUploadFailed(throwable);
                    }
                });
    }

    private SingleSource<HttpResp> uploadAvatarToOss(String objectKey, String filePath, HttpResp<StsModel> response) throws Exception {
        // The upload runs only for a successful response that carries credentials; these are
        // cached and the client is set up with them before uploading.
        if (response.isSuccessful()) {
            StsModel bean = response.getInfo();
            if (bean != null) {
                StsCache.getInstance().setCachedSts(bean);
                OssUploader.getInstance().initClient(bean);
                // The upload call returns a status code, and 0 counts as success.
                boolean result = OssUploader.getInstance().uploadFile(objectKey, filePath) == 0;
                if (result) {
                    Logger.info("上传oss 成功");
                    String token = PreferenceStore.getString2("access_token");
                    ProfileRequest request = (ProfileRequest) new UserService2().editGroup().withToken(token);
                    // The icon URL joins the server base, the OSS endpoint, a file separator and
                    // the object key; onAvatarUploaded rebuilds the same string to show the image.
                    request.setTeamId(groupDetail.getId()).setIcon(ServerConfig.baseUrl + ServerConfig.ossEndpoint + File.separator + uploadedAvatarPath);
                    return Single.fromObservable(request.updateGroup());
                }
            }
        }
        // Any failed step returns a new empty HttpResp instead of throwing, so this step itself
        // raises no error and the result still goes through the transformer.
        return Single.just(new HttpResp());
    }

    private void onAvatarUploaded(HttpResp response) throws Exception {
        hideLoading();
        // The new image is loaded from its URL only when the edit request reports success;
        // otherwise a failure toast is shown.
        if (response.isSuccessful()) {
            ToastUtils.show(getText(R.string.amend_success).toString());
            ImageLoader.load(GroupDetailActivity.this, ServerConfig.baseUrl + ServerConfig.ossEndpoint + File.separator + uploadedAvatarPath, groupAvatarView);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
    }

    private void onAvatarUploadFailed(Throwable t) throws Exception {
        hideLoading();
        // Errors from the credential fetch, the upload or the transformer end here.
        ToastUtils.showText(getString(R.string.request_fail));
    }

    /**
     * 跳转到相册，进行照片选择
     */
    private void openPictureSelector() {
        // Single selection (mode 1) with a square crop to 800 by 800; the result comes back to
        // onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .loadImageEngine(GlideConfig.getInstance())
                .setPictureStyle(PictureStyles.createPictureStyle(this))
                .isWeChatStyle(true)
                .selectionMode(1)
                .isAndroidQTransform(true)
                .isOpenClickSound(false)
                .isEnableCrop(true)
                .isPreviewImage(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(true)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                // 结果在 onActivityResult 中按请求码 188 处理
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled pick does nothing.
        if (resultCode == -1) {
            switch (requestCode) {
                case 188:
                    // Replaces the previous selection; an empty result uploads nothing.
                    selectedMedia = PictureSelector.obtainMultipleResult(data);
                    if (selectedMedia.size() > 0) {
                        // The cropped file is uploaded, not the original; the selector is set to
                        // crop.
                        avatarPath = selectedMedia.get(0).getCutPath();
                        //获取oss相关信息，并上传至oss
                        uploadAvatar();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void requestPermission(String permission) {
        // Collects the names of denied permissions for the settings tip, and a copy of the list is
        // passed each time.
        final List<String> permissionName = new ArrayList<>();
        new RxPermissions(this)
                .requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                // A grant opens the gallery; a denial that still allows a rationale shows a toast;
                // a denial without rationale, as after "don't ask again", shows tips for opening
                // settings.
                if (permission.granted) {
                    openPictureSelector();
                } else if (permission.shouldShowRequestPermissionRationale) {
                    ToastUtils.show(getText(R.string.lack_necessary_permission).toString());
                } else {
                    permissionName.add(PermissionSettingsUtils.getPermissionName(permission.name));
                    PermissionSettingsUtils.showPermissionTips(GroupDetailActivity.this, new ArrayList<>(permissionName));
                }
            }
        });
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        // Type 21 updates only the name label; type 22 also stores the intro in groupDetail, so
        // the intro dialog next opens with it; 34 reloads without the loading dialog; 24 leaves
        // the group. Other types are ignored.
        if (type == 21) {
            groupNameText.setText(msgEvent.getContent());
        } else if (type == 22) {
            groupIntroText.setText(msgEvent.getContent());
            groupDetail.setIntro(msgEvent.getContent());
        } else if (type == 34) {
            loadGroupDetail(false);
        } else if (type == 24) {
            quitGroup();
        }
    }

    private void disposeUpload() {
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscriber registered in initData, then disposes any running upload.
        EventBus.getDefault().unregister(this);
        disposeUpload();
    }
}
