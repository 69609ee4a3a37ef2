/*
 * Shows live-room broadcast messages one at a time in a view added on top of a parent container:
 * normal gifts, level-ups, live notices, and server-wide gift or red packet messages, each with
 * its own slide or fade animation. Messages come from LiveFloatingManager's LiveData. A message is
 * shown at once if nothing is animating and the host is resumed; otherwise it is appended to a
 * local queue. showGift copies the message into shared fields (roomId, userId, giftType, nickname)
 * that click handling reads later, picks the layout for the type and starts an animation chain.
 * Each chain ends by clearing the animating flag, showing the next queued message or asking the
 * manager for another, and pause and resume gate that handoff.
 */
package com.calvevik.date.main.live.floatingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.GiftListFloatingBean;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.AlwaysMarqueeTextView;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.FillContentTextView;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;

/**
 * Live room floating view for gift messages:
 * normal gift / level / noble / global notice animations.
 */
public class GiftListFloatingView {
    /**
     * Cast from the context in initView, so the context given to any constructor must be a
     * FragmentActivity. It supplies resources, Glide requests, the loading dialog's fragment
     * manager and the lifecycle for the enter-room request.
     */
    private FragmentActivity activity;
    /**
     * Inner frame taken from the inflated layout and added to the caller's parent; every animation
     * moves this view.
     */
    private View rootView;                // Root container for floating view

    private RelativeLayout msgRootLayout; // Normal gift message layout
    /**
     * Scrolled horizontally by animateContentMarquee when a normal gift's text is wider than the
     * screen.
     */
    private RelativeLayout contentLayout;//move layout
    private FrameLayout avatarFrame;       // Avatar + frame container
    private CircleImageView avatarView;    // User avatar
    private FillContentTextView hintText;  // Hint or notice text
    private ImageView overlayImage;        // Overlay decoration image
    private int screenWidth;               // Device screen width
    private boolean animating;             // Animation in progress flag
    /**
     * Recorded by setContentTranslationX; restoreLayout puts contentLayout back here after a
     * normal gift or a cancel.
     */
    private float contentTranslationX;             // Initial translation of the content layout
    /**
     * Recorded by setRootTranslationX; restoreLayout puts rootView back here. initView sets it to
     * a full screen width.
     */
    private float rootTranslationX;             // Initial translation of the root view
    /**
     * Set to sw_dp_13 by every showGift call and to sw_dp_4 for types 4 and 5. It is the resting
     * translation for notice, upgrade and global messages, it is added to the exit distance, and
     * it is subtracted from the screen width in the marquee.
     */
    private float horizontalOffset;        // Margin offset used in animations
    /**
     * Measured by animateRootOut just before the slide-out; stays 0 until a normal gift has
     * reached that point.
     */
    private int savedRootWidth;            // Cached root width restored after slide-out

    private ConstraintLayout noticeLayout; // Live notice layout container
    private CircleImageView liveNoticeAvatar;
    private TextView liveNoticeName;
    private TextView liveNoticeContent;
    private ImageView liveNoticeNoble;

    private FragmentManager fragmentManager;
    private TextView userUpgradeTv;        // Level upgrade notice

    private ConstraintLayout globalGiftLayout;
    private RelativeLayout globalGiftBg;
    private CircleImageView globalAvatar;             // Global Notice Avatar
    private AlwaysMarqueeTextView globalHintTv;       // Global Notice Content
    private LinearLayout goLiveLayout;                // Jump to live
    private TextView globalBtnTv;


    /**
     * Holds messages that arrived while another was animating or while paused; read from the front
     * by pollNextGift.
     */
    private LinkedList<GiftListFloatingBean> giftQueue; // All Gift message queue
    private String currentRoomId;
    private FloatingListener listener;
    private ValueAnimator animator;
    /**
     * Starts false, so every message is queued until resume() is called.
     */
    private boolean resumed;               // Whether activity is in resumed state

    /**
     * Type of the message on screen, written by showGift and read by handleClick and the go-live
     * button.
     */
    private int giftType;
    private String giftName = "";
    private String userId;
    private String nickname;
    private boolean isOwner;
    private boolean isAnchor;
    private boolean invitationEnabled;
    private String roomId;
    /**
     * True while an enter-room request is pending. handleClick ignores clicks meanwhile, and both
     * outcomes of the request clear it.
     */
    private boolean enterRequesting;
    protected LoadingDialogFragment loadingDialog;

    /**
     * 是否忽略 type 为 1 的消息
     */
    private boolean skipGlobalMessages;

