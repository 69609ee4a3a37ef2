/*
 * Shows an audience member the end page of a live room: the anchor's profile, a follow button and
 * a three-column grid of recommended rooms. initData reads the arguments written by newInstance,
 * starts the profile and recommendation requests and posts an EventBus event for the room;
 * onDataLoaded then wires the buttons and the item clicks of whichever adapter initData created.
 * Each handler for the three HTTP responses returns early once the activity is unavailable.
 * Tapping a recommended room first asks for storage and phone-state permissions, and only when
 * both are granted does LiveEnterRepository enter the room, after which the hosting activity is
 * finished.
 */
package com.calvevik.date.main.live.fragment;

import android.Manifest;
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
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.RecommendPersonalLiveAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.LiveRoomListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.adapter.RecommendVoiceLiveAdapter;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.PermissionSettingsUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;

/**
 * description：观众直播结束页面
 *          主播id 、直播状态文字提示、直播类型、提示类型
 */

public class AudienceEndFragment extends BaseLazyFragment {
    private RecyclerView recommendList;
    private RecommendPersonalLiveAdapter personalAdapter;
    private RecommendVoiceLiveAdapter mRecVoiceLiveAdapter;
    private String anchorId;
    private String hint;
    private TextView hintView,alreadyBanView,nameView,ageView,locationView,attentionButton,exitButton,wonderfulRecommendView;
    private ImageView bgImage,avatarView;
    private View recommendLineView;
    /**
     * 5 selects the voice adapter, 2 and 4 skip the recommendation request, and the value is also
     * sent as that request's type.
     */
    private int liveType;
    /**
     * 1 reveals the banned notice.
     */
    private int hintType;
    private int rid;
    /**
     * Counts the permission results of the current request; the second result opens the tips
     * dialog.
     */
    private int permissionNum;

