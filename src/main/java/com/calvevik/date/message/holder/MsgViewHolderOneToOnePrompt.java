/*
 * Renders prompt rows in a chat for messages whose attachment is a NetCallAttachment, picking
 * layout and content from an integer type code stored in the message's extensions. getContentResId
 * and bindContentView read the remote extension first and then the local one, so the layout chosen
 * and the content bound follow the same order. Remote types 5 and 20 are bound straight from the
 * remote map. Local types carry a JSON content string that is parsed into a LocTipsMsg and routed
 * by parseContent to a show method. Every text-writing path looks up the prompt TextView again
 * before writing to it. No rows show a receipt or an avatar.
 */
package com.calvevik.date.message.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.JsonUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.params.MessageExtraKeys;
import com.calvevik.date.main.message.bean.LocTipsMsg;
import com.calvevik.date.message.adapter.BaseMultiItemFetchLoadAdapter;
import com.calvevik.date.message.newemoji.MessageTextFormatter;
import com.calvevik.date.utils.DecimalUtils;
import com.netease.nimlib.sdk.msg.attachment.NetCallAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MsgViewHolderOneToOnePrompt extends MsgViewHolderBase {
    private TextView mTvMessageItemOneToOnePrompt;
    private int mContentType = -1;
    /**
     * Set to true in init and returned by isContentChange; nothing in this class sets it back to
     * false.
     */
    private boolean mIsContentChange;

    public MsgViewHolderOneToOnePrompt(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean isContentChange() {
        return mIsContentChange;
    }

    @Override
    protected void init() {
        mIsContentChange = true;
    }


    @Override
    public int getContentResId() {
        // Remote types 5, 13 and 20 all map to the generic prompt layout, the same one as the
        // fallback, but matching one returns before the local extension is read. The (int) cast
        // unboxes the map value, so the stored value must be an Integer; a Long or a String would
        // throw ClassCastException.
        if (message.getAttachment() instanceof NetCallAttachment) {
               Map<String, Object> remoteExtension = message.getRemoteExtension();
               if (remoteExtension != null && remoteExtension.containsKey(MessageExtraKeys.typeKey)) {
                   int type = (int) remoteExtension.get(MessageExtraKeys.typeKey);
                   if (type == 5) {
                       return R.layout.nim_message_item_one_to_one_prompt;
                   } else if (type == 13) {
                       return R.layout.nim_message_item_one_to_one_prompt;
                   } else if (type == 20) {
                       return R.layout.nim_message_item_one_to_one_prompt;
                   }
               }
               // Only reached when the remote map is absent, has no type key, or holds a type
               // other than 5, 13 or 20. Local types 3, 4, 21 and 22 get their own layouts, and
               // any other local type falls through to the generic prompt layout.
               Map<String, Object> localExtension = message.getLocalExtension();
               if (localExtension != null && localExtension.containsKey(MessageExtraKeys.typeKey)) {
                   int type = (int) localExtension.get(MessageExtraKeys.typeKey);
                   if (type == 3) {
                       return R.layout.nim_message_item_strike_up_gift_male;
                   } else if (type == 4) {
                       return R.layout.nim_message_item_strike_up_gift_female;
                   } else if (type == 21) {
                       return R.layout.nim_message_item_first_send_gift_prompt;
                   }else if (type == 22) {
                       return R.layout.nim_message_item_first_video_call;
                   }
               }
           }
        return R.layout.nim_message_item_one_to_one_prompt;
    }



    @Override
    public void inflateContentView() {
        // The show methods look this view up again and null-check it rather than rely on this
        // cached reference, since the layout in use depends on the type code.
        mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
    }

    @Override
    public void bindContentView() {
        // Mirrors the lookup order of getContentResId. Remote types 5 and 20 return early so local
        // data never overwrites them. Remote type 13 has a layout but no binding here, so it falls
        // through to the local map. A message whose attachment is not a NetCallAttachment is not
        // bound at all.
        if (message.getAttachment() instanceof NetCallAttachment) {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null && remoteExtension.containsKey(MessageExtraKeys.typeKey)) {
                int type = (int) remoteExtension.get(MessageExtraKeys.typeKey);
                if (type == 5) {
                    showPaidPromptMsg(remoteExtension);
                    return;
                }
                else if (type == 20) {
                    showIntimacyLevelUpMsg(remoteExtension);
                    return;
                }
            }
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension != null && localExtension.containsKey(MessageExtraKeys.typeKey)) {
                int type = (int) localExtension.get(MessageExtraKeys.typeKey);
                // Without a content entry nothing is bound, including type 22, whose branch does
                // not read the content.
                if (!localExtension.containsKey(MessageExtraKeys.contentKey)) return;
                String content = (String) localExtension.get(MessageExtraKeys.contentKey);
                // Content that is not JSON is skipped, and no show method runs.
                if (JsonUtils.isJson(content)) {
                    parseContent(type, JsonUtils.fromJson(content, LocTipsMsg.class));
                }

            }
        }
    }

    /**
     * Routes a parsed local tip by its type code; types 3 and 4 share one gift method, and the
     * text-only types share showTextMsg. Types with no case here bind nothing.
     */
    private void parseContent(int type, LocTipsMsg locTipsMsg) {
        switch (type) {
            case 1:
                showGodOfLovePullTheLiveSuccessMsg(locTipsMsg);
                break;
            case 3:
            case 4:
                showStrikeUpGiftMsg(locTipsMsg,type);
                break;
            case 2:
                showStrikeUpGiftKeepTimeMsg(locTipsMsg);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 12:
            case 13:
            case 14:
            case 15:
            case 23:
                showTextMsg(locTipsMsg);
                break;
            case 10:
                showFemaleRealPersonAuthPromptmsg(locTipsMsg);
                break;
            case 11:
                showRechargePromptmsg(locTipsMsg);
                break;
            case 21:
                // Type 21 colours and links the last occurrence of the first_send_gift_msg_click
                // phrase, with no underline. Tapping it posts MsgEvent(122). If the phrase is
                // missing, the content is still set, but as plain text.
                if (locTipsMsg != null && !TextUtils.isEmpty(locTipsMsg.content)) {
                    mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
                    if (mTvMessageItemOneToOnePrompt != null) {
                        String content = locTipsMsg.content;
                        String handle = context.getString(R.string.first_send_gift_msg_click);
                        // lastIndexOf links only the final occurrence. For example, a 30-character
                        // content ending in a 6-character phrase gives index 24 and a span from 24
                        // to 30.
                        int index = content.lastIndexOf(handle);
                        SpannableString spannableString = new SpannableString(content);
                        if (index >= 0) {
                            spannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.color_27D1F2)), index, index + handle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    EventBus.getDefault().post(new MsgEvent(122));
                                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    ds.setUnderlineText(false);
                                }
                            }, index, index + handle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // ClickableSpan only receives taps when the TextView uses
                            // LinkMovementMethod, so it is set only when a span was added.
                            mTvMessageItemOneToOnePrompt.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                        mTvMessageItemOneToOnePrompt.setText(spannableString);
                    }
                }
                break;
            case 22:
                // Type 22 assumes the first_video_call layout contains call_video_tv, as the
                // result is used without a null check. A tap posts MsgEvent(123).
                TextView tvCall = findViewById(R.id.call_video_tv);
                tvCall.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onClickEvent(View v) {
                        EventBus.getDefault().post(new MsgEvent(123));
                    }
                });
            default:
                break;
        }
    }

    /**
     * Sets the content as plain text with no spans; null or empty content leaves the view
     * unchanged.
     */
    private void showTextMsg(LocTipsMsg locTipsMsg) {
        if (locTipsMsg != null && !TextUtils.isEmpty(locTipsMsg.content)) {
            mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
            if (mTvMessageItemOneToOnePrompt != null) {
                mTvMessageItemOneToOnePrompt.setText(locTipsMsg.content);
            }
        }
    }

    /**
     * Builds the text through MessageTextFormatter.buildEmojiSpannable and then links the first
     * occurrence of the complete_material phrase to CommActivity.startBasicInfo, drawn in
     * color_007AFF with an underline. The content is expected to contain that phrase, because
     * indexOf returns -1 when it is absent and setSpan throws IndexOutOfBoundsException for a
     * negative start.
     */
    private void showGodOfLovePullTheLiveSuccessMsg(LocTipsMsg locTipsMsg) {
        if (locTipsMsg != null) {
            int type = locTipsMsg.type;
            if (!TextUtils.isEmpty(locTipsMsg.content)) {
                String content = locTipsMsg.content;
                SpannableString spannableString = MessageTextFormatter.buildEmojiSpannable(context, content, 0.4f, 0);
                int godOfLoveSpanIndex = spannableString.toString().indexOf(context.getString(R.string.god_of_love));
                int godOfLoveSpanLen = context.getString(R.string.god_of_love).length();
                int completeMaterialSpanIndex = spannableString.toString().indexOf(context.getString(R.string.complete_material));
                int completeMaterialSpanLen = context.getString(R.string.complete_material).length();

                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommActivity.startBasicInfo(context);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, R.color.color_007AFF));
                        ds.setUnderlineText(true);
                    }
                }, completeMaterialSpanIndex, completeMaterialSpanIndex + completeMaterialSpanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
                if (mTvMessageItemOneToOnePrompt != null) {
                    mTvMessageItemOneToOnePrompt.setText(spannableString);
                    mTvMessageItemOneToOnePrompt.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }

    /**
     * Fetches the view before logging so the log line shows whether the current layout has it.
     * Text is set only when the content is non-empty and the view exists.
     */
    private void showStrikeUpGiftKeepTimeMsg(LocTipsMsg locTipsMsg) {
        if (locTipsMsg != null) {
            mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
            Logger.info("showStrikeUpGiftKeepTimeMsg==" + locTipsMsg + "; mTvMessageItemOneToOnePrompt =" + mTvMessageItemOneToOnePrompt);
            if (!TextUtils.isEmpty(locTipsMsg.content) && mTvMessageItemOneToOnePrompt != null) {
                mTvMessageItemOneToOnePrompt.setText(locTipsMsg.content);
            }
        }
    }

    /**
     * Expects a non-null locTipsMsg, since its gift config is read without a check. Type 4 fills
     * the female gift layout and type 3 fills the male one, which also sets the
     * male_greet_gift_hint description. The gift label joins name, "x" and number with no spaces,
     * so "Rose" and 3 give "Rosex3". With no config or no icon URL, the icon and labels are
     * cleared instead of keeping earlier values. Only the image view is null-checked, so the text
     * views must exist in the chosen layout.
     */
    private void showStrikeUpGiftMsg(LocTipsMsg locTipsMsg, int msgType) {
        LocTipsMsg.GiftConfig giftConfig = locTipsMsg.mGiftConfig;
        if (msgType == 4) {//女性
            ImageView iconImg = findViewById(R.id.iv_message_item_strike_up_gift_female_icon);
            TextView giftName = findViewById(R.id.tv_message_item_strike_up_gift_female_gife_name);
            if (giftConfig != null && !TextUtils.isEmpty(giftConfig.icon) && iconImg != null) {
                ImageLoader.load(context, giftConfig.icon, iconImg);
                giftName.setText(giftConfig.name + "x" + giftConfig.number);
            } else if (iconImg != null) {
                iconImg.setImageDrawable(null);
                giftName.setText("");
            }
        } else if (msgType == 3) {//男性
            ImageView iconImg = findViewById(R.id.iv_message_item_strike_up_gift_male_icon);
            TextView giftDes = findViewById(R.id.iv_message_item_strike_up_gift_male_des_tv);
            TextView giftName = findViewById(R.id.tv_message_item_strike_up_gift_male_gift_name);
            if (giftConfig != null && !TextUtils.isEmpty(giftConfig.icon) && iconImg != null) {
                ImageLoader.load(context, giftConfig.icon, iconImg);
                giftDes.setText(context.getString(R.string.male_greet_gift_hint));
                giftName.setText(giftConfig.name + "x" + giftConfig.number);
            } else if (iconImg != null) {
                iconImg.setImageDrawable(null);
                giftDes.setText("");
                giftName.setText("");
            }
        }
    }

    /**
     * Links the last occurrence of the real_certification_title phrase, underlined in
     * color_007AFF. Tapping it posts a MsgEvent of type 107. As with the other linked prompts, the
     * content must contain the phrase or setSpan receives a start of -1.
     */
    private void showFemaleRealPersonAuthPromptmsg(LocTipsMsg locTipsMsg) {
        if (locTipsMsg != null && !TextUtils.isEmpty(locTipsMsg.content)) {
            String content = locTipsMsg.content;
            int authSpanIndex = content.lastIndexOf(context.getString(R.string.real_certification_title));
            int authSpanLen = context.getString(R.string.real_certification_title).length();
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(107);
                    EventBus.getDefault().post(msgEvent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.color_007AFF));
                    ds.setUnderlineText(true);
                }
            }, authSpanIndex, authSpanIndex + authSpanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
            if (mTvMessageItemOneToOnePrompt != null) {
                mTvMessageItemOneToOnePrompt.setText(spannableString);
                mTvMessageItemOneToOnePrompt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Links the first occurrence of the now_recharge phrase. A tap posts a MsgEvent of type 19
     * with mRechargeType 4. The phrase must be present in the content for the same setSpan reason.
     */
    private void showRechargePromptmsg(LocTipsMsg locTipsMsg) {
        if (locTipsMsg != null && !TextUtils.isEmpty(locTipsMsg.content)) {
            String content = locTipsMsg.content;
            int kindleSpanIndex = content.indexOf(context.getString(R.string.now_recharge));
            int kindleSpanLen = context.getString(R.string.now_recharge).length();
            SpannableString spannableString = new SpannableString(content);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.mRechargeType = 4;
                    msgEvent.setType(19);
                    EventBus.getDefault().post(msgEvent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(context, R.color.color_007AFF));
                    ds.setUnderlineText(true);
                }
            }, kindleSpanIndex, kindleSpanIndex + kindleSpanLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
            if (mTvMessageItemOneToOnePrompt != null) {
                mTvMessageItemOneToOnePrompt.setText(spannableString);
                mTvMessageItemOneToOnePrompt.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * The remote map is keyed by account ID, so each participant sees the text stored under their
     * own AppFacade account ID. When there is no entry for the current account, the view keeps its
     * previous text.
     */
    private void showIntimacyLevelUpMsg(Map<String, Object> data) {
        mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
        if (mTvMessageItemOneToOnePrompt == null) return;
        if (data.containsKey(AppFacade.getAccountId())) {
            mTvMessageItemOneToOnePrompt.setText((String) data.get(AppFacade.getAccountId()));
        }
    }

    /**
     * Needs all three of the money, percentage and over-time keys, or nothing is written. Outgoing
     * messages show male_paid_chat_prompt with the money cast to int, so it must be stored as an
     * Integer. Incoming messages show female_paid_chat_prompt with money, percentage and an hours
     * string.
     */
    private void showPaidPromptMsg(Map<String, Object> data) {
        mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
        if (mTvMessageItemOneToOnePrompt == null) return;
        if (data.containsKey(MessageExtraKeys.moneyKey) && data.containsKey(MessageExtraKeys.percentageKey) && data.containsKey(MessageExtraKeys.overTimeKey)) {
            if (message.getDirect() == MsgDirectionEnum.Out) {
                mTvMessageItemOneToOnePrompt.setText(context.getString(R.string.male_paid_chat_prompt, (int) data.get(MessageExtraKeys.moneyKey)));
            } else {
                Logger.debug("showPaidPromptMsg===female");
                String overTimeHourStr = "";
                // The over-time value is treated as milliseconds and reduced to whole hours when
                // it divides evenly by 1000 and then by 3600; for example, 7200000 gives 7200 and
                // then "2". The Long branch applies the same steps.
                if (data.get(MessageExtraKeys.overTimeKey) instanceof Integer) {
                    int overTime = (int) data.get(MessageExtraKeys.overTimeKey);
                    if (overTime % 1000 == 0) {
                        overTime = overTime / 1000;
                        if (overTime % 3600 == 0) {
                            overTime = overTime / 3600;
                            overTimeHourStr = overTime + "";
                        }
                    }
                } else if (data.get(MessageExtraKeys.overTimeKey) instanceof Long){
                    long overTime = (long) data.get(MessageExtraKeys.overTimeKey);
                    if (overTime % 1000 == 0) {
                        overTime = overTime / 1000;
                        if (overTime % 3600 == 0) {
                            overTime = overTime / 3600;
                            overTimeHourStr = overTime + "";
                        }
                    }
                }
                // Otherwise, the value's string form is passed to DecimalUtils.divide2 with "1000"
                // and then with "3600", each with argument 1. For example, 5400000 reaches here
                // because 5400 % 3600 is 1800. Values that are neither Integer nor Long always
                // take this path.
                if (TextUtils.isEmpty(overTimeHourStr)) {
                    String overTimeSecondStr = data.get(MessageExtraKeys.overTimeKey) + "";
                    overTimeHourStr = DecimalUtils.divide2(DecimalUtils.divide2(overTimeSecondStr, "1000", 1), "3600", 1);
                }
                mTvMessageItemOneToOnePrompt.setText(context.getString(R.string.female_paid_chat_prompt,
                        data.get(MessageExtraKeys.moneyKey) + "", data.get(MessageExtraKeys.percentageKey) + "", overTimeHourStr));
            }
        }
    }

    /**
     * Writes intimacy_reached_attention_free_prompt with the follow-intimacy value when that key
     * exists; the value must be an Integer for the cast.
     */
    private void showIntimacyReachedAttentionFreePromptMsg(Map<String, Object> data) {
        mTvMessageItemOneToOnePrompt = findViewById(R.id.message_item_one_to_one_prompt_tv);
        if (mTvMessageItemOneToOnePrompt == null) return;
        if (data.containsKey(MessageExtraKeys.followIntimacyKey)) {
            int followIntimacy = (int) data.get(MessageExtraKeys.followIntimacyKey);
            mTvMessageItemOneToOnePrompt.setText(context.getString(R.string.intimacy_reached_attention_free_prompt, followIntimacy));
        }
    }

    @Override
    protected boolean isMiddleItem() {
        // Local types 3 and 4, the gift cards, report false; every other case, including
        // non-NetCallAttachment messages, reports true. Only the local extension is checked here,
        // not the remote one.
        if (message.getAttachment() instanceof NetCallAttachment) {
               Map< String, Object > localExtension = message.getLocalExtension();
               if (localExtension != null && localExtension.containsKey(MessageExtraKeys.typeKey)) {
                   int type = (int) localExtension.get(MessageExtraKeys.typeKey);
                   if (type == 3
                           || type == 4) {
                       return false;
                   }
               }
           }
        return true;
    }



    /**
     * Prompt rows never show a read receipt; isShowHeadImage likewise hides the avatar.
     */
    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }
}