    /**
     * When false, messages of type 2 and 3 are dropped on arrival. When true, anchors get the
     * invite dialog on click, and a tap on the message body posts an event instead of opening the
     * room.
     */
    public void setInvitationEnabled(boolean invitationEnabled) {
        this.invitationEnabled = invitationEnabled;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    /**
     * Room the user is already in; messages for this room ignore clicks and hide the go-live
     * button.
     */
    public void setCurrentRoomId(String currentRoomId) {
        this.currentRoomId = currentRoomId;
    }

    /**
     * Dialogs use the fragment's child fragment manager, and the fragment's lifecycle bounds the
     * gift observer.
     */
    public GiftListFloatingView(Fragment fragment, ViewGroup parent) {
        this.fragmentManager = fragment.getChildFragmentManager();
        initView(fragment.requireContext(), fragment, parent, false);
    }

    /**
     * Same as the two-argument fragment constructor, but passing true drops every type 1 message.
     */
    public GiftListFloatingView(Fragment fragment, ViewGroup parent, boolean skipGlobalMessages) {
        this.fragmentManager = fragment.getChildFragmentManager();
        initView(fragment.requireContext(), fragment, parent, skipGlobalMessages);
    }

    /**
     * Dialogs use the activity's support fragment manager, and the activity's lifecycle bounds the
     * gift observer.
     */
    public GiftListFloatingView(FragmentActivity activity, ViewGroup parent) {
        this.fragmentManager = activity.getSupportFragmentManager();
        initView(activity, activity, parent, false);
    }


    /**
     * Must run before anything else, since it creates the queue, binds the views and subscribes to
     * the manager; the first message is requested last.
     */
    private void initView(Context context, LifecycleOwner lifecycleOwner, ViewGroup parent, boolean skipGlobalMessages) {
        giftQueue = new LinkedList<>();
        activity = (FragmentActivity) context;
        this.skipGlobalMessages = skipGlobalMessages;
        // The layout is inflated without attaching it, and the inner root frame is then attached
        // to the caller's parent so it draws over the parent's content.
        rootView = LayoutInflater.from(context).inflate(R.layout.gifts_list_floating_screen_layout, parent, false).findViewById(R.id.gift_list_floating_root_fl);
        parent.removeView(rootView);
        parent.addView(rootView);
        bindViews(rootView);
        // Tapping the text or the avatar of a normal gift passes click type 0 to handleClick.
        hintText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                handleClick(0);
            }
        });
        avatarFrame.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                handleClick(0);
            }
        });

        // The go-live button passes click type 3 for red packet messages (type 5) and 1 for all
        // others; enterLiveRoom forwards this value to the live room screen.
        goLiveLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (giftType == 5) {
                    handleClick(3);
                } else {
                    handleClick(1);
                }
            }
        });

        // Store screen width for animations
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Base offset read once here; showGift reads it again for every message because types 4
        // and 5 overwrite it.
        horizontalOffset = context.getResources().getDimension(R.dimen.sw_dp_13);
        // Starts the root one full screen width to the right, off screen. The content inside
        // starts half a screen in, and the marquee later brings it back toward 0.
        setRootTranslationX(screenWidth);
        setContentTranslationX(screenWidth / 2f);

        // Observed with the given lifecycle owner, so LiveData stops delivering while the owner is
        // not started and drops the observer when it is destroyed.
        LiveFloatingManager.getInstance().getGiftListLiveData().observe(lifecycleOwner, new Observer<GiftListFloatingBean>() {
            @Override
            public void onChanged(GiftListFloatingBean giftListFloatingBean) {
                handleGift(giftListFloatingBean);
            }

            public void handleGift(GiftListFloatingBean bean) {
                Logger.d("nextGiftListMsg onChanged bean===>" + bean + ": isResume=" + resumed);
                if (bean != null) {

                    // Type 1 messages are dropped only when skipGlobalMessages was passed as true.
                    if (GiftListFloatingView.this.skipGlobalMessages && bean.type == 1) {
                        return;
                    }
                    // Types 2 and 3 (level-up and live notice) pass only when invitations are
                    // enabled. For example, type 2 with invitations off returns here.
                    if (!invitationEnabled && (bean.type > 1 && bean.type < 4)) {
                        return;
                    }

                    // Beans already shown are ignored. This covers LiveData delivering its latest
                    // value again when the observer becomes active.
                    if (!bean.isTriggered) {
                        // Shows the message at once only if the view is idle and resumed;
                        // otherwise the bean waits in giftQueue until an animation ends or
                        // resume() runs.
                        if (!animating && resumed) {
                            showGift(bean);
                        } else {
                            giftQueue.add(bean);
                        }
                    }


                }
            }
        });
        // Asks the manager for the first message now that the observer is registered.
        LiveFloatingManager.getInstance().nextGiftListMsg();
    }


    /**
     * Acts on the message currently on screen. Types 2 and 3 never navigate, and clicks are
     * ignored while a request is pending. For any type other than 4, it continues only when
     * UserSession reports isAccountChanged(userId) as true.
     */
    private void handleClick(int messageClickType) {
        if (giftType > 1 && giftType < 4) {
            return;
        } else if (enterRequesting) {
            return;
        } else if (giftType != 4 && !UserSession.getInstance().isAccountChanged(userId)) {
            return;
        }

        // Needs a room id different from the current room. For example, roomId "123" with
        // currentRoomId "123" does nothing.
        if (!TextUtils.isEmpty(roomId) && !roomId.equals(currentRoomId)) {
            // Anchors with invitations enabled confirm in a dialog first; everyone else enters
            // directly.
            if (invitationEnabled && isAnchor) {
                showInviteDialog();
            } else {
                enterLiveRoom(messageClickType);
            }
        }
    }

    /**
     * The message fields are copied into locals because a later showGift may overwrite them before
     * the response arrives.
     */
    private void enterLiveRoom(int messageClickType) {
        enterRequesting = true;
        String finalUserId = userId;
        String roomIdValue = roomId;
        String finalNickname = nickname;
        // The loading dialog is not cancellable; handleEnterResult dismisses it whichever way the
        // request ends.
        showLoading(false);
        String accessToken = PreferenceStore.getString("access_token");
        // The repository's LiveData is observed with the activity as owner, so the result is
        // delivered only while the activity is started.
        LiveEnterRepository.getInstance().enterLive(accessToken, roomIdValue + "").observe(activity, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> liveBeanCommData) {
                handleEnterResult(liveBeanCommData);
            }

            public void handleEnterResult(CommRespData<IsEnterLiveBean> liveBeanCommData) {
                dismissLoading();
                if (liveBeanCommData.success) {
                    enterRequesting = false;
                    // With invitations enabled and click type 0, it posts event 47 with the live
                    // response and anchor account instead of navigating. The invite dialog always
                    // passes 0, so that path always posts 47. Otherwise it posts event 80 with the
                    // current chat room id, then opens the live room with the click type, gift
                    // name and nickname.
                    if (invitationEnabled && messageClickType == 0) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(47);
                        msgEvent.liveType = liveBeanCommData.mData.getInfo().getType();
                        msgEvent.setLiveData(liveBeanCommData);
                        msgEvent.setAnchorAccount(finalUserId);
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(80);
                        msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId());
                        EventBus.getDefault().post(msgEvent);
                        ActivityNavigator.startLiveRoomWithGift(activity, liveBeanCommData, liveBeanCommData.mData.getInfo().getType(), false, 0, false, false, messageClickType, giftName, finalNickname);
                    }
                } else {
                    // A failed request only clears the pending flag so the next click can try
                    // again.
                    enterRequesting = false;
                }
            }

        });
    }

    /**
     * Only reached when isAnchor is true, so the anchor hint string is shown. Confirming enters
     * with click type 0; cancelling just closes the dialog.
     */
    private void showInviteDialog() {
        TipsDialogFragment dialog = TipsDialogFragment.newInstance(true, true, false);
        dialog.setContent(isAnchor ?
                activity.getString(R.string.live_invitation_anchor_hint) : activity.getString(R.string.live_invitation_guest_hint));
        dialog.setCancelListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                enterLiveRoom(0);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show(fragmentManager, "");
    }


    /**
     * Shows a message by its type:
     * 2. Level up message
     * 3. Live notice
     * 4. Global gift message
     * 5. Red packet message
     * Other types: normal gift
     */
    private void showGift(GiftListFloatingBean bean) {
        // Marks the bean so it is skipped if it comes back through the LiveData or the queue.
        bean.isTriggered = true;
        // Loads the normal-gift avatar for every type, even when another layout is the one made
        // visible.
        loadAvatar(bean.avatar);
        String nickname = bean.nickname;
        String msgText = bean.msgText;
        String content = "";
        String text0 = "" + msgText;

        int start;

        // If msgText contains the nickname, the text is used as is and the highlight starts there.
        // Otherwise the nickname is put in front and highlighted from 0. For example, nickname
        // "Ann" with msgText "sent a Rose" gives "Annsent a Rose", highlighted over 0..3. Empty
        // msgText leaves content empty with start 0.
        if (!TextUtils.isEmpty(msgText)) {
            start = msgText.indexOf(nickname);
            if (start != -1) {
                content = text0;
            } else {
                content = nickname + text0;
                start = 0;
            }
        } else {
            start = 0;
        }

        // Copies the message into the fields that handleClick and enterLiveRoom read until the
        // next message replaces them.
        roomId = bean.rid;
        userId = bean.userId;
        giftType = bean.type;
        giftName = bean.giftName;
        isOwner = bean.isOwner;
        this.nickname = bean.nickname;
        boolean shadow = false;

        // A shadowed sender who is not the anchor is shown under the mysterious_person name. Types
        // 4 and 5 then also load a placeholder avatar instead of bean.avatar.
        if (!TextUtils.isEmpty(bean.anchor_uid)) {
            boolean isAnchor = bean.anchor_uid.equals(bean.userId) ? true : false;
            if (bean.isShadow && !isAnchor) {
                this.nickname = activity.getString(R.string.mysterious_person);
                shadow = true;
            }
        }
        // Reset for every message because types 4 and 5 leave it at sw_dp_4.
        horizontalOffset = activity.getResources().getDimension(R.dimen.sw_dp_13);
        // Any type other than 2 to 5, type 1 included, is drawn as a normal gift.
        switch (bean.type) {
            default:
                // 普通礼物
                globalGiftLayout.setVisibility(View.GONE);
                userUpgradeTv.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                msgRootLayout.setVisibility(View.VISIBLE);
                SpannableString ss = new SpannableString(content);
                // End is clamped to the content length. With empty content, start and end are both
                // 0, so the span is empty instead of out of range.
                int end = Math.min(start + nickname.length(), content.length());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF00")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The first "TOP1" in the text, if any, gets the same yellow as the nickname.
                int start1 = content.indexOf("TOP1");
                int end1 = start1 + 4;
                if (start1 != -1)
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF00")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setContent(ss);
                // Starts the normal-gift chain: slide in, marquee, slide out, then the next
                // message.
                animateSlideIn();
                break;
            case 3:
                // 直播通知
                globalGiftLayout.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.VISIBLE);
                msgRootLayout.setVisibility(View.GONE);
                userUpgradeTv.setVisibility(View.GONE);
                // Fills the notice views, then fades in and later slides out through exitNotice.
                showLiveNotice(bean);
                animateNotice();
                break;
            case 2:
                // 用户升级
                globalGiftLayout.setVisibility(View.GONE);
                userUpgradeTv.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.GONE);
                msgRootLayout.setVisibility(View.GONE);
                // The level-up text is msgText as it arrives; no nickname handling is applied.
                userUpgradeTv.setText(bean.msgText);
                animateUpgrade();
                break;
            case 4:
                // 全服广播消息礼物
                globalGiftBg.setBackgroundResource(R.drawable.live_gift_global_shape);
                horizontalOffset = activity.getResources().getDimension(R.dimen.sw_dp_4);
                userUpgradeTv.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                msgRootLayout.setVisibility(View.GONE);

                globalGiftLayout.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams globalAvatarLayoutParams = (RelativeLayout.LayoutParams) globalAvatar.getLayoutParams();
                globalAvatarLayoutParams.width = (int) activity.getResources().getDimension(R.dimen.sw_dp_16);
                globalAvatarLayoutParams.height = (int) activity.getResources().getDimension(R.dimen.sw_dp_16);
                globalAvatarLayoutParams.setMarginStart((int) activity.getResources().getDimension(R.dimen.sw_dp_6));
                globalAvatar.setLayoutParams(globalAvatarLayoutParams);
                globalAvatar.setBorderColor(activity.getResources().getColor(R.color.transparent));
                globalAvatar.setBorderWidth(0);
                Glide.with(activity).load(shadow ? activity.getDrawable(R.drawable.ic_voice_room_shadow) : bean.avatar).centerCrop().circleCrop().into((ImageView) globalAvatar);

                RelativeLayout.LayoutParams parm = (RelativeLayout.LayoutParams) globalHintTv.getLayoutParams();
                parm.setMarginStart((int) activity.getResources().getDimension(R.dimen.sw_dp_6));
                globalHintTv.setLayoutParams(parm);
                // After formatting, it underlines the first nickname.length() characters and the
                // first occurrence of the anchor name in the result.
                globalHintTv.setText(String.format(activity.getString(R.string.live_gift_global_content), this.nickname, bean.anchorName, bean.giftNum, bean.giftName));
                String text = globalHintTv.getText().toString();
                SpannableString spannable = new SpannableString(text);
                spannable.setSpan(new UnderlineSpan(), 0, this.nickname.length(), 0);
                spannable.setSpan(new UnderlineSpan(), text.indexOf(bean.anchorName), text.indexOf(bean.anchorName) + bean.anchorName.length(), 0);
                globalHintTv.setText(spannable);


                globalBtnTv.setText(activity.getString(R.string.look_live));
                globalBtnTv.setTextColor(activity.getResources().getColor(R.color.color_F68000));
                globalBtnTv.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.ic_random_right), null);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) goLiveLayout.getLayoutParams();
                layoutParams.setMarginEnd((int) activity.getResources().getDimension(R.dimen.sw_dp_6));
                goLiveLayout.setLayoutParams(layoutParams);

                // Owners, anchors, or a message for the current room hide the button and let the
                // text fill the width. Otherwise the text is narrowed to sw_dp_140 to leave room
                // for the button.
                if (isOwner || isAnchor) {
                    hideGoLiveButton();
                } else if (!TextUtils.isEmpty(roomId) && roomId.equals(currentRoomId)) {
                    hideGoLiveButton();
                } else {
                    goLiveLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) globalHintTv.getLayoutParams();
                    layoutParams1.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_140);
                    globalHintTv.setLayoutParams(layoutParams1);
                }

                animateGlobal();
                break;
            case 5:
                // 全服广播消息 红包消息
                globalGiftBg.setBackgroundResource(R.drawable.shape_red_packet_global_msg_bg);
                horizontalOffset = activity.getResources().getDimension(R.dimen.sw_dp_4);
                userUpgradeTv.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                msgRootLayout.setVisibility(View.GONE);

                globalGiftLayout.setVisibility(View.VISIBLE);

                // Red packet avatars are 24dp with a 1dp colored border and a -5dp start margin,
                // so they sit partly over the background edge.
                Glide.with(activity).load(shadow ? activity.getDrawable(R.drawable.ic_shadow_card_avatar) : bean.avatar).centerCrop().circleCrop().into((ImageView) globalAvatar);
                globalAvatar.setBorderColor(activity.getResources().getColor(R.color.color_FFC900));
                globalAvatar.setBorderWidth(AppUtils.dpToPx(activity, 1));
                globalAvatarLayoutParams = (RelativeLayout.LayoutParams) globalAvatar.getLayoutParams();
                globalAvatarLayoutParams.width = (int) activity.getResources().getDimension(R.dimen.sw_dp_24);
                globalAvatarLayoutParams.height = (int) activity.getResources().getDimension(R.dimen.sw_dp_24);
                globalAvatarLayoutParams.setMarginStart(-AppUtils.dpToPx(activity, 5));
                globalAvatar.setLayoutParams(globalAvatarLayoutParams);

                parm = (RelativeLayout.LayoutParams) globalHintTv.getLayoutParams();
                parm.setMarginStart((int) activity.getResources().getDimension(R.dimen.sw_dp_3));
                globalHintTv.setLayoutParams(parm);
                // bean.coin must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException.
                globalHintTv.setText(String.format(activity.getString(R.string.red_packet_global_content), this.nickname, bean.anchorName, Integer.parseInt(bean.coin)));
                String text1 = globalHintTv.getText().toString();
                SpannableString spannable1 = new SpannableString(text1);
                spannable1.setSpan(new UnderlineSpan(), 0, this.nickname.length(), 0);
                spannable1.setSpan(new UnderlineSpan(), text1.indexOf(bean.anchorName), text1.indexOf(bean.anchorName) + bean.anchorName.length(), 0);
                globalHintTv.setText(spannable1);


                globalBtnTv.setText(activity.getString(R.string.take_red_packet));
                globalBtnTv.setTextColor(activity.getResources().getColor(R.color.color_D644FE));
                globalBtnTv.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getDrawable(R.drawable.icon_red_packet_msg_arrow), null);

                layoutParams = (RelativeLayout.LayoutParams) goLiveLayout.getLayoutParams();
                layoutParams.setMarginEnd((int) activity.getResources().getDimension(R.dimen.sw_dp_4));
                goLiveLayout.setLayoutParams(layoutParams);

                if (isOwner || isAnchor) {
                    hideGoLiveButton();
                } else if (!TextUtils.isEmpty(roomId) && roomId.equals(currentRoomId)) {
                    hideGoLiveButton();
                } else {
                    goLiveLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) globalHintTv.getLayoutParams();
                    layoutParams1.width = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_140);
                    globalHintTv.setLayoutParams(layoutParams1);
                }
                animateGlobal();
                break;
        }

    }


    /**
     * Besides hiding the button, it widens the hint text to match parent with an sw_dp_8 right
     * margin, undoing the fixed width set when the button is shown.
     */
    private void hideGoLiveButton() {
        goLiveLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) globalHintTv.getLayoutParams();
        layoutParams1.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams1.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_8);
        globalHintTv.setLayoutParams(layoutParams1);
    }

    /**
     * Looks up every sub-view once; the fields are reused by each message type.
     */
    private void bindViews(View rootFl) {
        msgRootLayout = rootFl.findViewById(R.id.gift_list_floating_root_rl);
        contentLayout = rootFl.findViewById(R.id.gift_list_floating_content_rl);
        avatarFrame = rootFl.findViewById(R.id.gift_list_floating_avatar_fl);
        avatarView = rootFl.findViewById(R.id.gift_list_floating_avatar_iv);
        hintText = rootFl.findViewById(R.id.gift_list_floating_hint_tv);
        overlayImage = rootFl.findViewById(R.id.gift_list_floating_overlay_iv);

        noticeLayout = rootFl.findViewById(R.id.contra_live_notice);
        liveNoticeAvatar = rootFl.findViewById(R.id.iv_live_notice_avatar);
        liveNoticeName = rootFl.findViewById(R.id.tv_live_notice_name);
        liveNoticeContent = rootFl.findViewById(R.id.tv_live_notice_content);
        liveNoticeNoble = rootFl.findViewById(R.id.iv_live_notice_noble);

        userUpgradeTv = rootFl.findViewById(R.id.tv_user_upgrade);

        globalGiftLayout = rootFl.findViewById(R.id.constra_gift_global);
        globalGiftBg = rootFl.findViewById(R.id.rl_gift_global);
        globalAvatar = rootFl.findViewById(R.id.iv_gift_global_user_avatar);
        globalHintTv = rootFl.findViewById(R.id.gift_global_floating_hint_tv);
        goLiveLayout = rootFl.findViewById(R.id.ll_gift_global_go_look_live);
        globalBtnTv = rootFl.findViewById(R.id.global_msg_btn_tv);
    }

    /**
     * Records the value as well as applying it, so restoreLayout can return the root here.
     */
    public void setRootTranslationX(float x) {
        rootTranslationX = x;
        rootView.setTranslationX(x);
    }

    /**
     * Records the value as well as applying it, so restoreLayout can return the content here.
     */
    public void setContentTranslationX(float x) {
        contentTranslationX = x;
        contentLayout.setTranslationX(x);
    }

    public void loadAvatar(String url) {
        // Circle-crops the image into the normal-gift avatar view.
        Glide.with(activity).load(url).circleCrop().centerCrop().into((ImageView) avatarView);
    }

    public void setContent(CharSequence text) {
        hintText.setContent(text);
    }


    /**
     * The noble badge is shown only when nobleId is positive, with its icon taken from NobleIcons;
     * otherwise it is hidden.
     */
    private void showLiveNotice(GiftListFloatingBean bean) {
        liveNoticeContent.setText(bean.msgText);
        liveNoticeName.setText(bean.nickname);
        if (bean.nobleId > 0) {
            liveNoticeNoble.setVisibility(View.VISIBLE);
            liveNoticeNoble.setImageResource(NobleIcons.getNobleSmallIcon(bean.nobleId));
        } else {
            liveNoticeNoble.setVisibility(View.GONE);
        }
        Glide.with(activity).load(bean.avatar).into(liveNoticeAvatar);
    }

    /**
     * Slides the root from its off-screen start to 0 over one second. At the start it notifies
     * onShown and begins the content marquee, whose end action carries the rest of the chain.
     * setStartDelay(0) matters because the view's animator keeps the delay set by the previous
     * exit.
     */
    public void animateSlideIn() {
        if (animating) {
            return;
        }
        animating = true;
        long duration = 1000;
        rootView.animate().translationX(0f).setStartDelay(0).setDuration(duration)
                .setInterpolator(new DecelerateInterpolator(1.5f)).withEndAction(null).withStartAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShown();
                }
                animateContentMarquee();
            }
        }).start();

    }

    /**
     * Fades the root in from transparent while moving it to horizontalOffset over 800 ms, then
     * hands off to exitNotice.
     */
    private void animateNotice() {
        if (animating) {
            return;
        }
        animating = true;
        rootView.setAlpha(0f);

        rootView.animate().setStartDelay(0).alpha(1f).setInterpolator(new DecelerateInterpolator(2.9f))
                .translationX(horizontalOffset)
                .setDuration(800).withEndAction(new Runnable() {
            @Override
            public void run() {
                exitNotice();
            }
        }).withStartAction(null).start();
    }

    /**
     * Same fade-in and move as the live notice, but hands off to exitUpgrade.
     */
    private void animateUpgrade() {
        if (animating) {
            return;
        }
        animating = true;
        rootView.setAlpha(0f);

        rootView.animate().translationX(horizontalOffset).alpha(1f)
                .setInterpolator(new DecelerateInterpolator(2.9f))
                .setDuration(800).setStartDelay(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                exitUpgrade();
            }
        }).withStartAction(null).start();
    }

    /**
     * Slides the root to horizontalOffset over one second. Unlike the normal gift, onShown fires
     * at the end of the slide, and scheduleExit follows.
     */
    private void animateGlobal() {
        if (animating) {
            return;
        }
        animating = true;
        long duration = 1000;
        rootView.animate().translationX(horizontalOffset).setStartDelay(0).setDuration(duration)
                .setInterpolator(new DecelerateInterpolator(1.5f)).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShown();
                }
                scheduleExit();
            }
        }).withStartAction(null).start();
    }

    /**
     * Holds 2.5 s, then moves left by the root width plus the offset over 2.5 s, so the right edge
     * ends at x = 0. For example, width 300 and offset 4 give a target of -304.
     */
    private void scheduleExit() {
        int contentWidth = rootView.getWidth();
        float exitDistance = contentWidth + horizontalOffset;
        rootView.animate().setDuration(2500)
                .setStartDelay(2500).setInterpolator(new AccelerateInterpolator(0.3f))
                .translationX(-exitDistance)
                .setUpdateListener(null).withStartAction(null).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        onSlideOutEnd(exitDistance);
                    }
                }).start();
    }

    /**
     * Parks the root at the positive exit distance, then shows the next queued bean if there is
     * one and the view is resumed. Otherwise it reports the message consumed and, if resumed, asks
     * the manager for another.
     */
    private void onSlideOutEnd(float startX) {
        animating = false;
        //Reset to initial position (outside right edge again)
        rootView.setTranslationX(startX);
        rootView.getTranslationX();
        GiftListFloatingBean nextBean = pollNextGift();
        if (nextBean != null && !nextBean.isTriggered && resumed) {
            showGift(nextBean);
        } else {
            LiveFloatingManager.getInstance().onGiftMsgConsumed();
            if (resumed) {
                LiveFloatingManager.getInstance().nextGiftListMsg();
            }
        }

    }

    /**
     * After a 2 s hold, accelerates the root left by its width plus the offset over one second. It
     * then hands off like onSlideOutEnd; onHidden is not called for level-ups.
     */
    private void exitUpgrade() {
        int contentWidth = rootView.getWidth();
        // Slide out to the left, then reset to the right edge
        float startX = contentWidth + horizontalOffset;
        rootView.animate().translationX(-startX)
                .setDuration(1000)
                .setInterpolator(new AccelerateInterpolator(6.8f))
                .setStartDelay(2000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        rootView.setTranslationX(startX);
                        GiftListFloatingBean nextBean = pollNextGift();
                        if (nextBean != null && !nextBean.isTriggered && resumed) {
                            showGift(nextBean);
                        } else {
                            LiveFloatingManager.getInstance().onGiftMsgConsumed();
                            if (resumed) {
                                LiveFloatingManager.getInstance().nextGiftListMsg();
                            }
                        }
                    }
                })
                .withStartAction(null).start();
    }

    /**
     * Same timing and handoff as exitUpgrade; onHidden is not called for live notices either.
     */
    private void exitNotice() {
        int contentWidth = rootView.getWidth();
        // Slide out to the left, then reset to the right edge
        float startX = contentWidth + horizontalOffset;
        rootView.animate().translationX(-startX)
                .setDuration(1000)
                .setStartDelay(2000)
                .setInterpolator(new AccelerateInterpolator(6.8f))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        rootView.setTranslationX(startX);
                        GiftListFloatingBean nextBean = pollNextGift();
                        if (nextBean != null && !nextBean.isTriggered && resumed) {
                            showGift(nextBean);
                        } else {
                            LiveFloatingManager.getInstance().onGiftMsgConsumed();
                            if (resumed) {
                                LiveFloatingManager.getInstance().nextGiftListMsg();
                            }
                        }
                    }
                })
                .withStartAction(null).start();
    }

    /**
     * Scrolls the content so its right end stops at screenWidth minus the offset. For example,
     * screen 1080, offset 39, avatar 120 and text 1200 give content 1320, which is over 1041, so
     * the target is -279. Content that fits stops at 0.
     */
    private void animateContentMarquee() {
        int avatarWidth = avatarFrame.getMeasuredWidth();
        float textWidth = hintText.getTextWidth();
        float contentWidth = textWidth + avatarWidth;
        // If text is longer than screen, scroll right to left
        float maxMove = screenWidth - horizontalOffset;
        float targetX = contentWidth > maxMove ? maxMove - contentWidth : 0f;
        contentLayout.animate().setDuration(2500)
                .setStartDelay(0)
                .setInterpolator(new AccelerateInterpolator(0.3f))
                .translationX(targetX)
                .setUpdateListener(null)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay sweep starts together with the marquee.
                        animateOverlay();
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The root slides out only after the marquee has finished.
                        animateRootOut();
                    }
                })
                .start();
    }

    /**
     * Resets the overlay to 0 each time so every message gets a full sweep of one screen width
     * over 2.7 s.
     */
    private void animateOverlay() {
        overlayImage.setTranslationX(0f);
        overlayImage.animate().translationX(screenWidth).setDuration(2700)
                .setInterpolator(new DecelerateInterpolator(0.7f)).start();
    }

    private void animateRootOut() {
        // Width is measured before the move; restoreLayout later writes it back as a fixed layout
        // width.
        savedRootWidth = rootView.getMeasuredWidth();
        // After a 2 s hold, moves the root left by its full measured width over 1.2 s.
        rootView.animate().translationX(-savedRootWidth)
                .setStartDelay(2000).setDuration(1200).setInterpolator(new AccelerateInterpolator(6.8f))
                .withStartAction(null).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Clears the flag before restoring the layout and showing the next message, so the
                // animate guards let the next message through.
                animating = false;
                restoreLayout();
                if (listener != null) {
                    listener.onHidden();
                }
                GiftListFloatingBean nextBean = pollNextGift();
                if (nextBean != null && !nextBean.isTriggered && resumed) {
                    showGift(nextBean);
                } else {
                    LiveFloatingManager.getInstance().onGiftMsgConsumed();
                    if (resumed) {
                        LiveFloatingManager.getInstance().nextGiftListMsg();
                    }
                }
            }
        }).start();
    }


    /**
     * Returns null when the queue is empty.
     */
    private GiftListFloatingBean pollNextGift() {
        return giftQueue.pollFirst();
    }

    /**
     * Returns both views to the recorded start offsets. The width is written only after
     * animateRootOut has measured a positive value.
     */
    private void restoreLayout() {
        rootView.setTranslationX(rootTranslationX);
        contentLayout.setTranslationX(contentTranslationX);
        if (savedRootWidth > 0) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.width = savedRootWidth;
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Cancel current animations
     */
    public void cancelAnimations() {
        // Does nothing when idle. ViewPropertyAnimator cancel does not run end actions, so the
        // queue does not advance after a cancel.
        if (animating) {
            animating = false;
            contentLayout.animate().cancel();
            overlayImage.animate().cancel();
            rootView.animate().cancel();
            if (animator != null) {
                animator.cancel();
            }
            restoreLayout();
        }
    }

    public void pause() {
        // While paused, new messages are queued and the end-of-animation handlers stop fetching
        // from the manager. The manager is also told setEnabled(false).
        resumed = false;
        LiveFloatingManager.getInstance().setEnabled(false);
    }

    /**
     * If a message is still animating, its end handler continues the flow. Otherwise the first
     * queued bean is shown, or the manager is asked for the next message.
     */
    public void resume() {
        resumed = true;
        LiveFloatingManager.getInstance().setEnabled(true);
        if (animating) {
            return;
        }
        GiftListFloatingBean nextBean = pollNextGift();
        if (nextBean != null && !nextBean.isTriggered) {
            showGift(nextBean);
        } else {
            LiveFloatingManager.getInstance().nextGiftListMsg();
        }
    }

    /**
     * Drops the listener and pending messages, stops any animation and reports the current message
     * consumed to the manager.
     */
    public void release() {
        listener = null;
        giftQueue.clear();
        cancelAnimations();
        LiveFloatingManager.getInstance().onGiftMsgConsumed();
    }

    /**
     * Dismisses any shown dialog first, which also nulls the field, so a new dialog is created on
     * each call. It uses the activity's support fragment manager, not the fragmentManager field.
     */
    protected void showLoading(boolean cancellable) {
        dismissLoading();
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogFragment.newInstance();
            loadingDialog.setCancelable(cancellable);
        }
        loadingDialog.show(activity.getSupportFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Safe to call when nothing is shown, since it checks for null first.
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // Floating window visibility listener
    public interface FloatingListener {
        /**
         * Called at the start of the slide-in for normal gifts and at the end of the slide-in for
         * types 4 and 5.
         */
        void onShown();

        /**
         * Called only after a normal gift has slid out and the layout has been restored.
         */
        void onHidden();
    }
}
