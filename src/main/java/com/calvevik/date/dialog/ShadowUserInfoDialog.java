/*
 * Shows actions for a user on a shadow seat in a room. initView shows the hang-up and audio
 * controls only for the owner; when they are hidden it moves the label to a 30dp top margin.
 * initData labels the audio control by seat mode and fetches the user's details. When the details
 * arrive, a noble frame may be set on the avatar. If the viewer is not that user and the
 * isCur_is_manager flag is true, both controls are shown with a 10dp margin. Taps go to
 * ShadowOptionListener and always close the dialog.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.HttpRequest;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.utils.NobleIcons;

/**
 * 分身麦上用户信息
 */
public class ShadowUserInfoDialog extends Dialog {
    private TextView audioStateView;
    private TextView hangUpView;
    private Context context;
    private boolean isOwnerView;
    private boolean isSelfView;
    private String userId;
    private ShadowOptionListener optionListener;
    private String shadowName;
    private ImageView avatarView;
    private int roomId;
    private TextView shadowTextView;
    private int seatMode;
    private int seatIndex;

    public ShadowUserInfoDialog(@NonNull Context context, String userId, int mRoomId, boolean isOwnerView, boolean isSelfView, String shadowName, int seatMode, int index) {
        super(context, R.style.dialog);
        this.setContentView(R.layout.dialog_shadow_user_info);
        this.context = context;
        this.seatMode = seatMode;
        this.seatIndex = index;
        this.userId = userId;
        this.roomId = mRoomId;
        this.isOwnerView = isOwnerView;
        this.isSelfView = isSelfView;
        this.shadowName = shadowName;

        // Every field must be assigned before this call: initView reads isOwnerView, and initData
        // reads seatMode, userId and roomId.
        initView();

        initData();

        clickEvent();
    }

    private void initView(){
        audioStateView = findViewById(R.id.tv_shadow_user_info_audio_state);
        hangUpView = findViewById(R.id.tv_shadow_user_info_hang_up);
        avatarView = findViewById(R.id.iv_shadow_avatar);
        shadowTextView = findViewById(R.id.tv_shadow);
        //用户只有 owner 显示挂断按钮
        hangUpView.setVisibility(isOwnerView?View.VISIBLE:View.GONE);
        //用户只有 owner 显示禁音麦
        audioStateView.setVisibility(isOwnerView?View.VISIBLE:View.GONE);
        // Tests the visibility just set, so the margin change happens exactly when isOwnerView is
        // false.
        if (audioStateView.getVisibility() == View.GONE){
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) shadowTextView.getLayoutParams();
            params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_30);
            shadowTextView.setLayoutParams(params);
        }
    }
    private void initData() {
        // Mode 1 shows the close-audio text, not selected. Every other mode, including 3, shows
        // the open-audio text, selected.
        if (seatMode == 1){
            audioStateView.setSelected(false);
            audioStateView.setText(getContext().getString(R.string.close_audio_seat));
        }else {
            audioStateView.setSelected(true);
            audioStateView.setText(getContext().getString(R.string.open_audio_seat));
        }
        //查询用户数据
        getUserDetail();
    }

    private void getUserDetail(){
        String oauth_token = PreferenceStore.getString2("access_token");
        HttpRequest request = HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.userInfo)
                .params("access_token",oauth_token)
                .params("user_id",userId)
                .params("rid",roomId+"");
        request.requestResult(new HttpCallback2<UserDetailBean>() {

            @Override
            public void onSuccess(UserDetailBean data) {
                int isNobleUser = data.getNoble_id();
                // The variable holds the noble id. A value of 0 or below leaves the avatar as it
                // is; a positive one picks its frame through NobleIcons.
                if (isNobleUser > 0){
                    avatarView.setImageResource(NobleIcons.getNobleFrameIcon(isNobleUser));
                }
                //在上分身时，如果用户本身不是自己。
                if (!isSelfView){
                    //如果是管理员，则显示挂断和禁音按钮
                    if (data.isCur_is_manager()) {
                        hangUpView.setVisibility(View.VISIBLE);
                        audioStateView.setVisibility(View.VISIBLE);
                        // Sets a 10dp top margin, replacing the 30dp that initView set when the
                        // controls were hidden.
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) shadowTextView.getLayoutParams();
                        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
                        shadowTextView.setLayoutParams(params);
                    }
                }

            }

            // On failure the dialog keeps the layout that initView set up.
            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void clickEvent(){
        audioStateView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // isBan is true only for mode 1, and seatMode==3 is passed as the separate
                // isOpenShadow flag. For example, mode 3 gives isBan false and isOpenShadow true.
                boolean isBan = seatMode == 1?true: false;
                if (null != optionListener) {
                    optionListener.onAudioSeatClick(userId,isBan,shadowName,isSelfView,isOwnerView,seatMode==3,seatIndex);
                }
                // Closes whether or not a listener was set.
                dismiss();
            }
        });
        hangUpView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                if (null != optionListener) {
                    optionListener.onHangUp(userId,isSelfView,shadowName,seatIndex);
                }
                dismiss();
            }
        });
    }

    /**
     * Both tap handlers read this when they run, so it must be set before the user taps.
     */
    public void setOptionListener(ShadowOptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface ShadowOptionListener{
        void onAudioSeatClick(String userId,boolean isBan,String shadowName,boolean isSelf,boolean isOwner,boolean isOpenShadow,int index);
        void onHangUp(String userId,boolean isSelf,String shadowName,int index);
    }
}
