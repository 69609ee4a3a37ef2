/*
 * Shows a viewer's end-of-live screen. The start method passes the anchor id, hint, room id, live
 * type and hint type as extras. initData reads those extras, loads the anchor's profile, sets up a
 * three-column recommendation grid filled from the server unless the live type is 2 or 4, and
 * posts a type-45 MsgEvent carrying the room id. The follow button sends a follow request and
 * hides itself on success, and the avatar opens the anchor's detail page. Tapping a recommended
 * room requests storage and phone permissions; once both are granted, it asks LiveEnterRepository
 * whether entry is allowed and, if so, opens that room through ActivityNavigator.
 */
package com.calvevik.date.main.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.RecommendPersonalLiveAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;

public class AudienceEndActivity extends BaseActivity {
    private ImageView picBg;
    private TextView hintText;
    private TextView alreadyBanText;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView ageText;
    private TextView locationText;
    private TextView attentionText;
    private TextView exitText;
    private TextView recommendTitleText;
    private View recommendLine;
    private String anchorId;
    private String hintMessage;
    private int liveType;
    private int hintType;
    private int roomId;
    /**
     * These two flags are fields, not locals, and are cleared only once both are true, so a grant
     * from an earlier tap carries over into the next request.
     */
    private boolean storagePermissionGranted;
    private boolean phonePermissionGranted;
    /**
     * Counts Permission results within one request; it is reset at the start of each request and
     * compared with 2, the number of permissions asked for.
     */
    private int permissionResultCount;

    public static void start(Context context, String anchorId, String hint, int rid, int live_type, int hint_type) {
        Intent intent = new Intent(context, AudienceEndActivity.class);
        intent.putExtra("end_anchor_id", anchorId);
        intent.putExtra("end_hint", hint);
        intent.putExtra("end_live_type", live_type);
        intent.putExtra("end_hint_type", hint_type);
        intent.putExtra("end_rid", rid);
        context.startActivity(intent);
    }