    /**
     * 获取集创建数据
     *
     * @param anchorId 主播ID，进入主播主页时传此参数
     * @param view 页面提示文字
     * @return 新的 AudienceEndFragment 实例
     */
    public static AudienceEndFragment newInstance(String anchorId,String view,int roomId,int type,int typeCode) {
        // Arguments go under fixed keys that initData reads back: roomId to end_rid, type to
        // end_live_type, typeCode to end_hint_type.
        AudienceEndFragment fragment = new AudienceEndFragment();
        Bundle bundle = new Bundle();
        bundle.putString("end_anchor_id",anchorId);
        bundle.putString("end_hint",view);
        bundle.putInt("end_live_type",type);
        bundle.putInt("end_hint_type",typeCode);
        bundle.putInt("end_rid",roomId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        // Only binds views; initData and the response handlers fill them, and onDataLoaded adds
        // the listeners.
        bgImage = (ImageView) findView(R.id.iv_audience_live_end_pic_bg);
        hintView = (TextView) findView(R.id.tv_audience_live_end_hint);
        alreadyBanView = (TextView) findView(R.id.tv_audience_live_end_already_ban);
        avatarView = (ImageView) findView(R.id.iv_audience_live_end_avatar);
        nameView = (TextView) findView(R.id.tv_audience_live_end_name);
        ageView = (TextView) findView(R.id.tv_audience_live_end_age);
        locationView = (TextView) findView(R.id.tv_audience_live_end_location);
        attentionButton = (TextView) findView(R.id.tv_audience_live_end_attention);
        exitButton = (TextView) findView(R.id.tv_audience_live_end_exit);
        wonderfulRecommendView = (TextView) findView(R.id.tv_audience_live_end_wonderful_live_recommend);
        recommendLineView = findView(R.id.view_audience_live_end_recommend_line);
        recommendList = (RecyclerView) findView(R.id.rv_audience_live_end_recommend);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        anchorId = bundle.getString("end_anchor_id");
        hint = bundle.getString("end_hint");
        liveType = bundle.getInt("end_live_type");
        hintType = bundle.getInt("end_hint_type");
        rid = bundle.getInt("end_rid");
        Logger.info(liveType + "直播类型");
        // hintType 1 also reveals the banned notice; the hint text is set again below for every
        // type.
        if(hintType == 1) {
            hintView.setText(hint);
            alreadyBanView.setVisibility(View.VISIBLE);
        }
        // A null or empty anchor id skips the profile request and leaves the profile views as laid
        // out.
        if (!TextUtils.isEmpty(anchorId)) {
            requestUserDetail(anchorId);
        }
        hintView.setText(hint);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(requireActivity(),3);
        recommendList.setLayoutManager(linearLayoutManager);
        // Only one adapter is created and the other field stays null; onDataLoaded and
        // handleRoomList use the same liveType test to reach the one that exists.
        if(liveType == 5){
            mRecVoiceLiveAdapter = new RecommendVoiceLiveAdapter(requireActivity());
            recommendList.setAdapter(mRecVoiceLiveAdapter);
        } else {
            personalAdapter = new RecommendPersonalLiveAdapter(requireActivity());
            recommendList.setAdapter(personalAdapter);
        }
        // Types 2 and 4 get no recommendations; e.g. type 5 fetches a list shown through the voice
        // adapter.
        if(liveType !=2 && liveType !=4){
            requestLiveRoomList(rid);
        }
        // Posts an event of type 45 carrying this room id on the default EventBus for its
        // subscribers.
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(45);
        msgEvent.setRid(rid);
        EventBus.getDefault().post(msgEvent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audience_end;
    }


    /**
     * Runs after initData has created the adapters, since the item-click wiring below depends on
     * which one is non-null.
     */
    @Override
    protected void onDataLoaded() {
        //关注
        attentionButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                requestAttention();
                //关注
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent96);
            }
        });

        //返回推荐页
        exitButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                //关闭
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent97);
                // After tracking the event, closing finishes the hosting activity.
                requireActivity().finish();
            }
        });

        avatarView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onClickEvent(View v) {
                // Without an anchor id the avatar tap does nothing.
                if (!TextUtils.isEmpty(anchorId)) {
                    UserDetailActivity.start(requireActivity(),anchorId);
                }
            }
        });

        // Only the adapter created for this liveType is non-null, so only its item click gets a
        // listener.
        if (personalAdapter != null) {
            personalAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    //切换直播间
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent98);
                    // The clicked room is read from the adapter's data by position and handed to
                    // the permission flow before any room is entered.
                    LiveRoomListBean.ListBean listBean = (LiveRoomListBean.ListBean) personalAdapter.getData().get(position);
                    requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,listBean);
                }
            });
        }


        if (mRecVoiceLiveAdapter != null) {
            mRecVoiceLiveAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    //切换直播间
                    AnalyticsUtils.trackEvent(MobEventIds.mobEvent98);
                    LiveRoomListBean.ListBean listBean = (LiveRoomListBean.ListBean) mRecVoiceLiveAdapter.getData().get(position);
                    requestPermissionsThenEnter(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,listBean);
                }
            });
        }
    }

    private void requestUserDetail(String anchorId) {
        // The access token is read from preferences under the same key for every request in this
        // fragment.
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.userInfoPath)
                .params("access_token", token)
                .params("user_id", anchorId);
        request.execute(new ResponseCallback<UserDetailBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(UserDetailBean data) {
                handleUserDetail(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleUserDetail(UserDetailBean data) {
                // The response may arrive after the page is gone; then no view is touched.
                if (AudienceEndFragment.this.isActivityUnavailable()) {
                    return;
                }
                ImageLoader.loadWithPlaceholder(requireActivity(), data.getAvatar(), avatarView,R.drawable.icon_user_default_avatar);
                nameView.setText(data.getName());
                // Example: age 23 shows 23 followed by the R.string.sui text; 0 or below hides the
                // age view.
                if (data.getAge() > 0) {
                    ageView.setText(data.getAge()+getText(R.string.sui).toString());
                } else {
                    ageView.setVisibility(View.GONE);
                }
                // A missing place hides the location view; otherwise only the province is shown.
                if (data.getPlace() != null) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(data.getPlace().getProvince());
                } else {
                    locationView.setVisibility(View.GONE);
                }
                // is_follow 1 hides the follow button; the exit button is shown either way.
                if (data.getIs_follow() == 1) {
                    exitButton.setVisibility(View.VISIBLE);
                    attentionButton.setVisibility(View.GONE);
                }else {
                    exitButton.setVisibility(View.VISIBLE);
                    attentionButton.setVisibility(View.VISIBLE);
                }
                // The background loads the avatar URL with the server's blur suffix appended.
                ImageLoader.loadImage(requireActivity(),data.getAvatar()+ ServerConfig.blurLightSuffix,bgImage);
            }
        });
    }

    /**
     * Sends the ended room's id and the live type, both as strings.
     */
    private void requestLiveRoomList(int roomId) {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.roomV1RecommendsPath)
                .params("access_token", token)
                .params("rid", roomId+"")
                .params("type", liveType+"");
        // Errors are ignored here, so a failed request leaves the recommendation section as laid
        // out.
        request.execute(new ResponseCallback<LiveRoomListBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(LiveRoomListBean data) {
                handleRoomList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            public void handleRoomList(LiveRoomListBean data) {
                if (AudienceEndFragment.this.isActivityUnavailable()) {
                    return;
                }
                // An empty list leaves the section untouched; a non-empty one reveals the list,
                // its title and divider line before filling the adapter.
                if (data.getList().size() > 0) {
                    recommendList.setVisibility(View.VISIBLE);
                    wonderfulRecommendView.setVisibility(View.VISIBLE);
                    recommendLineView.setVisibility(View.VISIBLE);
                    // Same liveType test as initData, so the adapter used here is the one that was
                    // created.
                    if(liveType == 5){
                        mRecVoiceLiveAdapter.setNewInstance(data.getList());
                    }else {
                        personalAdapter.setNewInstance(data.getList());
                    }
                }
            }
        });
    }

    private void requestAttention() {
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .params("access_token", token)
                .params("user_id", anchorId)
                .params("status", "1");
        // On success the follow button is hidden and UserSession refreshes its user, so the page
        // does not offer a second follow.
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleAttentionResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleAttentionResult(CommonBean data) {
                if (AudienceEndFragment.this.isActivityUnavailable()) {
                    return;
                }
                ToastUtils.show(getText(R.string.attention_success).toString());
                attentionButton.setVisibility(View.GONE);
                UserSession.getInstance().refreshUser(false);
            }
        });
    }

    private void enterLiveRoom(LiveRoomListBean.ListBean room) {
        // A loading indicator shows until the repository answers; the observer is bound to this
        // fragment's lifecycle, so it is dropped when the fragment is destroyed.
        showLoading(false);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveEnterRepository.getInstance().enterLive(accessToken, room.getId() + "")
                .observe(this, new Observer<CommRespData<IsEnterLiveBean>>() {
                    @Override
                    public void onChanged(CommRespData<IsEnterLiveBean> data) {
                        handleEnterResult(data);
                    }

                    public void handleEnterResult(CommRespData<IsEnterLiveBean> data) {
                        // The loader is dismissed on failure too; only a successful answer opens
                        // the room, using the type from the response, and finishes this activity.
                        dismissLoading();
                        if (data.success) {
                            ActivityNavigator.startLiveRoom(requireActivity(), data, data.mData.getInfo().getType(), false,0,false);
                            requireActivity().finish();
                        }
                    }
                });
    }

    // 是否打开了存储权限
    private boolean hasStorageGranted = false;
    // 是否打开了读取手机信息权限
    private boolean hasPhoneGranted = false;

    /**
     * 请求存储、读取手机信息权限，全部授权后进入直播间
     *
     * @param storagePermissionName 存储权限
     * @param phonePermissionName   读取手机信息权限
     * @param room                  要进入的房间信息
     */
    private void requestPermissionsThenEnter(String storagePermissionName, String phonePermissionName, LiveRoomListBean.ListBean room) {
        // Resets the count for this request; requestEach delivers one Permission result per name,
        // two here.
        permissionNum = 0;
        // 创建一个临时列表用于保存用户拒绝的权限名称
        List<String> deniedPermissionNames = new ArrayList<>();
        // 请求权限
        new RxPermissions(this)
                .requestEach(storagePermissionName, phonePermissionName)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) throws Exception {
                        // Reaching 2 marks the last of the two results.
                        permissionNum++;
                        if (permission.granted) {
                            // Both flags are fields and are reset only once both are true, so a
                            // flag set during a call where the other permission was denied stays
                            // set for the next tap.
                            if (permission.name.equals(storagePermissionName)) {
                                hasStorageGranted = true;
                            } else if (permission.name.equals(phonePermissionName)) {
                                hasPhoneGranted = true;
                            }
                            if (hasStorageGranted && hasPhoneGranted) {
                                hasStorageGranted = false;
                                hasPhoneGranted = false;
                                // 已授权
                                enterLiveRoom(room);
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // A denied permission is recorded by its display name whether or not a
                            // rationale would still be shown, so both branches add the same entry.
                            deniedPermissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        } else {
                            deniedPermissionNames.add(PermissionSettingsUtils.getPermissionName(permission.name));
                        }
                        // After the second result the tips dialog gets a copy of the denied names
                        // collected in this call.
                        if(permissionNum == 2){
                            //弹框
                            PermissionSettingsUtils.showPermissionTips(requireActivity(), new java.util.ArrayList<>(deniedPermissionNames));
                        }
                    }
                });

    }
}
