/*
 * Runs the screen where a host previews their camera, sets the room title, cover, topic, password
 * and location, picks video or voice mode, and opens a live room. initView runs from onStepReady.
 * It binds the views, starts camera capture or engine preview, reads the launch extras, wires
 * listeners, loads the saved room setting and the topic list, and starts an uplink probe. A loaded
 * room setting starts a chain: theme guide, cover guide, location permission, then one location
 * fix. The open button saves the settings, checks verification and the host protocol, then
 * requests the room; on success it hands the room data to LiveRoomListActivity and finishes. The
 * lifecycle methods share navigatingToRoom, previewPending and isPreviewing, which decide whether
 * preview and capture keep running.
 */
package com.calvevik.date.main.live;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.BeautyDialogFragment;
import com.calvevik.date.dialog.ConfirmNoBgDialog;
import com.calvevik.date.dialog.IKnowDialog;
import com.calvevik.date.dialog.LiveGuideDialog;
import com.calvevik.date.dialog.LivePasswordDialog;
import com.calvevik.date.dialog.LiveVerifieDialogFragment;
import com.calvevik.date.dialog.OpenLocationDialog;
import com.calvevik.date.location.LocationService;
import com.calvevik.date.dialog.StartLiveThemeDialog;
import com.calvevik.date.guide.GuideBuilder;
import com.calvevik.date.guide.pages.LiveCoverGuidePage;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.callback.SimpleCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.GetRoomSettingBean;
import com.calvevik.date.main.bean.OpenLiveBean;
import com.calvevik.date.main.bean.RoomSettingBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.adapter.StartLiveTopicAdapter;
import com.calvevik.date.main.live.base.LiveBaseActivity;
import com.calvevik.date.main.live.bean.StartLiveTopicBean;
import com.calvevik.date.main.live.dialog.CoverReviewResultDialog;
import com.calvevik.date.main.live.room.GeoLocation;
import com.calvevik.date.main.webview.AnchorProtocolWebViewActivity;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils;
import com.calvevik.date.view.AnimationCallback;
import com.faceunity.nama.FURenderer;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.vellarex.live.agora.log.AgoraConfig;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.internal.LastmileProbeConfig;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leans on LiveBaseActivity for the RTC engine, camera manager, live session and the step flow
 * that calls onStepReady; the lastmile, stream-message and audience callbacks here override its
 * hooks.
 */
public class StartLiveFaceUnityActivity extends LiveBaseActivity implements View.OnClickListener {

    /**
     * Receives the view the engine creates for local video, but only on the branch where
     * AgoraConfig.enabled is false.
     */
    private FrameLayout videoContainer;
    /**
     * Local preview target handed to the camera manager when AgoraConfig.enabled is true.
     */
    private TextureView surfaceView;

    private GestureDetector    gestureDetector;
    LiveGuideDialog            guideDialog;
    private ImageView          backBtn;        // 关闭、返回
    private Button             openLive;          // 下一步

    private FrameLayout        generalBroadcast;  // 普通直播
    private TextView           orditaryText;
    private ImageView          popularImage;
    private FrameLayout        privileged;        // 优质沟通
    private TextView           privilegedText;
    private ImageView          privilegedImage;
    private LinearLayout       beautyLayout;      // 美颜
    private TextView           letterDetailText;
    private LinearLayout       linearLayout;
    private LinearLayout       audioText;
    private TextView           audioTextview;
    private View audioMark;
    private LinearLayout       videoText;
    private TextView           videoTextview;
    private View videoMark;
    private EditText           titleEdit;
    private TextView           location;        // 位置
    private TextView           topicText;             // 主题
    private ImageView          liveHead;        // 直播封面
    private TextView           seeOnlyFriend;          // 密码
    private LinearLayout       passwordLayout;
    private View        voiceImage;             // 声音广播 背景跟占位符
    private TextView            topicDesc;             // 可选择话题文字
    private RecyclerView        topicList; // 话题列表
    private TextView coverAuditText;


    /**
     * Every extra put here later travels on to the room screen, because requestOpenLive copies the
     * launch extras into the intent it starts.
     */
    public static void start(Activity activity, boolean isRoomOwner, boolean isCreateRoom, String roomOwnerUserId, String isFirstLive, int link_level, String is_white_user) {
        Intent intent = new Intent(activity, StartLiveFaceUnityActivity.class);
        intent.putExtra("is-room-owner", isRoomOwner);
        intent.putExtra("create-room", isCreateRoom);
        intent.putExtra("room-owner-user_id", roomOwnerUserId);
        intent.putExtra("key_room_isfirst_live", isFirstLive);
        intent.putExtra("key_room_link_level", link_level);
        intent.putExtra("key_room_is_white_user", is_white_user);
        activity.startActivity(intent);
    }

    // Deferred init: no content view or initView at creation; onStepReady runs initView.
    @Override
    protected boolean shouldSetContentView() {
        return false;
    }

