/*
 * Collects an introduction and a live on/off choice for a new group whose local avatar path and
 * name arrive as Intent extras, then creates the group. A create tap needs at least 10 trimmed
 * characters; it builds an OSS object key, fetches STS credentials, uploads the avatar and sends
 * name, introduction, full avatar URL and live flag in one chained request. On success it saves a
 * local tip message in the new team session, waits out a short countdown, opens the group chat and
 * finishes activities. At start a user-info request sets the switch default and may show a
 * one-time guide mask. createDisposable and countdownDisposable are shared by the create chain and
 * cancelled before a new create and on destroy.
 */
package com.calvevik.date.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.log.Logger;
import com.calvevik.common.oss.OssUploader;
import com.calvevik.common.oss.StsCache;
import com.calvevik.common.oss.StsModel;
import com.calvevik.common.oss.util.OssUtils;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.ConfirmDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.api.UserService2;
import com.calvevik.date.main.http.user.request.ProfileRequest;
import com.calvevik.date.main.message.bean.GroupDetailBean;
import com.calvevik.date.main.message.session.GroupMessageActivity;
import com.calvevik.date.model.HttpResp;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityHelper;
import com.calvevik.date.view.AnimationCallback;
import com.gyf.immersionbar.ImmersionBar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 创建群聊 完善信息
 */
