/*
 * Shows a text chat message in a bubble whose colours and background depend on whether the message
 * was received or sent. Text from official accounts goes through
 * MessageTextFormatter.setMessageText with the trimmed content and the remote extension; all other
 * text goes through setEmojiText using getDisplayText. After the text is set,
 * checkIsStrikeUpMessage decides whether a red-packet icon appears next to the bubble. The icon is
 * shown only for incoming one-to-one messages sent by a male user to a female current user when
 * the message carries the chat-up key.
 */
package com.calvevik.date.message.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MessageConfigKeys;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.adapter.MsgAdapter;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.message.util.DpUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Map;

/**
 * Text message holder; subclasses can change the text shown for non-official senders by overriding
 * getDisplayText.
 */
public class MsgViewHolderText extends MsgViewHolderBase {
    private ImageView mIvTextRedpackage;
    private LinearLayout mLlTextContent;
    protected TextView bodyTextView;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mLlTextContent = (LinearLayout) findViewById(R.id.ll_text_content);
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
        mIvTextRedpackage = (ImageView) findViewById(R.id.nim_message_item_text_redpackage);
    }

    @Override
    protected void bindContentView() {
        // Colours and background are reapplied on every bind because the same holder is reused for
        // both incoming and outgoing rows.
        layoutDirection();
        bodyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Official accounts are detected from the sender account; only this branch reads the
        // remote extension, and it ignores getDisplayText.
        if (LiveDataHub.isOfficialAccount(message.getFromAccount())) {
            //IM 表情
            MessageTextFormatter.setMessageText(message.getContent().trim(), message.getRemoteExtension(), bodyTextView);
        } else {
            MessageTextFormatter.setEmojiText(MainApplication.getInstance(), bodyTextView, getDisplayText(), 0);
        }

        checkIsStrikeUpMessage();
        bodyTextView.setOnLongClickListener(longClickListener);
    }

    /**
     * Both directions use 8dp padding on every side; only the text colour (black_pale or white)
     * and the configured bubble drawable differ.
     */
    private void layoutDirection() {
        if (isReceivedMessage()) {
            bodyTextView.setTextColor(AppUtils.getColorRes(context, R.color.black_pale));
            mLlTextContent.setBackgroundResource(AppCore.getConfig().receivedBubbleBackground);
            mLlTextContent.setPadding(DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F));
        } else {
            bodyTextView.setTextColor(AppUtils.getColorRes(context, R.color.white));
            mLlTextContent.setBackgroundResource(AppCore.getConfig().sentBubbleBackground);
            mLlTextContent.setPadding(DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F));
        }
    }

    /**
     * Used only in the non-official branch of bindContentView, so overriding it has no effect on
     * official-account messages.
     */
    protected String getDisplayText() {
        return message.getContent();
    }
    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    /**
     * Both bubble resources return 0 because layoutDirection puts the background on the content
     * container instead.
     */
    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     * 判断是否是男方发给女方的搭讪消息
     */
    private void checkIsStrikeUpMessage() {
        // The icon is hidden first so that every early return leaves it hidden, even when a
        // recycled row showed it before.
        mIvTextRedpackage.setVisibility(View.GONE);
        if (message.getSessionType() != SessionTypeEnum.P2P) {
            return;
        }

        if (message.getDirect() == MsgDirectionEnum.Out) {
            return;
        }
        UserInfo mine = UserSession.getInstance().getUser();
        // The peer's gender starts as UNKNOWN, then comes from the adapter when it is a
        // MsgAdapter, and falls back to the SDK's user info for the session id when still unknown.
        int talk_sex = GenderEnum.UNKNOWN.getValue();
        if (adapter instanceof MsgAdapter) {
            talk_sex = ((MsgAdapter) adapter).getTargetGender();
        }

        if (talk_sex == GenderEnum.UNKNOWN.getValue()) {
            NimUserInfo talkInfo = NIMClient.getService(UserService.class).getUserInfo(message.getSessionId());
            if (talkInfo != null) {
                talk_sex = talkInfo.getGenderEnum().getValue();
            }
        }

        // Only a male peer and a female current user get past these two checks; a null current
        // user also stops here.
        if (mine == null || talk_sex != GenderEnum.MALE.getValue()) {
            return;
        }
        if (mine.getSex() != GenderEnum.FEMALE.getValue()) {
            return;
        }
        Map<String, Object> remoteExtMap = message.getRemoteExtension();
        if (remoteExtMap == null) {
            return;
        }
        Logger.log(remoteExtMap.toString());
        // Without a local red-packet state the icon is shown; with one, the stored Boolean
        // decides, e.g. false gives GONE.
        if (remoteExtMap.containsKey(MessageConfigKeys.chatUpKey)) {
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension != null && localExtension.containsKey(MessageConfigKeys.redPacketStateKey)) {
                boolean redpackageState = (Boolean) localExtension.get(MessageConfigKeys.redPacketStateKey);
                mIvTextRedpackage.setVisibility(redpackageState ? View.VISIBLE : View.GONE);
            } else {
                mIvTextRedpackage.setVisibility(View.VISIBLE);
            }
        }
    }
}
