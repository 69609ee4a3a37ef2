/*
 * Shows the users passed in for a room and lets the manager remove one or toggle their mute state.
 * The list comes through the arguments, is copied into audienceList and shown, or replaced by an
 * empty-state layout when empty. A mute tap only flips the row's flag and posts a type 9 event,
 * with row 0 sent as the anchor and any other row identified by user id. Removal asks the server
 * first and, on success, posts a type 8 event and drops the row.
 */
package com.calvevik.date.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseFragment;
import com.calvevik.date.chatroom.bean.AudienceApplyBean;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.AudienceManageAdapter;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudienceManageFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private FrameLayout noMemberLayout;
    private AudienceManageAdapter adapter;

    /**
     * Read from the arguments in onCreate.
     */
    private List<UserDetailBean> initialAudiences;
    /**
     * The list handed to the adapter in initData; later changes go through the adapter.
     */
    private List<UserDetailBean> audienceList = new ArrayList<>();
    private int roomId;

    /**
     * The values are kept in the arguments, so a page the framework re-creates with its dialog
     * (through the no-argument constructor below) still has them.
     */
    public AudienceManageFragment(List<UserDetailBean> initialAudiences, int roomId) {
        Bundle args = new Bundle();
        // Copied into an ArrayList because the bundle stores a parcelable ArrayList, which
        // requires UserDetailBean to be parcelable.
        args.putParcelableArrayList("initialAudiences", new ArrayList<>(initialAudiences));
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    public AudienceManageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialAudiences = getArguments().getParcelableArrayList("initialAudiences");
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_audience_manage);
        noMemberLayout = view.findViewById(R.id.fl_no_member);
    }

    @Override
    protected void initData() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AudienceManageAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The argument list is copied, so the adapter works on this fragment's own list.
        audienceList.addAll(initialAudiences);
        if (audienceList.size() > 0) {
            adapter.setNewInstance(audienceList);
        } else {
            recyclerView.setVisibility(View.GONE);
            noMemberLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void initListener() {

        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The row object is taken from the adapter at click time and changed in place
                // below.
                UserDetailBean audience = (UserDetailBean) adapter.getData().get(position);
                if (view.getId() == R.id.iv_audience_manage_hang_up) {
                    // A second tap in quick succession is dropped so the removal request is not
                    // sent twice.
                    if (AppUtils.isFastDoubleClick()) {
                        return;
                    }
                    AudienceManageFragment.this.hangUpAudience( audience.getId(),position);
                } else if (view.getId() == R.id.iv_audience_manage_mute) {
                    if (position == 0) {//如果是主播或者主持人
                        // Row 0 is sent with the anchor flag and no user id.
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(9);
                        messageEvent.setAnchor(true);
                        if (audience.isMute()) {
                            // booleanResult holds the state before the toggle: a muted user posts
                            // true and becomes unmuted, an unmuted one posts false and becomes
                            // muted.
                            messageEvent.setBooleanResult(true);
                            audience.setMute(!audience.isMute());
                        } else {
                            messageEvent.setBooleanResult(false);
                            audience.setMute(!audience.isMute());
                        }
                        EventBus.getDefault().post(messageEvent);
                        // Refreshes the row so it shows the new mute state; no server request is
                        // made for muting.
                        AudienceManageFragment.this.adapter.setData(position, audience);
                    } else
                        {
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(9);
                        messageEvent.setAnchor(false);
                        // Other rows are sent without the anchor flag and identified by user id.
                        messageEvent.setUserId(audience.getId());
                        if (audience.isMute()) {
                            messageEvent.setBooleanResult(true);
                            audience.setMute(!audience.isMute());
                        } else
                            {
                            messageEvent.setBooleanResult(false);
                            audience.setMute(!audience.isMute());
                        }
                        EventBus.getDefault().post(messageEvent);
                        AudienceManageFragment.this.adapter.setData(position, audience);
                    }
                }
            }
        });
    }

    /**
     * 下麦
     * @param needFind 要下麦的用户id
     */
    private void hangUpAudience(String needFind, int position) {
        String accessToken = PreferenceStore.getString2("access_token");

        // The request carries the room id and the target user's id.
        LiveDataRequest applyRequest = (LiveDataRequest) HttpClient.request(
                ApiUrls.apiBaseUrl + ApiUrls.roomV1DownWheatPath
        ).addParam("access_token", accessToken)
                .addParam("rid",roomId + "")
                .addParam("uid", needFind)
        ;

        applyRequest.requestResult(
                new ResponseCallback<AudienceApplyBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(AudienceApplyBean result) {
                        handleResult((AudienceApplyBean) result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        // On failure only the base handling runs; the row stays and no event is
                        // posted.
                        super.onError(error);
                    }

                    public void handleResult(AudienceApplyBean result) {
                        // The event is posted only after the server accepts, and the row at the
                        // position captured at click time is then removed.
                        MsgEvent messageEvent = new MsgEvent();
                        messageEvent.setType(8);//下麦
                        messageEvent.setUserId(needFind);
                        EventBus.getDefault().post(messageEvent);
                        AudienceManageFragment.this.adapter.removeAt(position);
                    }
                }
        );

    }


    @Override
    public void onClick(View v) {
        // Only reports the click to the analytics helper; no other click work happens here.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audience_manage;
    }
}
