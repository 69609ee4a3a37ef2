/*
 * Shows a voice or video call record as a bubble. Two sibling layouts exist, one for received and
 * one for sent records, and each bind shows one and hides the other. The status text comes from
 * the attachment's flag_type and call_time, and the icon from its chat_type. Wording differs by
 * side: the sender sees the peer's state, and the receiver sees their own. bindHolder registers
 * the bubble container so that taps on it reach the adapter's child-click handling.
 */
package com.calvevik.date.message.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.account.AppCore;
import com.calvevik.common.log.Logger;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.model.VideoVoiceCallAttachment;
import com.calvevik.date.message.util.DpUtil;

public class MsgViewHolderVideoVoiceCall extends MsgViewHolderBase {
    private FrameLayout mLlItemVideoVoiceCallContent;
    private LinearLayout mLlItemVideoVoiceCall;
    private TextView mTvItemVideoVoiceCallTime;
    private ImageView mIvItemVideoVoiceCallIcon;
    private LinearLayout mLlItemVideoVoiceCallReceived;
    private ImageView mIvItemVideoVoiceCallIconReceived;
    private TextView mTvItemVideoVoiceCallTimeReceived;

    public MsgViewHolderVideoVoiceCall(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected void inflateContentView() {
        mLlItemVideoVoiceCallContent = (FrameLayout) findViewById(R.id.ll_item_video_voice_call_content);
        mLlItemVideoVoiceCall = (LinearLayout) findViewById(R.id.ll_item_video_voice_call);
        mTvItemVideoVoiceCallTime = (TextView) findViewById(R.id.tv_item_video_voice_call_time);
        mIvItemVideoVoiceCallIcon = (ImageView) findViewById(R.id.iv_item_video_voice_call_icon);
        mLlItemVideoVoiceCallReceived = (LinearLayout) findViewById(R.id.ll_item_video_voice_call_received);
        mIvItemVideoVoiceCallIconReceived = (ImageView) findViewById(R.id.iv_item_video_voice_call_icon_received);
        mTvItemVideoVoiceCallTimeReceived = (TextView) findViewById(R.id.tv_item_video_voice_call_time_received);
    }

    @Override
    protected void bindContentView() {
        // Assumes the attachment is a non-null VideoVoiceCallAttachment.
        VideoVoiceCallAttachment attachment = (VideoVoiceCallAttachment) message.getAttachment();
        layoutDirection(attachment);
    }

    private void layoutDirection(VideoVoiceCallAttachment attachment) {
        // Both layouts have their visibility set on every bind because the holder is recycled
        // between incoming and outgoing rows.
        if (isReceivedMessage()) {
            mLlItemVideoVoiceCallReceived.setVisibility(View.VISIBLE);
            mLlItemVideoVoiceCall.setVisibility(View.GONE);
            // flag_type 1 with call_time 0 gives the refused text; with any other call_time, e.g.
            // 65, the duration string is formatted from time_msg rather than call_time.
            if (attachment.getFlag_type() == 1) {
                if (attachment.getCall_time() == 0) {
                    mTvItemVideoVoiceCallTimeReceived.setText(context.getString(R.string.has_refused));
                } else {
                    mTvItemVideoVoiceCallTimeReceived
                            .setText(context.getString(R.string.call_time_message_item, attachment.getTime_msg()));
                }
            } else if (attachment.getFlag_type() == 2) {
                // flag_type 2, 3 and 4 map to busy, not answered and cancelled; any other value,
                // including 0, falls back to the duration text.
                mTvItemVideoVoiceCallTimeReceived.setText(context.getString(R.string.busy_not_answer));
            } else if (attachment.getFlag_type() == 3) {
                mTvItemVideoVoiceCallTimeReceived.setText(context.getString(R.string.not_answer));
            } else if (attachment.getFlag_type() == 4) {
                mTvItemVideoVoiceCallTimeReceived.setText(context.getString(R.string.cancelled));
            } else {
                mTvItemVideoVoiceCallTimeReceived
                        .setText(context.getString(R.string.call_time_message_item, attachment.getTime_msg()));
            }
            // Received records use black_pale text on the received bubble background with 8dp
            // padding on each side.
            mTvItemVideoVoiceCallTimeReceived.setTextColor(AppUtils.getColorRes(context, R.color.black_pale));
            mLlItemVideoVoiceCallContent.setBackgroundResource(AppCore.getConfig().receivedBubbleBackground);
            mLlItemVideoVoiceCallContent.setPadding(DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F));
            Logger.log("getChat_type==" + attachment.getChat_type());
            // chat_type 1 picks the voice icon; every other value picks the video icon.
            if (attachment.getChat_type() == 1) {
                mIvItemVideoVoiceCallIconReceived.setImageResource(R.drawable.chat_message_voice_black);
            } else {
                mIvItemVideoVoiceCallIconReceived.setImageResource(R.drawable.chat_message_video_black);
            }
        } else {
            mLlItemVideoVoiceCallReceived.setVisibility(View.GONE);
            mLlItemVideoVoiceCall.setVisibility(View.VISIBLE);
            // The sent side keeps the same flag_type mapping but uses the sender-side wording: a
            // refused private-room application, the other side busy, or the other side not
            // answering.
            if (attachment.getFlag_type() == 1) {
                if (attachment.getCall_time() == 0) {
                    mTvItemVideoVoiceCallTime.setText(context.getString(R.string.your_private_room_application_has_been_refused));
                } else {
                    mTvItemVideoVoiceCallTime.setText(context.getString(R.string.call_time_message_item, attachment.getTime_msg()));
                }
            } else if (attachment.getFlag_type() == 2) {
                mTvItemVideoVoiceCallTime.setText(context.getString(R.string.other_is_busy));
            } else if (attachment.getFlag_type() == 3) {
                mTvItemVideoVoiceCallTime.setText(context.getString(R.string.other_not_answer));
            } else if (attachment.getFlag_type() == 4) {
                mTvItemVideoVoiceCallTime.setText(context.getString(R.string.cancelled));
            } else {
                mTvItemVideoVoiceCallTime.setText(context.getString(R.string.call_time_message_item, attachment.getTime_msg()));
            }
            // Sent records use white text and white icons on the sent bubble background.
            mTvItemVideoVoiceCallTime.setTextColor(AppUtils.getColorRes(context, R.color.white));
            mLlItemVideoVoiceCallContent.setBackgroundResource(AppCore.getConfig().sentBubbleBackground);
            mLlItemVideoVoiceCallContent.setPadding(DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F), DpUtil.dpToPx(8.0F));
            if (attachment.getChat_type() == 1) {
                mIvItemVideoVoiceCallIcon.setImageResource(R.drawable.chat_message_voice_white);
            } else {
                mIvItemVideoVoiceCallIcon.setImageResource(R.drawable.chat_message_video_white);
            }
        }
    }

    @Override
    protected void bindHolder(BaseViewHolder holder) {
        // The base binding runs first, then the container id is added as a click target on the
        // holder.
        super.bindHolder(holder);
        holder.addOnClickListener(R.id.ll_item_video_voice_call_content);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_video_voice_call;
    }

}