    @Override
    protected boolean shouldInitDialog() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_live_new;
    }

    /**
     * The status-bar offset is applied by hand to the close button in initView.
     */
    @Override
    protected boolean shouldUseImmersionBar() {
        return false;
    }

    @Override
    protected void initView() {
        // The base class skipped setContentView, so the layout is inflated here, before any
        // findViewById below.
        setContentView(R.layout.activity_start_live_new);
        setStatusBarDark(false);
        videoContainer = findViewById(R.id.video_renderer_start_live);
        surfaceView = findViewById(R.id.local_video_view);
        backBtn = findViewById(R.id.iv_start_live_close);
        openLive = findViewById(R.id.btn_start_live_open_live);//开播
        generalBroadcast = findViewById(R.id.fl_start_live_type_general);//普通直播
        orditaryText = findViewById(R.id.tv_start_live_type_general);//普通直播
        popularImage = findViewById(R.id.iv_start_live_type_general);//普通直播
        privileged = findViewById(R.id.fl_start_live_type_exclusive);//优质沟通
        privilegedText = findViewById(R.id.tv_start_live_type_exclusive);//优质沟通
        privilegedImage = findViewById(R.id.iv_start_live_type_exclusive);//优质沟通
        beautyLayout = findViewById(R.id.ll_start_live_open_beauty);//美颜开关
        letterDetailText = findViewById(R.id.tv_start_live_anchor_open_protocol);//开播协议详情
        linearLayout = findViewById(R.id.ll_start_live_live_type);
        audioText = findViewById(R.id.ll_start_live_voice_room_live);
        audioTextview = findViewById(R.id.tv_start_live_voice_room_live);
        audioMark = findViewById(R.id.view_start_live_voice_room_live_bottom);
        videoText = findViewById(R.id.ll_start_live_personal_date_live);
        videoTextview = findViewById(R.id.tv_start_live_personal_date_live);
        videoMark = findViewById(R.id.view_start_live_personal_date_live_bottom);
        titleEdit = findViewById(R.id.et_start_live_title);//标题
        location = findViewById(R.id.tv_start_live_position);//位置
        topicText = findViewById(R.id.tv_start_live_theme);//话题
        liveHead = findViewById(R.id.img_start_live_head);//封面
        seeOnlyFriend = findViewById(R.id.tv_start_live_setting_password);//密码
        passwordLayout = findViewById(R.id.ll_start_live_setting_pwd);//密码
        voiceImage = findViewById(R.id.iv_start_live_voice_bg);//语音图
        topicDesc = findViewById(R.id.tv_start_live_choose_a_topic);//可选择话题文字
        topicList = findViewById(R.id.rv_start_live_topic);//话题列表
        coverAuditText=findViewById(R.id.tv_start_live_cover_in_audit);

        // A muted local video left in the shared session would leave the preview blank, so video
        // is unmuted in the session and re-enabled in the engine.
        if (this.getLiveSession().isLocalVideoMuted()) {
            this.getLiveSession().setLocalVideoMuted(false);
            this.getRtcEngine().enableLocalVideo(true);
        }


        // Two capture paths: the camera manager draws into the TextureView, or the RTC engine
        // itself encodes at 640x360, 15 fps, fixed portrait and renders its own view.
        if (AgoraConfig.enabled) {
            startCameraCapture();
            this.getCameraManager().setLocalPreview(surfaceView);
        } else {

            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
            configuration.mirrorMode = 0;
            this.getRtcEngine().setVideoEncoderConfiguration(configuration);
            // The broadcaster role is set before the local view is created and the preview
            // started.
            this.getRtcEngine().setClientRole(io.agora.rtc.Constants.CLIENT_ROLE_BROADCASTER);
            // uid 0 with true asks the base class for the local user's view, which is then placed
            // in the container.
            videoContainer.addView(this.setupVideoView(0L, true));

            this.startLocalPreview();
        }

        // Shifts the close button down by the status-bar height, because this screen turns the
        // immersion bar off.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();
        params.topMargin = ImmersionBar.getStatusBarHeight(this);
        backBtn.setLayoutParams(params);

        // Order matters: readIntentExtras touches linearLayout and bindListeners uses every view,
        // so both follow the lookups. The probe starts last, when liveType still has its value
        // from before any mode switch.
        readIntentExtras();
        bindListeners();
        startLastmileProbe();

    }

    /**
     * getStringExtra returns null for a missing key and so overwrites the field defaults. A launch
     * through start() gives no matchmaker extra, so isMatchmaker becomes null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            isFirstLive = intent.getStringExtra("key_room_isfirst_live");
            isMatchmaker = intent.getStringExtra("key_room_ismatchmaker");
            linkLevel = intent.getIntExtra("key_room_link_level", 0);
            isWhiteUser = intent.getStringExtra("key_room_is_white_user");
            // A link level of 1 or more shows the voice/video mode row; with the default 0 its
            // visibility is left as the layout sets it.
            if (linkLevel >= 1)
                linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the current title together with the topic, password and location fields gathered by
     * the listeners and the location fix.
     */
    private void initLiveRoom() {
        createRoom(titleEdit.getText().toString(), liveTopicId, roomPassword, liveAddress, cityCode);
    }

    /**
     * Saves the room setting to the server. Only after that save succeeds does the flow reach
     * checkVerifiedAndOpen, the identity and protocol checks, and then the actual room creation.
     */
    private void createRoom(String liveTitle, int liveTopicId, String livePassword, String liveAddress, String cityCode) {
        HttpParams params = new HttpParams();
        // The password is sent only when set, so an empty password leaves the key out of the
        // request.
        if (!TextUtils.isEmpty(livePassword)) {
            params.put("live_password", livePassword);
        }
        // The field holds -1 until a setting loads, so no topic goes out as an empty string, not
        // "-1". For example, topic 7 is sent as "7".
        if (liveTopicId > 0) {
            liveTopicParam = liveTopicId + "";
        } else {
            liveTopicParam = "";
        }
        String authToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomSetSettingPath)
                .param("access_token", authToken)
                .param("live_title", liveTitle)
                .param("live_address", liveAddress)
                .param("city_code", cityCode)
                .param("live_topic", liveTopicParam);
        request.params(params);
        request.execute(new ResponseCallback<RoomSettingBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(RoomSettingBean result) {
                onRoomSettingSuccess(result);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }

            // The saved setting in the result is not read; success only moves on to the
            // verification step.
            public void onRoomSettingSuccess(RoomSettingBean result) {
                checkVerifiedAndOpen();
            }
        });

    }

    /**
     * Fills the voice-mode topic grid. setNewInstance replaces the adapter's list, which also
     * drops any selection made earlier, and a failed request leaves the grid as it was.
     */
    private void loadTopics() {
        String authToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.voiceThemePath)
                .param("access_token", authToken);
        request.execute(new SimpleCallback<StartLiveTopicBean>() {
            @Override
            public void onSuccess(StartLiveTopicBean result) {
                onTopicSuccess(result);
            }

            @Override
            public void onError(ApiException exception) {

            }

            public void onTopicSuccess(StartLiveTopicBean result) {
                topicAdapter.setNewInstance(result.getList());
            }

        });
    }

    /**
     * Loads the saved room setting. It fills the cover, title, topic name, password and location,
     * and then starts the guide and location chain.
     */
    private void loadRoomSetting() {
        String authToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomGetSettingPath)
                .param("access_token", authToken);
        request.execute(new ResponseCallback<GetRoomSettingBean>(dialogProvider, true, true) {
            @Override
            public void onSuccess(GetRoomSettingBean result) {
                onRoomSettingLoaded(result);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }

            public void onRoomSettingLoaded(GetRoomSettingBean result) {
                // The response can arrive after the user has left, so nothing touches views or
                // opens dialogs once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    applyRoomSetting(result);
                    topicConfigs = result.getTopic_config();
                    liveTopicId = result.getLive_topic();
                    if (topicConfigs != null) {
                        // Finds the display name for the saved topic id. The loop does not break,
                        // so with duplicate ids the last match sets the text.
                        for (int i = 0; i < topicConfigs.size(); i++) {
                            if (result.getLive_topic() == topicConfigs.get(i).getId()) {
                                topicText.setText(topicConfigs.get(i).getName());
                            }
                        }
                    }

                    // A server flag of "1" shows the password row; any other value hides it.
                    if (result.getIs_super().equals("1")) {
                        passwordLayout.setVisibility(View.VISIBLE);
                    } else
                        passwordLayout.setVisibility(View.GONE);

                    // Clears any earlier skip before the chain that may ask for location again.
                    locationSkipped = false;
                    showThemeGuide();

                    // The server address is used only while fine location is granted. Otherwise,
                    // or when the address is empty, the placeholder text is shown and cityCode
                    // falls back to "0".
                    if (hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (!TextUtils.isEmpty(result.getLive_address())) {
                            location.setText(result.getLive_address());
                            cityCode = result.getCity_code();
                            liveAddress = result.getLive_address();
                        } else {
                            location.setText(getText(R.string.start_live_position).toString());
                            liveAddress = "";
                            cityCode = "0";
                        }
                    } else {

                        location.setText(getText(R.string.start_live_position).toString());
                        liveAddress = "";
                        cityCode = "0";
                    }
                    // Setting the text runs the title watcher, so a saved title longer than 10
                    // characters is cut to 10 here as well.
                    titleEdit.setText(result.getLive_title());
                    // Shows the saved password as it is, without the label that onPasswordInput
                    // puts in front.
                    if (!TextUtils.isEmpty(result.getLive_password())) {
                        seeOnlyFriend.setText(result.getLive_password());
                    }
                }
            }
        });
    }

    /**
     * Wires the UI, resets the shared coordinates, builds the topic grid, and starts both server
     * loads.
     */
    private void bindListeners() {
        backBtn.setOnClickListener(this);
        openLive.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        generalBroadcast.setOnClickListener(this);
        privileged.setOnClickListener(this);
        letterDetailText.setOnClickListener(this);
        audioText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        location.setOnClickListener(this);
        seeOnlyFriend.setOnClickListener(this);
        topicText.setOnClickListener(this);
        // Resets the shared coordinates to 0.0; they are filled again only when the room opens
        // successfully.
        GeoLocation.getInstance().setLongitude(0.0);
        GeoLocation.getInstance().setLatitude(0.0);
        // Voice topics are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        topicList.setLayoutManager(gridLayoutManager);
        topicAdapter = new StartLiveTopicAdapter(this);
        topicList.setAdapter(topicAdapter);

        setupBeauty();

        // The two requests run independently; neither waits for the other or depends on the order
        // they finish in.
        loadRoomSetting();
        loadTopics();

        // Single selection: choosing an item clears all others. Tapping the item that is already
        // selected does nothing, so it cannot be deselected. The chosen theme goes out as "theme"
        // in requestOpenLive.
        topicAdapter.setOnItemClickListener((adapter, view, position) -> {
            StartLiveTopicBean.ListBean data = (StartLiveTopicBean.ListBean) adapter.getData().get(position);
            if (!data.isSelect()) {
                // 设置选中时
                selectedTheme = data.getTheme();
                data.setSelect(true);
                for (int i = 0; i < topicAdapter.getData().size(); i++) {
                    if (i != position) {
                        ((StartLiveTopicBean.ListBean) topicAdapter.getData().get(i)).setSelect(false);
                    }
                }
                topicAdapter.notifyDataSetChanged();
            }
        });

        //修改封面
        liveHead.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {

                // The cover can be replaced only once a setting has supplied a cover URL. The
                // result comes back under request code 1 in onActivityResult.
                if (!TextUtils.isEmpty(coverUrl)) {
                    AnalyticsUtils.trackEvent(MobEventIds.startLiveCoverClick);
                    Intent intent = new Intent(StartLiveFaceUnityActivity.this, CoverReplaceActivity.class);
                    intent.putExtra("cover", coverUrl);
                    startActivityForResult(intent, 1);
                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strText = s.toString();
                // Keeps titles to 10 characters. Pasting 12 characters keeps the first 10 and
                // moves the cursor to the end. The setText call runs this watcher again, but
                // length 10 passes the check, so there is no loop.
                if (strText.length() > 10) {
                    titleEdit.setText(strText.substring(0, 10));
                    titleEdit.setSelection(titleEdit.length());
                    ToastUtils.show(context.getString(R.string.only_can_enter_ten_words));
                }
            }
        });
        // Swipes switch the mode. The gesture only gets touches that reach onTouchEvent, meaning
        // ones no child view consumed.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY1) {
                if (motionEvent == null || motionEvent1 == null) {
                    return false;
                }
                // Distances are in pixels. A left swipe from x=400 to x=250 differs by 150, which
                // is more than 100, so voice mode is chosen; a right swipe of the same length
                // chooses video.
                if ((motionEvent.getX() - motionEvent1.getX()) > 100) {
                    switchLiveMode(true);
                    return true;
                } else if ((motionEvent1.getX() - motionEvent.getX()) > 100) {
                    switchLiveMode(false);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch that starts on the background hides the keyboard for the title field.
                KeyboardUtils.hideKeyboard(StartLiveFaceUnityActivity.this, titleEdit);
                return super.onDown(e);
            }
        });
    }

    /**
     * First step of the chain after the setting loads. The theme guide appears once per user;
     * later visits go straight to the location permission step.
     */
    private void showThemeGuide() {
        if (UserSession.getInstance().getUser() == null) {
            return;
        }
        // The key is prefixed with the user id, so each account on the device sees the guide once.
        String status = PreferenceStore.getString(UserSession.getInstance().getUser().getId() + "start_live_GUIDE_setting_theme", "0");
        if (status.equals("0")) {
            guideDialog = new LiveGuideDialog(this);
            guideDialog.setCancelable(true);
            guideDialog.setCanceledOnTouchOutside(false);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Marks the guide as seen before chaining on, so dismissing it also moves to
                    // the cover guide and then to location.
                    PreferenceStore.setString(UserSession.getInstance().getUser().getId() + "start_live_GUIDE_setting_theme", "1");
                    showCoverGuide();
                }
            });
            // Styles the dialog's bars; the matching ImmersionBar.destroy happens in onDestroy.
            ImmersionBar.with(this,guideDialog).init();
            guideDialog.show();
        } else {
            handleLocationPermission();
        }
    }

    private void showCoverGuide() {
        // Posted on liveHead so the highlight around the cover is built on a later main-thread
        // pass, once the view can be measured.
        liveHead.post(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder();
                builder.setTargetView(liveHead)
                        .setAlpha(150)
                        .setHighlightPadding(getResources().getDimensionPixelOffset(R.dimen.sw_dp_4));
                builder.setListener(new GuideBuilder.GuideListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onDismiss() {
                        // When the cover guide closes, the chain continues to the location
                        // permission step.
                        handleLocationPermission();
                    }
                });
                builder.addComponent(new LiveCoverGuidePage());
                builder.createGuide().show(StartLiveFaceUnityActivity.this);
            }
        });
    }

    /**
     * Stores the cover URL and audit status, and loads the cover image cropped to a circle, with
     * the default avatar as placeholder and fallback.
     */
    private void applyRoomSetting(GetRoomSettingBean settingBean) {
        coverUrl = settingBean.getLive_head();
        coverStatus=settingBean.getLive_head_status();
        Glide.with(this).load(settingBean.getLive_head())
                .placeholder(R.drawable.icon_user_default_avatar).error(R.drawable.icon_user_default_avatar)
                .circleCrop()
                .into(liveHead);
        // Status 1 shows the in-audit label; other values leave it as the layout sets it.
        if(settingBean.getLive_head_status()==1){
          coverAuditText.setVisibility(View.VISIBLE);
        }

        // A message flag of 1 or 2 opens the review result dialog with that same value; any other
        // value shows nothing.
        if(settingBean.getLive_head_msg()==1){
            CoverReviewResultDialog resultDialog=new CoverReviewResultDialog(this,1);
            resultDialog.show();
        }else if(settingBean.getLive_head_msg()==2){
            CoverReviewResultDialog resultDialog=new CoverReviewResultDialog(this,2);
            resultDialog.show();
        }
    }

    private boolean hasLocationPermission(String locationPermission) {
        // Checks this app's own grant by passing its own process and user ids.
        int permission = checkPermission(locationPermission, Process.myPid(), Process.myUid());
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Entry point for location from the guide chain and from tapping the position text.
     */
    private void handleLocationPermission() {
        // 未授权时先弹出定位说明
        if (!hasLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Clears the saved city code, which stays empty until a successful fix writes it
            // again.
            PreferenceStore.setString("now_city_code", "");
            showLocationPermissionDialog();
        } else {
            onLocationReady();
        }
    }

    /**
     * 显示定位权限申请对话框
     */
    private void showLocationPermissionDialog() {
        OpenLocationDialog locationDialog = new OpenLocationDialog(this);
        locationDialog.setCancelable(true);
        locationDialog.setCanceledOnTouchOutside(false);
        // The dialog's two callbacks carry two choices: onStart records a skip, and onStop asks
        // the system for permission.
        locationDialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
                // 用户选择跳过：标记为跳过定位
                locationSkipped = true;
            }

            @Override
            public void onStop() {
                // Request code 2 is the one onStepReady sends to onLocationReady.
                ActivityCompat.requestPermissions(StartLiveFaceUnityActivity.this, locationPermissions, 2);
            }
        });
        locationDialog.show();
    }

    /**
     * Registers a listener for a single callback, then restarts the shared locator so the listener
     * is in place before this run reports.
     */
    private void onLocationReady() {
        // One fix, as a device gives it: the address and city code the room is opened with.
        LocationService locator = LocationService.getInstance(this);
        locator.addListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation fix) {
                // The listener removes itself on its first call, whether that fix succeeded or
                // failed, so later fixes do not overwrite the address.
                locator.removeListener(this);
                // A failed fix leaves liveAddress unchanged. With no skip recorded, the open
                // button then keeps showing the waiting toast.
                if (fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS && !isFinishing()) {
                    liveAddress = fix.getCity();
                    cityCode = fix.getCityCode();
                    longitude = fix.getLongitude();
                    latitude = fix.getLatitude();
                    // Stores the city code so it lives beyond this screen;
                    // handleLocationPermission clears it when permission is missing.
                    PreferenceStore.setString("now_city_code", cityCode);
                    location.setText(liveAddress);
                }
            }
        });
        locator.stop();
        locator.start();
    }

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    /**
     * Resumes the deferred setup. Because shouldSetContentView() returns false, initView() runs from here and
     * not at creation. Request code 2 is the one used when asking for location permission. Every
     * other code sets previewPending and builds the screen.
     */
    @Override
    protected void onStepReady(int requestCode) {
        Logger.debug("" + requestCode + "====================");

        // The permission step returns here with code 2 and only fetches location; every other code
        // builds the screen.
        if (requestCode == 2) {
            ToastUtils.show((Object) getText(R.string.locatoning_pls_wait_flag).toString());
            onLocationReady();
        } else {
            // With previewPending set, onStart and onResume restart capture or preview when the
            // screen comes back to the foreground.
            previewPending = true;
            initView();
        }
    }

    /**
     * Every handled click, and any other, ends with the analytics view-click tracking at the
     * bottom.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_live_open_live:
                // After a skip, the room opens with an empty address and city code "0". Without a
                // skip, an empty address means no fix has arrived yet, so the user is told to wait
                // and no room request goes out.
                if (locationSkipped) {
                    if (TextUtils.isEmpty(liveAddress)) {
                        liveAddress = "";
                        cityCode = "0";
                    }
                    initLiveRoom();

                } else {
                    if (TextUtils.isEmpty(liveAddress)) {
                        liveAddress = "";
                        cityCode = "0";
                        ToastUtils.show((Object) getText(R.string.locatoning_pls_wait_flag).toString());
                        break;
                    }
                    initLiveRoom();
                }
                break;
            case R.id.iv_start_live_close:
                finish();
                break;

            case R.id.ll_start_live_open_beauty:
                showBeautyDialog();
                break;
            // The theme picker opens only while topicConfigs is non-null; a setting that returned
            // no topic config leaves this tap with no effect.
            case R.id.tv_start_live_theme:
                if (topicConfigs != null) {
                    StartLiveThemeDialog dialog = new StartLiveThemeDialog(this, topicConfigs, liveTopicId);
                    dialog.setListener(new StartLiveThemeDialog.ThemeSelectListener() {
                        @Override
                        public void onThemeSelected(int topic_id, String topic_name) {
                            liveTopicId = topic_id;
                            if (TextUtils.isEmpty(topic_name)) {
                                topicText.setText(getText(R.string.start_live_theme).toString());
                            } else
                                topicText.setText(topic_name);
                            Map<String, String> params = new HashMap<>();
                            // The choice is saved to the server at once. An id that is not
                            // positive is sent as an empty string; for example id 7 becomes "7"
                            // and 0 becomes "".
                            params.put("live_topic", topic_id > 0 ? topic_id + "" : "");
                            updateLiveTheme(params);
                        }

                    });
                    dialog.setCanceledOnTouchOutside(true);
                    Window window = dialog.getWindow();
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.BOTTOM);

                    dialog.show();

                }
                break;
            // Tapping the position text runs the same permission check, or location fix, as the
            // guide chain.
            case R.id.tv_start_live_position:
                handleLocationPermission();
                break;
            // Only the appearance of the two type tabs changes; nothing else reads the tab state.
            case R.id.fl_start_live_type_exclusive:
                switchTypeTab(false);
                break;
            case R.id.fl_start_live_type_general:
                switchTypeTab(true);
                break;
            case R.id.tv_start_live_anchor_open_protocol:
                openProtocolPage();
                break;
            case R.id.ll_start_live_personal_date_live:
                switchLiveMode(false);
                break;
            case R.id.ll_start_live_voice_room_live:
                switchLiveMode(true);
                break;
            case R.id.tv_start_live_setting_password:
                LivePasswordDialog passwordDialog = new LivePasswordDialog(this);
                passwordDialog.setListener(new LivePasswordDialog.PasswordInputListener() {
                    @Override
                    public void onPasswordInput(String password) {
                        // Kept in memory until createRoom sends it; the row shows it after the
                        // localized password label.
                        roomPassword = password;
                        seeOnlyFriend.setText(getText(R.string.room_password_flag).toString() + roomPassword);
                    }
                });
                passwordDialog.setCanceledOnTouchOutside(true);
                Window window = passwordDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                passwordDialog.show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Posts only the topic to the same settings endpoint createRoom uses, with the map passed in
     * as parameters. A failure is ignored silently.
     */
    private void updateLiveTheme(Map<String, String> params) {
        String authToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = ((LiveDataRequest) HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.roomSetSettingPath)
                .param("access_token", authToken));
        request.paramMap(params);
        request.execute(new SimpleCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                onThemeSet(result);
            }

            @Override
            public void onError(ApiException exception) {

            }

            public void onThemeSet(Void result) {
                Logger.info("set Theme success ===>");
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed go to the gesture detector, which handles swipes and
        // hides the keyboard.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 点击“下一步”时检查实名认证状态
     */
    private void checkVerifiedAndOpen() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            // The identified flag is turned into a string and judged by the session's own
            // truthiness rule.
            boolean isVerified = UserSession.getInstance().isTrueValue(String.valueOf(userInfo.getIs_identified()));
            // Only a white-user value of exactly "0" can block. A null value, from a launch
            // without that extra, skips the block because TextUtils.equals(null, "0") is false.
            if (TextUtils.equals(isWhiteUser, "0") && !isVerified) {
                // 未实名，弹窗阻止后续操作
                LiveVerifieDialogFragment dialog = new LiveVerifieDialogFragment();
                dialog.show(getSupportFragmentManager(), "LiveVerifieDialogFragment");
            } else if (TextUtils.equals(isFirstLive, "1")) {
                openProtocolPage();
            } else {
                // 已同意或非首次：继续原有发起请求的逻辑
                openLive.setClickable(false);
                requestOpenLive();
            }
        }
    }

    /**
     * Request code 0 is handled in onActivityResult; only RESULT_OK counts as acceptance.
     */
    private void openProtocolPage() {
        Intent intent = new Intent(this, AnchorProtocolWebViewActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * true selects voice and false selects video. The mode sets liveType, which decides the room
     * tab, the lastmile bitrate on a later probe, and the type sent to the server.
     */
    private void switchLiveMode(boolean isVoice) {
        // 5 means voice and 3 means video; requestOpenLive and startLastmileProbe both compare
        // against 3.
        liveType = isVoice ? 5 : 3;
        audioTextview.setTextColor(isVoice ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.white_sixty));
        audioTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, isVoice ? getResources().getDimension(R.dimen.sw_dp_12) : getResources().getDimension(R.dimen.sw_dp_11));
        audioMark.setVisibility(isVoice ? View.VISIBLE : View.INVISIBLE);

        videoTextview.setTextColor(isVoice ? ContextCompat.getColor(this, R.color.white_sixty) : ContextCompat.getColor(this, R.color.white));
        videoTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, isVoice ? getResources().getDimension(R.dimen.sw_dp_11) : getResources().getDimension(R.dimen.sw_dp_12));
        videoMark.setVisibility(isVoice ? View.INVISIBLE : View.VISIBLE);
        // Voice mode swaps the theme picker for the voice background and topic grid, and hides the
        // beauty button.
        topicText.setVisibility(isVoice ? View.INVISIBLE : View.VISIBLE);

        voiceImage.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        topicDesc.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        topicList.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        beautyLayout.setVisibility(isVoice ? View.GONE : View.VISIBLE);
    }

    /**
     * 切换普通直播、优质沟通
     *
     * @param isGeneralTab true：普通直播，false：优质沟通
     */
    private void switchTypeTab(boolean isGeneralTab) {
        // The selected tab gets the highlighted background, white text and its icon; the other tab
        // is dimmed and its icon hidden.
        generalBroadcast.setBackgroundResource(isGeneralTab ? R.drawable.start_live_left_selectbg_shape : R.drawable.start_live_left_unselectbg_shape);
        orditaryText.setTextColor(isGeneralTab ? ContextCompat.getColor(this, R.color.white) : ContextCompat.getColor(this, R.color.white_sixty));
        popularImage.setVisibility(isGeneralTab ? View.VISIBLE : View.GONE);
        privileged.setBackgroundResource(isGeneralTab ? R.drawable.start_live_right_unselectbg_shape : R.drawable.start_live_right_selectbg_shape);
        privilegedText.setTextColor(isGeneralTab ? ContextCompat.getColor(this, R.color.white_sixty) : ContextCompat.getColor(this, R.color.white));
        privilegedImage.setVisibility(isGeneralTab ? View.GONE : View.VISIBLE);
    }


    /**
     * Creates the room. With no cached user it starts a refresh of the user info and returns
     * without a request.
     */
    private void requestOpenLive() {
        if (UserSession.getInstance().getUser() == null) {
            UserSession.getInstance().refreshUserInfo(true, true);
            return;
        }

        String authToken = PreferenceStore.getString("access_token");

        HttpParams params = new HttpParams();
        // When beauty is disabled, both strengths go out as "-2". Otherwise the floats are turned
        // into strings: the defaults give "2.5" and "0.5".
        if (beautyDisabled) {
            params.put("smooth", "-2");
            params.put("white", "-2");
        } else {
            params.put("smooth", "" + smoothLevel);
            params.put("white", "" + whiteLevel);
        }
        if (!TextUtils.isEmpty(selectedTheme)) {
            params.put("theme", selectedTheme);
        }
        // Coordinates stay 0.0 unless a successful fix arrived.
        LiveDataRequest request = HttpClient.createRequest(ApiUrls.apiBaseUrl + ApiUrls.createRoomPathAlias)
                .param("access_token", authToken)
        .param("room_name", "112233")
                .param("type", liveType + "")
                .param("longitude", longitude + "")
                .param("latitude", latitude + "");
        request.params(params);

        request.execute(new ResponseCallback<OpenLiveBean>(dialogProvider, true, true) {

            @Override
            public void onSuccess(OpenLiveBean result) {
                onOpenLiveSuccess(result);
            }

            @Override
            public void onError(ApiException exception) {
                // Enables the button again so the user can retry. Three server codes get their own
                // dialogs, and super.onError runs for every code.
                openLive.setClickable(true);
                if (exception.getCode() == 403006) {
                    // 后台拦截
                    LiveVerifieDialogFragment mLiveVerifieDialogFragment = new LiveVerifieDialogFragment();
                    mLiveVerifieDialogFragment.show(getSupportFragmentManager(), "LiveVerifieDialogFragment");
                } else if (exception.getCode() == 800011) {
                    showErrorDialog(exception.getMessage());
                } else if (exception.getCode() == 403007) {
                    IKnowDialog knowDialog = new IKnowDialog(StartLiveFaceUnityActivity.this, exception.getMessage());
                    knowDialog.show();
                }
                super.onError(exception);
            }

            public void onOpenLiveSuccess(OpenLiveBean result) {
                Logger.info("onSuccess==" + result);

                // The shared coordinates are published only now, overwriting the zeros set in
                // bindListeners.
                GeoLocation.getInstance().setLongitude(longitude);
                GeoLocation.getInstance().setLatitude(latitude);

                Bundle extras = new Bundle();
                extras.putString("push_url", result.getPush_url());
                extras.putString("chat_room_id", result.getChat_room_id() + "");
                extras.putString("first_person_live", result.getFirst_person_live());
                extras.putInt("aid", result.getAid());
                extras.putInt("id", result.getId());
                extras.putInt("live_call_fee", result.getLive_call_fee());
                extras.putInt("live_private_fee", result.getLive_private_fee());
                extras.putString("team_id", result.getTeam_id());
                extras.putFloat("dip_strength", beautyDisabled ? -2 : -2);
                extras.putFloat("contrast_strength", beautyDisabled ? -2 : -2);
                extras.putBoolean("is_exclusive", false);
                extras.putString("rtc-token", result.getRtc_token());
                extras.putString("channel_name", result.getChannel_name());
                extras.putString("room-owner-user_id", UserSession.getInstance().getAccount());
                extras.putString("owner_rtc_id", result.getUnique_id());
                extras.putString("anchor_avatar", result.getAvatar());
                extras.putString("is_super", "0");
                extras.putInt("user_level", result.getLevel());
                extras.putInt("user_noble_id", result.getNoble_id());
                // Fills the shared session profile that the room screen reads. parseLong throws if
                // the stored uid is not numeric.
                getLiveSession().getProfile().setRtcToken(result.getRtc_token());
                getLiveSession().getProfile().setUserId(UserSession.getInstance().getAccount());
                getLiveSession().getProfile().setRtmToken(UserSession.getInstance().getAccessToken());
                getLiveSession().getProfile().setUserName(UserSession.getInstance().getUser().getName());
                getLiveSession().getProfile().setAgoraUid(Long.parseLong(UserSession.getInstance().getAgoraUid()));
                getLiveSession().getProfile().setSex(UserSession.getInstance().getUser().getSex());
                Intent intent;
                // For video rooms the flag keeps onPause, onStop and finish from stopping the
                // preview or capture, so the camera keeps running into the room. Voice rooms clear
                // the flag, so they stop.
                navigatingToRoom = true;
                if (liveType == 3) {
                    extras.putInt("live-tab", 2);
                    intent = new Intent(StartLiveFaceUnityActivity.this, LiveRoomListActivity.class);
                } else {
                    navigatingToRoom = false;
                    extras.putInt("live-tab", 5);
                    intent = new Intent(StartLiveFaceUnityActivity.this, LiveRoomListActivity.class);
                }
                intent.putExtras(extras);
                // The launch extras are added after the room data and replace keys they share.
                // After a launch through start(), "room-owner-user_id" carries the caller's value,
                // not the account id set above.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                // The probe and any network hint are closed before leaving; finish then tries to
                // stop the probe again, which does nothing.
                stopLastmileProbe();
                dismissNetworkDelayHint();
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Starts an uplink-only lastmile test. The engine reports back through onLastmileQuality and
     * onLastmileProbeResult.
     */
    private void startLastmileProbe() {
        LastmileProbeConfig config = new LastmileProbeConfig() {
        };

        // Downlink probing is not turned on, so only the upload side is measured.
        config.probeUplink = true;

        // 预期上行码率按直播类型区分
        config.expectedUplinkBitrate =
                liveType == 3 ? 2260000 : 800000;

        // The flag lets stopLastmileProbe tell whether a test is running, so repeated stops call
        // the engine at most once.
        lastmileProbing = true;
        getRtcEngine().startLastmileProbeTest(config);
    }

    /**
     * Can be called from the quality callback, the room hand-off and finish; only the first call
     * after a start reaches the engine.
     */
    private void stopLastmileProbe() {
        if (lastmileProbing) {
            lastmileProbing = false;
            getRtcEngine().stopLastmileProbeTest();
        }
    }

    private void showBeautyDialog() {
        // The cast holds only when the camera manager's face unit is a FURenderer.
        BeautyDialogFragment dialogFragment = new BeautyDialogFragment((FURenderer) this.getCameraManager().getFaceUnit());
        dialogFragment.show(getSupportFragmentManager(), "BeautyDialogFragment");
    }

    /**
     * Left empty on purpose; bindListeners calls it during setup.
     */
    @Override
    public void setupBeauty() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is the protocol page and code 1 is the cover replacement; other codes are left to
        // the base class.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                isFirstLive = "0";
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Only a RESULT_OK from the cover screen reaches this line, but a result that carries
            // no intent would make data null here.
            String cover = data.getStringExtra("cover");
            if (!TextUtils.isEmpty(cover)) {
                // A newly uploaded cover is marked as in audit and its label is shown, just like
                // status 1 from the server.
                coverStatus=1;
                coverUrl = cover;
                Glide.with(StartLiveFaceUnityActivity.this).load(cover)
                        .placeholder(R.drawable.icon_user_default_avatar).error(R.drawable.icon_user_default_avatar)
                        .circleCrop()
                        .into(liveHead);
                coverAuditText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The capture restarts only after initView has run, which previewPending shows, and only
        // on the camera-manager path.
        if (previewPending && AgoraConfig.enabled) {
            getCameraManager().startCapture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the engine preview on the engine path; isPreviewing stops a second start.
        if (!AgoraConfig.enabled && previewPending) {
            startLocalPreview();
        }
    }

    /**
     * Paired with stopEnginePreview through isPreviewing, so start and stop each reach the engine
     * once per cycle.
     */
    private void startLocalPreview() {
        if (!isPreviewing) {
            isPreviewing = true;
            getRtcEngine().startPreview();
        }
    }

    private void stopEnginePreview() {
        if (isPreviewing) {
            isPreviewing = false;
            getRtcEngine().stopPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for a video room keeps the engine preview alive; any other pause stops it.
        if (!AgoraConfig.enabled && !navigatingToRoom) {
            stopEnginePreview();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Capture keeps running while moving to the room, or when the isFinishing flag is set and
        // finish has already decided.
        if (AgoraConfig.enabled && !((navigatingToRoom) || isFinishing)) {
            this.getCameraManager().stopCapture();
        }
    }

    @Override
    public void finish() {
        // Stops the probe and, unless a video room is being opened, stops camera capture; this
        // covers the close button and the finish after a successful hand-off.
        super.finish();
        Logger.info("finish====>");
        stopLastmileProbe();
        if (AgoraConfig.enabled && !navigatingToRoom) {
            stopCameraCapture();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state bound to the guide dialog, which exists only if the
        // guide was shown.
        if (guideDialog != null) {
            ImmersionBar.destroy(this,guideDialog);
        }
    }

    /**
     * Engine callback: the work is moved to the UI thread, since it shows a dialog.
     */
    @Override
    public void onLastmileQuality(int quality) {
        Logger.debug("onLastmileQuality=======" + quality);

        runOnUiThread(() -> {
            // Qualities 4, 5 and 6 show the hint, unless the screen is closing or moving to the
            // room. The probe stops after the first report either way.
            if ((quality == 4 || quality == 5 || quality == 6) && !isFinishing() && !navigatingToRoom) {
                showNetworkDelayHint();
            }
            stopLastmileProbe();
        });
    }

    @Override
    public void onAudienceJoined(PeerMessageData.PeerMessage message) {

    }


    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {
        // Only the round-trip time is logged; the result changes nothing else.
        Logger.debug("onLastmileProbeResult=======" + result.rtt);
    }


    /**
     * Created in bindListeners; loadTopics and the grid click handler both depend on it.
     */
    private StartLiveTopicAdapter topicAdapter;


    //网络不好弹框提示
    private IKnowDialog networkDelayDialog;

    /**
     * Shows at most one hint. The field stays set until dismissNetworkDelayHint, so the hint does
     * not come back on this screen after the user closes it.
     */
    private void showNetworkDelayHint() {
        if (networkDelayDialog == null) {
            networkDelayDialog = new IKnowDialog(this, getText(R.string.start_live_network_delay_hint).toString());
            networkDelayDialog.show();
        }
    }

    /**
     * Clearing the field after dismissing lets showNetworkDelayHint create a new dialog later.
     */
    private void dismissNetworkDelayHint() {
        if (networkDelayDialog != null) {
            networkDelayDialog.dismiss();
            networkDelayDialog = null;
        }
    }

    /**
     * Used for server error code 800011, with the localized acknowledgement label on the button.
     */
    private void showErrorDialog(String text) {
        new ConfirmNoBgDialog(this, text, getText(R.string.know).toString(), 0).show();
    }


    /**
     * When true, requestOpenLive sends -2 for both strengths in place of smoothLevel and
     * whiteLevel.
     */
    private boolean beautyDisabled = false;
    private float smoothLevel = 2.5f;
    private float whiteLevel = 0.5f;
    /**
     * 3 is video and 5 is voice, set by switchLiveMode. The default means a video room unless the
     * user switches.
     */
    private int liveType = 3;//普通直播
    /**
     * Set before the room screen starts; it keeps preview and capture alive through onPause,
     * onStop and finish.
     */
    private boolean navigatingToRoom;
    private String isFirstLive = "1";
    private String isMatchmaker = "0";
    /**
     * The default is replaced by the launch extra in readIntentExtras, even when the extra is
     * missing.
     */
    private String isWhiteUser = "0";
    private int linkLevel;
    /**
     * Set when the user skips the location dialog. The open button then proceeds without an
     * address, and loadRoomSetting clears it again.
     */
    private boolean locationSkipped;


    /**
     * Replaced by the server list when the setting loads; a null list disables the theme picker.
     */
    private List<GetRoomSettingBean.TopicConfigBean> topicConfigs = new ArrayList<>();
    /**
     * Set once the screen is built; onStart and onResume check it before restarting capture or
     * preview.
     */
    private boolean previewPending;
    private boolean isPreviewing;
    private boolean lastmileProbing;


    /**
     * -1 means no topic, and createRoom sends an empty string for any value that is not positive.
     */
    private int liveTopicId = -1;
    String liveTopicParam = "";
    private String liveAddress;
    /**
     * "0" when no location is known; a successful fix or the saved setting supplies the real code.
     */
    private String cityCode;
    private String roomPassword;
    private String selectedTheme;
    private String coverUrl;
    private int coverStatus;

    private double longitude = 0.0;
    private double latitude = 0.0;
    /**
     * Requested with code 2 from the location dialog.
     */
    protected String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

}
