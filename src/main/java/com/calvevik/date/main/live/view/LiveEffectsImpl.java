/*
 * Routes live-room events to on-screen effects. Member entries are queued into an
 * AdmissionFloatingView built over the admission and car containers. Level-up, notice and gift
 * messages are each turned into a GiftListFloatingBean with type 2, 3 or 4. Each of these three
 * calls onGiftMsgConsumed on the LiveFloatingManager singleton before adding the bean. The
 * admission container can be shifted vertically, and onDestroy releases the admission view.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.date.R;
import com.calvevik.date.main.bean.GiftListFloatingBean;
import com.calvevik.date.main.live.floatingview.AdmissionFloatingView;
import com.calvevik.date.main.live.floatingview.LiveFloatingManager;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.vellarex.live.agora.rtm.model.PeerMessageData;

/**
 * 特效管理器
 */
public class LiveEffectsImpl extends BaseLifecycleImpl {
    private FragmentActivity activity;
    private View rootView;
    private int roomType;
    private FrameLayout admissionContainer;
    private FrameLayout floatingContainer;
    private FrameLayout nobleCarContainer;
    private AdmissionFloatingView admissionFloating;

    public LiveEffectsImpl(Context context, View rootView, int roomType) {
        // The context must be a FragmentActivity, or this cast throws.
        this.activity = (FragmentActivity) context;
        this.rootView = rootView;
        this.roomType = roomType;
        this.bindViews();
        this.setupHooks();
        this.setupExtras();
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    private void bindViews() {
        this.admissionContainer = this.rootView.findViewById(R.id.fl_live_admission);
        this.floatingContainer = this.rootView.findViewById(R.id.fl_live_floating);
        this.nobleCarContainer = this.rootView.findViewById(R.id.live_noble_car_container_fl);
        // Built after both containers are bound, because it takes them as its drawing targets.
        this.admissionFloating = new AdmissionFloatingView(this.activity, this.admissionContainer, this.nobleCarContainer);
    }

    private void setupHooks() {
    }

    private void setupExtras() {
    }

    /**
     * 调整入场动画容器位置
     */
    public void shiftAdmissionView(boolean shifted, int offset) {
        if (this.admissionContainer != null) {
            // The position is set rather than added to, so repeated calls do not pile up. Example:
            // shifted true with offset 120 moves it up 120 px, and false puts it back at 0.
            this.admissionContainer.setTranslationY(shifted ? -offset : 0);
        }
    }

    /**
     * 显示用户进场通知
     */
    public void showMemberEnter(ChatRoomMemberInAttachment member) {
        // The view receives the member through enqueueMember, so entries are queued rather than
        // drawn straight away.
        this.admissionFloating.enqueueMember(member);
    }

    /**
     * 显示用户升级通知
     */
    public void showLevelUp(PeerMessageData.PeerMessage.LevelDetailBean levelDetail) {
        GiftListFloatingBean floatingBean = new GiftListFloatingBean();
        floatingBean.avatar = levelDetail.getAvatar();

        int shadowType = levelDetail.getIsShadow();
        // An is_shadow value of 1 uses a template filled with the level only, which keeps the real
        // name out of the text; any other value fills in name and level.
        if (shadowType == 1) {
            String template = this.activity.getString(R.string.mysterious_person_tran_upgrade);
            floatingBean.msgText = String.format(template, levelDetail.getUserLevel());
        } else {
            String template = this.activity.getString(R.string.user_upgrade);
            floatingBean.msgText = String.format(template, levelDetail.getName(), levelDetail.getUserLevel());
        }

        floatingBean.userId = levelDetail.getUserId();
        floatingBean.isTriggered = false;
        floatingBean.nickname = levelDetail.getName();
        // The numeric room id becomes a string by concatenation.
        floatingBean.rid = levelDetail.getRid() + "";
        floatingBean.coin = "";
        floatingBean.nobleId = levelDetail.getNobleLevel();
        floatingBean.type = 2;

        LiveFloatingManager.getInstance().onGiftMsgConsumed();
        LiveFloatingManager.getInstance().addGiftListMsg(floatingBean);
    }

    /**
     * 显示聊天室通知消息
     */
    public void showNoticeMessage(JSONObject messageData) {
        // The message must carry a userinfo object, since every field read here goes through it.
        JSONObject userInfo = messageData.getJSONObject("userinfo");
        GiftListFloatingBean floatingBean = new GiftListFloatingBean();
        floatingBean.avatar = userInfo.getString("avatar");
        floatingBean.msgText = messageData.getString("text_msg");
        floatingBean.userId = userInfo.getString("user_id");
        floatingBean.isTriggered = false;
        floatingBean.nickname = userInfo.getString("name");
        // Notices have no room or coin, so both are empty strings.
        floatingBean.rid = "";
        floatingBean.coin = "";
        floatingBean.nobleId = userInfo.getInteger("noble_id");
        floatingBean.type = 3;

        LiveFloatingManager.getInstance().onGiftMsgConsumed();
        LiveFloatingManager.getInstance().addGiftListMsg(floatingBean);
    }

    /**
     * 显示礼物消息通知
     */
    public void showGiftMessage(JSONObject messageData, boolean isCurrentRoom) {
        JSONObject userInfo = messageData.getJSONObject("userinfo");
        GiftListFloatingBean floatingBean = new GiftListFloatingBean();

        // The comparison with 1 unboxes this Integer, so userinfo needs an is_shadow value.
        Integer shadowType = userInfo.getInteger("is_shadow");
        floatingBean.isShadow = shadowType == 1;

        floatingBean.avatar = userInfo.getString("avatar");
        floatingBean.nickname = shadowType == 1 ? this.activity.getString(R.string.mysterious_person)
                : userInfo.getString("name");

        String messageText = messageData.getString("text_msg");
        if (shadowType == 1) {
            String userName = userInfo.getString("name");
            String mysteriousText = this.activity.getString(R.string.mysterious_person);
            // String.replace swaps every occurrence of the real name. Example: text "Ann sent
            // Rose" with name "Ann" becomes the mysterious-person label followed by " sent Rose".
            floatingBean.msgText = messageText.replace(userName, mysteriousText);
        } else {
            floatingBean.msgText = messageText;
        }

        floatingBean.userId = userInfo.getString("user_id");
        floatingBean.isTriggered = false;

        JSONObject roomInfo = messageData.getJSONObject("room");
        // Room info is optional; without it rid keeps the bean's default.
        if (roomInfo != null) {
            floatingBean.rid = roomInfo.getString("id");
        }

        floatingBean.coin = "";
        // A gift object with a name is required here, since getString is called on it directly.
        floatingBean.giftName = messageData.getJSONObject("gift").getString("name");
        floatingBean.giftNum = messageData.getInteger("num");
        floatingBean.anchorName = messageData.getString("anchorName");
        floatingBean.nobleId = userInfo.getInteger("noble_id");
        floatingBean.type = 4;
        floatingBean.isOwner = isCurrentRoom;

        LiveFloatingManager.getInstance().onGiftMsgConsumed();
        LiveFloatingManager.getInstance().addGiftListMsg(floatingBean);
    }

    @Override
    public void onDestroy() {
        // Frees the admission view, which is created in bindViews and so is always present here.
        this.admissionFloating.release();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }
}