public class GroupPerfectInfoActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout titleLayout;
    private ImageView backView;
    private EditText introInput;
    private Switch liveSwitch;
    private Button createButton;
    private LinearLayout liveLayout;
    private View liveView;
    private View maskView;
    private LinearLayout maskHintLayout;
    private ImageView hintImage;
    private ImageView knowImage;

    /**
     * groupAvatar is a local file path: it is the upload source (localPath) in createGroup, while
     * groupName goes into the profile request.
     */
    private String groupAvatar, groupName;
    private Disposable createDisposable;
    private Disposable countdownDisposable;
    /**
     * OSS object key built in uploadAvatar; uploadAndRequest reads this field, not its parameter,
     * when building the avatar URL, so both must hold the same key.
     */
    private String avatarPath;

    /**
     * The extra keys must match the ones read in parseIntent.
     */
    public static void start(Context context, String groupAvatar, String groupName) {
        Intent intent = new Intent(context, GroupPerfectInfoActivity.class);
        intent.putExtra("group_avatar", groupAvatar);
        intent.putExtra("group_name", groupName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the titleLayout field as it stands after super.onCreate, so the bar is only
        // fitted if initView has assigned it by then.
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.fl_title_common);
        backView = findViewById(R.id.iv_title_common_back);
        introInput = findViewById(R.id.et_group_perfect_info);
        liveSwitch = findViewById(R.id.switch_group_perfect_info);
        createButton = findViewById(R.id.btn_group_perfect_info_create);
        liveLayout = findViewById(R.id.ll_group_perfect_info_to_live);
        liveView = findViewById(R.id.view_group_perfect_info_to_live);
        maskView = findViewById(R.id.view_group_perfect_info_mask);
        maskHintLayout = findViewById(R.id.ll_group_perfect_info_mask_hint);
        hintImage = findViewById(R.id.iv_group_perfect_info_hint);
        knowImage = findViewById(R.id.iv_group_perfect_info_i_know);
    }

    @Override
    protected void initData() {
        parseIntent(getIntent());
        initDialogProvider();
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        knowImage.setOnClickListener(this);

        // Tapping the row does not flip the switch directly; the dialog's onStop callback in
        // showLiveDialog does.
        liveLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showLiveDialog(liveSwitch.isChecked());
            }
        });

        introInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 10-character trimmed threshold as the create check in onClick; e.g. "
                // abcdefghi " trims to 9 characters and keeps the faded background. Change both
                // together.
                if (s.toString().trim().length() >= 10) {
                    createButton.setBackgroundResource(R.drawable.all_red_rose_big_shape);
                } else {
                    createButton.setBackgroundResource(R.drawable.all_red_rose_fifty_big_shape);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_perfect_info;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_common_back:
                finish();
                break;
            case R.id.btn_group_perfect_info_create:
                // Enforced again here because the background colour alone does not block the tap.
                if (introInput.getText().toString().trim().length() < 10) {
                    ToastUtils.show((Object) getText(R.string.group_introduction_cannot_less_than_ten).toString());
                } else {
                    uploadAvatar();
                }
                break;
            case R.id.iv_group_perfect_info_i_know:
                // Stores the flag that handleUserInfo checks, so the guide mask is shown only
                // until the user taps this once.
                PreferenceStore.setBoolean("show_group_perfect_info_mask", true);
                maskView.setVisibility(View.GONE);
                maskHintLayout.setVisibility(View.GONE);
                hintImage.setVisibility(View.GONE);
                knowImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Runs for every click, including ones the switch ignores.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * live is the switch state when the dialog is built; picks the close hint if it is on and the
     * open hint if it is off.
     */
    private void showLiveDialog(boolean live) {
        ConfirmDialog liveDialog;
        if (live) {
            liveDialog = new ConfirmDialog(this, getText(R.string.set_group_to_live_close_hint).toString(), 1);
        } else {
            liveDialog = new ConfirmDialog(this, getText(R.string.set_group_to_live_open_hint).toString(), 1);
        }
        liveDialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                // Sets the inverse of the captured state, so e.g. a switch that was on when the
                // dialog opened ends up off.
                liveSwitch.setChecked(!live);
            }
        });
        liveDialog.show();
    }

    /**
     * Fetches the current user's detail with the stored access token; only its result drives the
     * switch default and the guide mask.
     */
    private void initDialogProvider() {
        String token = PreferenceStore.getString("access_token");
        HttpClient.get(ApiUrls.baseUrl + ApiUrls.userIndexPath)
                .addParam("access_token", token)
                .requestResult(new ResponseCallback<UserDetailBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(UserDetailBean bean) {
                        handleUserInfo(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void handleUserInfo(UserDetailBean bean) {
                        // Only for link_level 0: the switch defaults on when the user owns no
                        // teams (team_own_count 0) and off when they own one or more. Other levels
                        // keep the layout's state.
                        if (bean.getLink_level() == 0) {
                            if (bean.getStatistic().getTeam_own_count() > 0) {
                                liveSwitch.setChecked(false);
                            } else {
                                liveSwitch.setChecked(true);
                            }
                            // Shows the four mask views until the "i know" tap has stored the
                            // flag.
                            if (!PreferenceStore.getBoolean("show_group_perfect_info_mask", false)) {
                                maskView.setVisibility(View.VISIBLE);
                                maskHintLayout.setVisibility(View.VISIBLE);
                                hintImage.setVisibility(View.VISIBLE);
                                knowImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private void parseIntent(Intent intent) {
        // With no Intent both fields stay null and the later upload gets a null local path.
        if (intent != null) {
            groupAvatar = intent.getStringExtra("group_avatar");
            groupName = intent.getStringExtra("group_name");
        }
    }

    private void uploadAvatar() {
        // Does not upload; builds the OSS key as the group avatar directory plus a unique name
        // derived from the local path, then hands off to createGroup.
        avatarPath = OssUtils.getGroupAvatarDir() + OssUtils.getUniqueFileName(groupAvatar);
        Logger.d(avatarPath);
        createGroup(groupAvatar, avatarPath);
    }

    private void createGroup(String localPath, String avatarPath2) {
        // Cancels any running create chain and countdown so repeated taps do not run two creations
        // at once.
        disposeRequests();
        // The loading view stays up until handleCreateError, the failure branch of
        // handleCreateResult, or the end of the countdown hides it.
        showLoading(false);
        // STS credentials are fetched first; flatMap then uploads and swaps in the profile
        // request, and ResponseTransformer is applied to whichever response comes out before
        // either handler runs.
        createDisposable = Single.fromObservable(ApiRepository.getInstance().fetchStsCredentials())
                .flatMap((io.reactivex.functions.Function<HttpResp, SingleSource<HttpResp>>) resp -> uploadAndRequest(avatarPath2, localPath, resp))
                .compose(new ResponseTransformer<HttpResp>())
                .subscribe(resp -> handleCreateResult(resp), error -> handleCreateError(error));
    }

    /**
     * Runs the upload inline with uploadFile, where code 0 means success. An unsuccessful STS
     * response, a null STS model or a nonzero upload code all return a new default HttpResp
     * instead of an error, so handleCreateResult decides what the user sees.
     */
    private SingleSource<HttpResp> uploadAndRequest(String avatarPath2, String localPath, HttpResp resp) throws Exception {
        if (resp.isSuccessful()) {
            StsModel stsModel = (StsModel) resp.getInfo();
            if (stsModel != null) {
                // Caches the credentials before initialising the uploader client with them.
                StsCache.getInstance().setCachedSts(stsModel);
                OssUploader.getInstance().initClient(stsModel);
                int code = OssUploader.getInstance().uploadFile(avatarPath2, localPath);
                if (code == 0) {
                    Logger.i("上传oss 成功");
                    String token = PreferenceStore.getString("access_token");
                    ProfileRequest request = new UserService2().profile().withToken(token);
                    request.setGroupName(groupName)
                            .setIntroduction(introInput.getText().toString().trim())
                            .setAvatarPath(ServerConfig.ossBaseUrl + ServerConfig.ossFolder + File.separator + this.avatarPath)
                            .setLiveEnabled(liveSwitch.isChecked() ? "1" : "0");
                    return Single.fromObservable(request.fetchGroupDetail());
                }
            }
        }
        return Single.just(new HttpResp());
    }

    private void handleCreateResult(HttpResp httpResp) throws Exception {
        if (httpResp.isSuccessful()) {
            // Refreshes the cached user, since the user now owns another team.
            UserSession.getInstance().refreshUser(false);
            GroupDetailBean groupDetailBean = (GroupDetailBean) httpResp.getInfo();
            // 保存提示消息到本地
            IMMessage message = MessageBuilder.createTipMessage(groupDetailBean.getId(), SessionTypeEnum.Team);
            // The tip's text is the same create-success string shown later in the toast, with
            // status set to success.
            message.setContent(getText(R.string.create_success).toString());
            message.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class)
                    .saveMessageToLocal(message, true);
            // Loading stays visible; it is hidden only when the countdown completes.
            startEnterCountdown(groupDetailBean);
        } else {
            // Server-side failure: hides loading and shows the server's message.
            hideLoading();
            ToastUtils.show((Object) httpResp.getMsg());
        }
    }

    /**
     * Any error from the chain shows the generic failure text; the throwable itself is not shown.
     */
    private void handleCreateError(Throwable throwable) throws Exception {
        hideLoading();
        ToastUtils.show(getString(R.string.request_fail));
    }

    private void startEnterCountdown(GroupDetailBean group) {
        // intervalRange(0, 3, 0, 1s) emits 0, 1 and 2 at about 0s, 1s and 2s, then completes, so
        // the chat opens about two seconds after success. The tick handler does nothing.
        countdownDisposable = Flowable.intervalRange(0L, 3L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTick(aLong);
                    }

                    public void onTick(Long count) {
                    }
                }).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        ToastUtils.show((Object) getText(R.string.create_success).toString());
                        GroupMessageActivity.openChat(GroupPerfectInfoActivity.this, group.getId(), false);
                        // Finishes the tracked activities, then this one as well.
                        ActivityHelper.finishAll();
                        finish();
                    }
                }).subscribe();
    }

    private void disposeRequests() {
        // Both are null until the first create or countdown starts, hence the checks.
        if (createDisposable != null) {
            createDisposable.dispose();
        }
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending work so no callback touches the views after the activity is gone.
        disposeRequests();
    }
}
