/*
 * Turns raw message strings into styled text for chat views. Emoji codes become image spans, <a>
 * tags become underlined clickable links, and system notices get one blue tappable phrase picked
 * by a msg_id in the message's local extension map. The display helpers build a SpannableString
 * through buildEmojiSpannable or buildSpannable and pass it to setViewText. setMessageText picks
 * the tappable phrase and attaches an ActionSpan. Taps are routed by each span's stored data:
 * ActionSpan opens a profile, nobility, VIP, certification, recharge or web page, HrefSpan opens
 * its URL in a web view, and both report the tap to the analytics helper.
 */
package com.calvevik.date.message.newemoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calvevik.base.ActivityStack;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.main.me.nobility.NobilityActivity;
import com.calvevik.date.main.webview.RechargeActivityWebView;
import com.calvevik.date.main.webview.WebViewActivity;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextFormatter {

    /**
     * These phrases are resolved once, when the class loads, through the application instance, so
     * MainApplication must already exist. setMessageText and ActionSpan compare message text
     * against these exact strings.
     */
    private static final String completeInfoText = MainApplication.getInstance().getString(R.string.click_to_complete_the_information);
    private static final String renewText = MainApplication.getInstance().getString(R.string.click_to_renew);
    private static final String recertifyText = MainApplication.getInstance().getString(R.string.recertification);
    private static final String supplementText = MainApplication.getInstance().getString(R.string.to_supplement);
    private static final String resetText = MainApplication.getInstance().getString(R.string.go_reset);
    private static final String resubmitText = MainApplication.getInstance().getString(R.string.resubmit);
    private static final String completeMoreText = MainApplication.getInstance().getString(R.string.complete_more_information);
    private static final String vipPrivilegeSuffix = MainApplication.getInstance().getString(R.string.vip_privilege_suffix);
    private static final String checkLevelText = MainApplication.getInstance().getString(R.string.check_my_level);
    private static final String reuploadText = MainApplication.getInstance().getString(R.string.re_upload);
    private static final String memberBenefitsText = MainApplication.getInstance().getString(R.string.more_member_benefits);

    /**
     * The reluctant quantifiers make each tag a separate match: "<a x>1</a> and <a y>2</a>" gives
     * two matches, not one covering both. Without DOTALL, a tag that spans a newline is not
     * matched.
     */
    private static Pattern linkPattern = Pattern.compile("<a.*?>.*?</a>");

    /**
     * Uses a fixed scale of 0.6 on the emoji's intrinsic size. <a> tags are not processed on this
     * path.
     */
    public static void setEmojiText(Context context,View textView, String content, int alignment) {
        setEmojiTextScaled(context, textView, content, alignment, 0.6f);
    }

    /**
     * <a> tags are replaced by their inner text and made clickable, and emoji are scaled by 0.6.
     */
    public static void setEmojiTextWithLinks(Context context, View view, String text, final int alignment) {
        SpannableString spannableString = buildEmojiSpannableWithLinks(context, text, .6f, alignment);
        setViewText(view, spannableString);
    }

    /**
     * Checks run in a fixed order. A content ending with completeInfoText wins first, whatever the
     * map holds. After that, the Integer under "msg_id" picks one branch, and every branch
     * returns. Content with no map, no msg_id or an unmatched id falls to plain text at the end.
     */
    public static void setMessageText(String content, Map<String, Object> localExtensionMap, TextView view) {
        if (content.endsWith(completeInfoText)) {
            // indexOf gives the first occurrence, which is the trailing one whenever the phrase
            // appears only once.
            int uNameStartIndex = content.indexOf(completeInfoText);
            int uNameEndIndex = uNameStartIndex + completeInfoText.length();
            SpannableString spannableString = new SpannableString(content);
            // msgType 0 matches no type branch in ActionSpan.onClick, so the tap is handled by its
            // check against completeInfoText.
            spannableString.setSpan(new ActionSpan(completeInfoText,0,0,"",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        if (localExtensionMap != null) {
            if (localExtensionMap.get("msg_id") != null) {
                // The cast requires an Integer value. Any other boxed type throws
                // ClassCastException here, and the later comparisons unbox it.
                Integer msg_id = (Integer) localExtensionMap.get("msg_id");
                if (1 == msg_id) {
                    String unickname = (String) localExtensionMap.get("user_name");
                    String uid = (String) localExtensionMap.get("user_id");
                    if (content.contains(unickname)) {
                        int uNameStartIndex = content.indexOf(unickname);
                        int uNameEndIndex = uNameStartIndex + unickname.length();
                        SpannableString spannableString = new SpannableString(content);
                        // Type 1 makes the user's nickname tappable. The span carries the user id,
                        // which onClick uses to open that profile.
                        spannableString.setSpan(new ActionSpan(unickname, msg_id, 0, uid, new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    return;
                }
                if (2 == msg_id) {
                    if (content.contains(renewText)) {
                        // The (int) cast unboxes an Integer stored under "noble_id". This value
                        // becomes the id passed to NobilityActivity on tap.
                        int noble_id = (int) localExtensionMap.get("noble_id");
                        int uNameStartIndex = content.indexOf(renewText);
                        int uNameEndIndex = uNameStartIndex + renewText.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ActionSpan(renewText,msg_id,noble_id,"",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    return;
                }
                if (3 == msg_id) {
                    String link_str = (String) localExtensionMap.get("link_str");
                    // The banner map becomes the span's extras. On tap, type 3 reads its name,
                    // link, share and tracking keys.
                    Map bannerMap = (Map) localExtensionMap.get("banner");
                    if (content.contains(link_str)) {
                        int uNameStartIndex = content.indexOf(link_str);
                        int uNameEndIndex = uNameStartIndex + link_str.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ActionSpan(link_str, msg_id, 0, "", bannerMap), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    return;
                }
                if (4 == msg_id) {
                    String link_str = (String) localExtensionMap.get("link_str");
                    String link = (String) localExtensionMap.get("links");
                    if (content.contains(link_str)) {
                        int uNameStartIndex = content.indexOf(link_str);
                        int uNameEndIndex = uNameStartIndex + link_str.length();
                        SpannableString spannableString = new SpannableString(content);
                        // For type 4 the span's text is the URL from "links", not the visible
                        // link_str. onClick opens this.text as the web page address.
                        spannableString.setSpan(new ActionSpan(link,msg_id,0,"",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    return;
                }
                if (5 == msg_id) {
                    if (content.contains(recertifyText)) {
                        int uNameStartIndex = content.indexOf(recertifyText);
                        int uNameEndIndex = uNameStartIndex + recertifyText.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ActionSpan(recertifyText, msg_id, 0, "",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    return;
                }
                if (msg_id == 10) {
                    Logger.log("补充提示 content ="+content);
                    // Unlike types 1 to 5, types 10 and 12 need the phrase at the very end.
                    // Otherwise the content is still shown as plain text.
                    if (content.endsWith(supplementText)) {
                        int uNameStartIndex = content.indexOf(supplementText);
                        int uNameEndIndex = uNameStartIndex + supplementText.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ActionSpan(supplementText, msg_id, 0, "",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        view.setText(content);
                    }
                    return;
                }
                if (msg_id == 12) {
                    Logger.log("重新设置提示 content ="+content);
                    if (content.endsWith(resetText)) {
                        int uNameStartIndex = content.indexOf(resetText);
                        int uNameEndIndex = uNameStartIndex + resetText.length();
                        SpannableString spannableString = new SpannableString(content);
                        spannableString.setSpan(new ActionSpan(resetText, msg_id, 0, "",new HashMap<>()), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")), uNameStartIndex, uNameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        view.setText(spannableString);
                        view.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        view.setText(content);
                    }
                    return;
                }
                // The remaining types need their phrase at the end of the content, and
                // applyTrailingLink shows plain text when it is absent.
                if (msg_id == 13) {
                    applyTrailingLink(content, resubmitText, msg_id, view);
                    return;
                }
                if (msg_id == 14) {
                    applyTrailingLink(content, completeMoreText, msg_id, view);
                    return;
                }
                if (msg_id == 1023) {
                    applyTrailingLink(content, vipPrivilegeSuffix, msg_id, view);
                    return;
                }
                if (msg_id == 1024) {
                    applyTrailingLink(content, checkLevelText, msg_id, view);
                    return;
                }
                if (msg_id == 15) {
                    applyTrailingLink(content, reuploadText, msg_id, view);
                    return;
                }
                if (msg_id == 2002) {
                    applyTrailingLink(content, memberBenefitsText, msg_id, view);
                    return;
                }

            }
        }
        // Reached when there is no extension map, no "msg_id" entry, or an id with no branch
        // above.
        view.setText(content);
    }

    /**
     * linkText is compiled as a regular expression, so characters such as '.' or '(' keep their
     * regex meaning. The loop keeps the last match. For content "go and go" with linkText "go",
     * the matches are 0..2 and 7..9, and 7..9 is kept. If nothing matches, start and end both stay
     * 0 and plain text is shown; an empty linkText gives the same result, because it only produces
     * empty matches.
     */
    private static void applyTrailingLink(String content, String linkText, int msgId, TextView view) {
        if (content.endsWith(linkText)) {
            Matcher matcher = Pattern.compile(linkText).matcher(content);
            int start = 0;
            int end = 0;
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
            }
            if (start == end) {
                view.setText(content);
                return;
            }
            SpannableString spannableString = new SpannableString(content);
            // ActionSpan.onClick uses msgId to choose the page that opens.
            spannableString.setSpan(new ActionSpan(resetText, msgId, 0, "", new HashMap<>()),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#007AFF")),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannableString);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(content);
        }
    }

    /**
     * Views that are not TextViews are ignored and receive no text.
     */
    private static void setViewText(View textView, SpannableString spannableString) {
        if (textView instanceof TextView) {
            ((TextView) textView).setText(spannableString);
        } else if (textView instanceof EditText) {
            ((EditText) textView).setText(spannableString);
        }
    }

    /**
     * scale multiplies each emoji's intrinsic width and height, and alignment is passed to
     * ImageSpan.
     */
    public static void setEmojiTextScaled(Context context,View textView, String content, int alignment, float scale) {
        SpannableString spannableString = buildEmojiSpannable(context, content, scale, alignment);
        setViewText(textView, spannableString);
    }

    /**
     * With enableLinks false, <a> tags are still reduced to their inner text but are not
     * clickable. The original text and the spannable then go to
     * TeamMemberAitHelper.replaceAitForeground before display.
     */
    public static void setEmojiTextWithAit(Context context, View view, String text, int alignment, float scale) {
        SpannableString spannableString = buildSpannable(context, text, scale, alignment, false);
        TeamMemberAitHelper.replaceAitForeground(text, spannableString);
        setViewText(view, spannableString);
    }

    /**
     * Null or empty content gives an empty SpannableString. Emoji codes with no drawable stay as
     * text. alignment goes straight to ImageSpan, so this path does not use LazyImageSpan.
     */
    public static SpannableString buildEmojiSpannable(Context context,String content, float scale, int alignment) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        SpannableString spannableString = new SpannableString(content);
        Matcher matcher = DefaultEmojiDrawables.getPattern().matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmojiDrawable(context, content.substring(start, end), scale);
            if (drawable != null) {
                ImageSpan span = new ImageSpan(drawable, alignment);
                spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    public static SpannableString buildEmojiSpannableWithLinks(Context context,String content, float scale, int alignment) {
        return buildSpannable(context, content, scale, alignment, true);
    }

    /**
     * Tags are rewritten first, so the emoji pass and the recorded link ranges both use the
     * indices of the final string. An emoji inside link text gets both an ImageSpan and the link
     * span.
     */
    public static SpannableString buildSpannable(Context context, String content, float scale, int alignment, boolean enableLinks) {
        ArrayList<HrefSpan> hrefSpans = new ArrayList();
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        // 把 <a> 标签替换为其中的文字，并记录链接所在区间
        Matcher matcher = linkPattern.matcher(content);
        // Each replacement shortens the string, so a new matcher is built on the new content and
        // scanning starts again from the beginning.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String linkText = content.substring(start, end);
            HrefSpan hrefSpan = createLinkSpan(linkText);
            String text = hrefSpan.getText();
            // For "Hi <a href=\"u\">go</a>!" the match starts at 3, the content becomes "Hi go!",
            // and the link range is 3..5.
            content = content.substring(0, start) + text + content.substring(end);
            end = start + hrefSpan.getText().length();
            hrefSpan.setRange(start, end);
            hrefSpans.add(hrefSpan);
            matcher = linkPattern.matcher(content);
        }
        SpannableString spannableString = new SpannableString(content);
        matcher = DefaultEmojiDrawables.getPattern().matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            Drawable drawable = getEmojiDrawable(context, content.substring(start, end), scale);
            if (drawable != null) {
                // An alignment of -1 selects LazyImageSpan, which sizes the emoji to the font's
                // line spacing rather than to the scaled intrinsic size.
                ImageSpan span = alignment == -1 ? new LazyImageSpan(drawable) : new ImageSpan(drawable, alignment);
                spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (enableLinks) {
            for (HrefSpan span : hrefSpans) {
                spannableString.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Scans only the range just inserted into an editable. For start 5 and count 3 it looks at [5,
     * 8) and shifts match offsets by 5. The length check skips ranges past the end, and count 0
     * does nothing. An emoji code that crosses the edge of the range is not matched. Spans use
     * scale 0.6 and alignment 0.
     */
    public static void applyEmojiSpans(Context context, Editable editable, int start, int count) {
        if (count > 0 && editable.length() >= start + count) {
            CharSequence subSequence = editable.subSequence(start, start + count);
            Matcher matcher = DefaultEmojiDrawables.getPattern().matcher(subSequence);
            while (matcher.find()) {
                int matchStart = start + matcher.start();
                int matchEnd = start + matcher.end();
                String emojiText = editable.subSequence(matchStart, matchEnd).toString();
                Drawable drawable = getEmojiDrawable(context, emojiText, 0.6f);
                if (drawable != null) {
                    editable.setSpan(new ImageSpan(drawable, 0), matchStart,  matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    // 根据key获得drawable
    private static Drawable getEmojiDrawable(Context context, String key, float scale) {
        // Bounds are the intrinsic size times scale, truncated toward zero: a 64x64 drawable at
        // 0.6 gets 38x38. A missing key returns null, and callers then leave the text as it is.
        Drawable drawable = DefaultEmojiDrawables.getDrawable(context, key);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
        }
        return drawable;
    }

    /**
     * The URL is the text between the first two double quotes in the tag, used only when "href"
     * appears in any letter case. The label is the text between the first '>' and the next '<'.
     * For "<a href=\"x.com\">Go</a>" this gives url "x.com" and text "Go". Single-quoted
     * attributes leave url null, and a click then does nothing but track.
     */
    private static HrefSpan createLinkSpan(String text) {
        String url = null;
        String str = null;
        if (text.toLowerCase().contains("href")) {
            int start = text.indexOf("\"");
            int end = text.indexOf("\"", start + 1);
            if (end > start) {
                url = text.substring(start + 1, end);
            }
        }
        int start = text.indexOf(">", 0);
        int end = text.indexOf("<", start);
        if (end > start) {
            str = text.substring(start + 1, end);
        }
        HrefSpan hrefSpan = new HrefSpan(str, url);
        return hrefSpan;
    }

    /**
     * The range is set after construction with setRange. buildSpannable reads start and end
     * directly to attach the span.
     */
    private static class HrefSpan extends ClickableSpan {
        private String text;
        private String url;
        private int start;
        private int end;

        HrefSpan(String text, String url) {
            this.text = text;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            // Adds an underline on top of ClickableSpan's default link color.
            textPaint.setUnderlineText(true);
        }

        public String getText() {
            return text;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(View view) {
            try {
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    if (TextUtils.isEmpty(scheme)) {
                        url = "http://" + this.url;
                    }
                    WebViewActivity.startWebView(MainApplication.getInstance().getApplicationContext(), url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }


    /**
     * Holds everything a tap needs: msgType selects the page, nobleId and userId feed types 2 and
     * 1, and extras feeds type 3. text matters only for the completeInfoText check and as the URL
     * for type 4.
     */
    private static final class ActionSpan extends ClickableSpan {

        private final String text;

        private int nobleId;

        private int msgType;

        private String userId;

        private Map<String,Object> extras;

        ActionSpan(String text, int msgType,int nobleId, String userId, Map<String,Object> extras) {
            this.text = text;
            this.nobleId = nobleId;
            this.msgType = msgType;
            this.userId = userId;
            this.extras = extras;
        }

        @Override
        public void onClick(View widget) {
            Logger.log("点击了文字事件====>" + this.text);
            // This check does not return. For completeInfoText with type 0, or for type 14, it
            // opens basic info and then falls through to the tracking call at the end.
            if (completeInfoText.equals(text) || msgType == 14) {
                CommActivity.startBasicInfo(MainApplication.getInstance().getApplicationContext());
            }
            if (msgType == 1) {
                UserDetailActivity.start(MainApplication.getInstance().getApplicationContext(), userId);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 2) {
                NobilityActivity.start(MainApplication.getInstance().getApplicationContext(), nobleId);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }

            if (msgType == 3) {
                String tarTitle = (String) extras.get("name");
                // extras must hold an Integer under "weixin", or the cast fails. The other keys
                // are read as Strings, and any missing one becomes null.
                int showShare = (int) extras.get("weixin");
                String imgUrl = (String) extras.get("wx_icon");
                String shareTitle = (String) extras.get("wx_title");
                String sharContent = (String) extras.get("wx_content");
                String tarUrl = (String) extras.get("link");
                String gaPage = (String) extras.get("point");
                String gaFriends = (String) extras.get("point_timeline");
                String gaWechat = (String) extras.get("point_wechat");
                WebViewActivity.startWebViewWithShare(MainApplication.getInstance().getApplicationContext(), tarUrl, tarTitle, shareTitle, sharContent, imgUrl, showShare, gaPage, gaWechat, gaFriends, -1);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }

            if (msgType == 4) {
                WebViewActivity.startWebView(MainApplication.getInstance().getApplicationContext(), this.text);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 5) {
                CommActivity.startRealCertification(MainApplication.getInstance());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }

            if (msgType == 10) {
                RechargeActivityWebView.start(MainApplication.getInstance(), ApiUrls.chargeDayUrl);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 12) {
                CommActivity.startBasicInfo(MainApplication.getInstance());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 13 || msgType == 15) {
                CommActivity.startBasicInfo(MainApplication.getInstance());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 1023) {
                CommActivity.startVip(MainApplication.getInstance());
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 1024) {
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo != null) {
                    // Female users get the "/#/galmer" page and all others get "/#/fortune", both
                    // under inviteBaseUrl.
                    String url = userInfo.isFemale() ? ApiUrls.inviteBaseUrl + "/#/galmer" : ApiUrls.inviteBaseUrl + "/#/fortune";
                    WebViewActivity.startWebViewWithMode(MainApplication.getInstance().getApplicationContext(), url, "", true);
                } else {
                    // Gender is looked up from the session user first, then the user provider,
                    // then the NIM user service. If all three are null, only a user refresh is
                    // requested and no page opens on this tap.
                    NimUserInfo nimUserInfo = (NimUserInfo) AppFacade.getUserProvider().getUserInfo(AppFacade.getAccountId());
                    if (nimUserInfo == null) {
                        nimUserInfo = NIMClient.getService(UserService.class).getUserInfo(AppFacade.getAccountId());
                    }
                    if (nimUserInfo != null) {
                        String url = nimUserInfo.getGenderEnum() == GenderEnum.FEMALE ? ApiUrls.inviteBaseUrl + "/#/galmer" : ApiUrls.inviteBaseUrl + "/#/fortune";
                        WebViewActivity.startWebViewWithMode(MainApplication.getInstance().getApplicationContext(), url, "", true);
                    } else {
                        UserSession.getInstance().refreshUser(false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            if (msgType == 2002) {
                // Unlike the other types, this one launches from the top activity and only when
                // that activity is a FragmentActivity. Otherwise the tap is just tracked.
                Activity activity = ActivityStack.getInstance().getTopActivity();
                if (activity instanceof FragmentActivity) {
                    CommActivity.startVip(activity);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }
            // Types with no branch above are only tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }
    }
}