    private RecyclerView recommendList;
    private RecommendPersonalLiveAdapter recommendAdapter;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_audience_end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        picBg = findViewById(R.id.iv_audience_live_end_pic_bg);
        hintText = findViewById(R.id.tv_audience_live_end_hint);
        alreadyBanText = findViewById(R.id.tv_audience_live_end_already_ban);
        avatarImage = findViewById(R.id.iv_audience_live_end_avatar);
        nameText = findViewById(R.id.tv_audience_live_end_name);
        ageText = findViewById(R.id.tv_audience_live_end_age);
        locationText = findViewById(R.id.tv_audience_live_end_location);
        attentionText = findViewById(R.id.tv_audience_live_end_attention);
        exitText = findViewById(R.id.tv_audience_live_end_exit);
        recommendTitleText = findViewById(R.id.tv_audience_live_end_wonderful_live_recommend);
        recommendLine = findViewById(R.id.view_audience_live_end_recommend_line);
        recommendList = findViewById(R.id.rv_audience_live_end_recommend);


    }

    @Override
    protected void initData() {
        parseIntent(getIntent());
        // Only the ban label depends on hint type 1; the hint text itself is set unconditionally a
        // few lines below.
        if (hintType == 1) {
            hintText.setText(hintMessage);
            alreadyBanText.setVisibility(View.VISIBLE);
        }
        // A null or empty anchor id skips the profile request, leaving name, age, location and
        // avatar as laid out.
        if (!TextUtils.isEmpty(anchorId)) {
            loadUserDetail(anchorId);
        }
        // This runs after the hint-type check, so the hint message is shown for every hint type,
        // and a null extra becomes empty text.
        hintText.setText(hintMessage);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recommendList.setLayoutManager(gridLayoutManager);
        recommendAdapter = new RecommendPersonalLiveAdapter(this);
        recommendList.setAdapter(recommendAdapter);
        // For live types 2 and 4, no recommendation request is made, so the grid, title and
        // divider keep their layout visibility.
        if (liveType != 2 && liveType != 4) {
            loadRecommendList(roomId);
        }

        // Posted on the default EventBus each time initData runs, with type 45 and this screen's
        // room id (0 if the extra was missing).
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(45);
        msgEvent.setRid(roomId);
        EventBus.getDefault().post(msgEvent);

    }

    @Override
    protected void initListener() {
        attentionText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                followAnchor();
            }
        });
        exitText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {

                finish();
            }
        });
        // The anchor id is rechecked at click time because the avatar is clickable even when no
        // profile was loaded.
        avatarImage.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClickEvent(View v) {
                if (!TextUtils.isEmpty(anchorId))
                    UserDetailActivity.start(AudienceEndActivity.this, anchorId);
            }
        });
        recommendAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which is the list last passed
                // to setNewInstance.
                LiveRoomListBean.ListBean listBean = recommendAdapter.getData().get(position);
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                String phonePermission = Manifest.permission.READ_PHONE_STATE;
                // Entering a room is always gated on the permission request; the room bean is
                // carried through so enterLiveRoom can use its id.
                requestPermissionsThenEnter(permission, phonePermission, listBean);

            }
        });
    }


    private void parseIntent(Intent intent) {
        if (intent != null) {
            anchorId = intent.getStringExtra("end_anchor_id");
            hintMessage = intent.getStringExtra("end_hint");
            liveType = intent.getIntExtra("end_live_type", 0);
            hintType = intent.getIntExtra("end_hint_type", 0);
            roomId = intent.getIntExtra("end_rid", 0);
        }

    }

    private void followAnchor() {
        String accessToken = PreferenceStore.getStringValue("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .param("access_token", accessToken)
                .param("user_id", anchorId)
                .param("status", 1 + "")
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        onAttentionSuccess(data);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                    }

                    // On success, a toast is shown, the follow button is hidden so it cannot be
                    // pressed again, and the session user is refreshed so cached account data
                    // picks up the new follow.
                    public void onAttentionSuccess(CommonBean data) {
                        ToastUtils.show((Object) getText(R.string.attention_success).toString());
                        attentionText.setVisibility(View.GONE);
                        UserSession.getInstance().refreshUser(false);
                    }
                });
    }

    private void loadUserDetail(String uid) {
        String accessToken = PreferenceStore.getStringValue("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .param("access_token", accessToken)
                .param("user_id", uid)
                .execute(new ResponseCallback<UserDetailBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(UserDetailBean data) {
                        onUserDetailLoaded(data);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                    }

                    // Fills the profile area from the response; each optional field hides its view
                    // when absent instead of showing blank text.
                    public void onUserDetailLoaded(UserDetailBean data) {
                        ImageLoader.loadWithPlaceholder(AudienceEndActivity.this, data.getAvatar(), avatarImage, R.drawable.icon_user_default_avatar);
                        nameText.setText(data.getName());
                        // Age is shown only when positive, followed by the sui string, so 23
                        // becomes "23" plus that text; an age of 0 or less hides the view.
                        if (data.getAge() > 0) {
                            ageText.setText(data.getAge() + getText(R.string.sui).toString());
                        } else {
                            ageText.setVisibility(View.GONE);
                        }

                        // A null place hides the location, while a present place shows only its
                        // province.
                        if (data.getPlace() != null) {
                            locationText.setVisibility(View.VISIBLE);
                            locationText.setText(data.getPlace().getProvince());
                        } else {
                            locationText.setVisibility(View.GONE);
                        }

                        // The exit button becomes visible in both branches; only the follow button
                        // depends on is_follow, and it is hidden when the value is 1.
                        if (data.getIs_follow() == 1) {
                            exitText.setVisibility(View.VISIBLE);
                            attentionText.setVisibility(View.GONE);
                        } else {
                            exitText.setVisibility(View.VISIBLE);
                            attentionText.setVisibility(View.VISIBLE);

                        }
                        // The background loads the avatar URL with ServerConfig.blurLightSuffix
                        // appended, the same way as on the anchor end screen.
                        ImageLoader.load(AudienceEndActivity.this, data.getAvatar() + ServerConfig.blurLightSuffix, picBg);
                    }
                });
    }

    /**
     * The live type is sent alongside the room id, so the server receives the same type that
     * decided whether this call is made at all.
     */
    private void loadRecommendList(int rid) {
        String accessToken = PreferenceStore.getStringValue("access_token");
        HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1RecommendsPath)
                .param("access_token", accessToken)
                .param("rid", "" + rid)
                .param("type", liveType + "")
                .execute(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
                    @Override
                    public void onSuccess(LiveRoomListBean data) {
                        onRecommendLoaded(data);
                    }

                    // Errors are ignored here without calling the base handler, so a failed
                    // request leaves the recommendation section as laid out.
                    @Override
                    public void onError(ApiException exception) {
                    }

                    public void onRecommendLoaded(LiveRoomListBean listBean) {
                        // Only a non-empty list reveals the grid, title and divider together; an
                        // empty list leaves all three untouched.
                        if (listBean.getList().size() > 0) {
                            recommendList.setVisibility(View.VISIBLE);
                            recommendTitleText.setVisibility(View.VISIBLE);
                            recommendLine.setVisibility(View.VISIBLE);
                            // setNewInstance replaces the adapter's data with this list, which
                            // item clicks later index into.
                            recommendAdapter.setNewInstance(listBean.getList());


                        }


                    }
                });
    }

    /**
     * Shows a loading indicator, then observes the repository's result with this activity as
     * lifecycle owner; the room id is sent as a string.
     */
    private void enterLiveRoom(LiveRoomListBean.ListBean bean) {
        showLoading(false);
        String accessToken = PreferenceStore.getStringValue("access_token");
        LiveEnterRepository.getInstance().enterLive(accessToken, bean.getId() + "").observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> data) {
                onEnterLiveChecked(data);
            }

            public void onEnterLiveChecked(CommRespData<IsEnterLiveBean> data) {
                // Loading is hidden for both success and failure; on failure nothing else happens,
                // so the user stays on this screen.
                hideLoading();
                if (data.success) {
                    // The whole response and the room type from its info are passed on, so the
                    // type in the entry response decides how the room opens, not the type in the
                    // recommendation item.
                    ActivityNavigator.startLiveRoom(AudienceEndActivity.this, data, data.mData.getInfo().getType(), false, 0, false);

                }
            }
        });
    }

    /**
     * requestEach emits one Permission per requested name, so handlePermission runs twice per
     * request. Granted results set the matching flag, denied results add a readable name to
     * permissionNames, and the second result triggers the tips dialog.
     */
    private void requestPermissionsThenEnter(final String storagePermission, final String phonePermission, final LiveRoomListBean.ListBean bean) {
        permissionResultCount = 0;
        final List<String> permissionNames = new ArrayList<>();
        RxPermissions rxPermissions = new RxPermissions(AudienceEndActivity.this);
        rxPermissions.requestEach(storagePermission, phonePermission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                handlePermission(permission);
            }

            public void handlePermission(Permission permission) throws Exception {
                permissionResultCount++;
                if (permission.granted) {
                    if (permission.name.equals(storagePermission)) {
                        storagePermissionGranted = true;
                    } else if (permission.name.equals(phonePermission)) {
                        phonePermissionGranted = true;
                    }
                    // Example: storage is granted and sets its flag, then phone is granted and
                    // sets its flag; both are true, so they are cleared and the room is entered
                    // once.
                    if (storagePermissionGranted && phonePermissionGranted) {
                        storagePermissionGranted = false;
                        phonePermissionGranted = false;
                        enterLiveRoom(bean);
                    }
                } else if (permission.shouldShowRequestPermissionRationale) {
                    permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                } else {
                    permissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                }
                // Both requested permissions have reported a result
                if (permissionResultCount == 2) {
                    // After both results arrive, the tips helper receives a copy of the collected
                    // names, including when both were granted and the list is empty.
                    PermissionSettingsUtils.showPermissionTips(AudienceEndActivity.this, new java.util.ArrayList<>(permissionNames));
                }


            }
        });
    }

}
