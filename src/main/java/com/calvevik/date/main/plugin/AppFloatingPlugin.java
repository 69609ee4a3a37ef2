/*
 * Shows a one-shot SVGA banner at the top of the activity for global gift, VIP, smash-golden-egg
 * and turntable pushes from the IM chat group, and plays them one at a time. The message observer
 * is registered only while the screen is resumed. It starts a bean at once when nothing is playing
 * and otherwise appends it to a FIFO queue. The view's finish callback then takes the next bean
 * until the queue is empty and clears the playing flag. handleBean attaches the panel on first
 * use, then either replays the cached decoded animation or decodes the other asset.
 */
package com.calvevik.date.main.plugin;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.chatroom.constant.PushMicNotificationType;
import com.calvevik.date.im.ImManager;
import com.calvevik.date.im.event.MsgObserver;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.GiftFloatingBean;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.LinkedList;

public class AppFloatingPlugin extends PanelPluginLayout {
    /**
     * Activity the panel is attached to when a bean arrives; attaching happens lazily in
     * handleBean rather than in the constructor.
     */
    private final FragmentActivity activity;
    /**
     * Created anew in every setupViews call and null before the first attach, which is why
     * stopAnimation checks it.
     */
    private SVGAImageView floatingView;
    /**
     * Beans waiting while another plays, taken oldest first by pollNextBean; onStop discards
     * whatever is left.
     */
    private final LinkedList<GiftFloatingBean> queue = new LinkedList<>();

    public AppFloatingPlugin(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void setupViews() {
        // Stops the view from an earlier attach before it is replaced, because setupViews runs
        // again when a bean reattaches the panel after onStop.
        stopAnimation();
        FrameLayout container = findViewById(R.id.app_floating_plugin_container_fl);
        floatingView = new SVGAImageView(context);
        // Each run ends here because loops is 1: the next queued bean is played, or playing is
        // cleared so the next incoming message starts at once instead of waiting in the queue.
        floatingView.setCallback(new AnimationCallback() {
            @Override
            public void onFinished() {
                Logger.log("onFinished==========>");
                GiftFloatingBean bean = pollNextBean();
                if (bean != null) {
                    handleBean(bean);
                } else {
                    playing = false;
                }
            }
        });
        // Keeps the last frame on screen after the single loop ends; stopAnimation calls clear
        // explicitly to remove it.
        floatingView.setClearsAfterStop(false);
        floatingView.setLoops(1);
        // The banner is a full-width strip sw_dp_100 tall, pinned to the top of the container.
        int height = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_100);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        lp.gravity = Gravity.TOP;
        floatingView.setLayoutParams(lp);
        container.removeAllViews();
        container.addView(floatingView);

        // handleBean sets currentBean before attaching, so this decodes the asset for the bean
        // that triggered the attach.
        loadAnimation();
    }

    private GiftFloatingBean pollNextBean() {
        return queue.pollFirst();
    }

    /**
     * True from the moment a bean is handed to handleBean until the queue runs dry; msgObserver
     * uses it to decide between playing and queueing.
     */
    private boolean playing;

    /**
     * Appends without deduplication, so the same push received twice plays twice.
     */
    public void enqueue(GiftFloatingBean bean) {
        queue.addLast(bean);
    }

    /**
     * The bean being displayed. loadAnimation and showAnimation read it instead of taking a
     * parameter, and handleBean compares it with the incoming bean before replacing it.
     */
    private GiftFloatingBean currentBean;

    private void loadAnimation() {
        GiftFloatingBean bean = currentBean;
        if (bean != null) {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            String name = null;
            // Gift, smash-golden-egg and turntable beans share one asset and VIP beans use
            // another; any other kind decodes nothing and returns.
            if (bean.isGiftMsg() || bean.isSmashGoldenEggWMsg() || bean.isTurntableMsg()) {
                name = "app_gift_floating_1.svga";
            } else if (bean.isVipMsg()) {
                name = "app_open_vip_floating_2.svga";
            }
            if (name == null) {
                return;
            }
            // Decoding is asynchronous. The result is cached in videoEntity so the next bean of
            // the same VIP-ness can skip decoding.
            parser.decodeFromAssets(name, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoEntity) {
                    AppFloatingPlugin.this.videoEntity = videoEntity;
                    showAnimation(videoEntity);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    /**
     * Last decoded animation. handleBean reuses it when the next bean needs the same asset as the
     * previous one.
     */
    private SVGAVideoEntity videoEntity;

    /**
     * Builds an SVGADynamicEntity for currentBean and plays it over the given decoded animation.
     * The avatar always fills slot key, text laid out in a StaticLayout fills key2, and a gift
     * icon, when present, fills key3; highlighted parts use color_F9E936 over white text.
     */
    public void showAnimation(SVGAVideoEntity videoEntity) {
        GiftFloatingBean bean = currentBean;
        if (bean == null) {
            return;
        }
        if (bean.isVipMsg()) {
            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
            // The query appended to the avatar URL requests a circular PNG version of the image
            // from the image server.
            dynamicEntity.setDynamicImage(bean.userinfo.getAvatar() + "?x-oss-process=image/circle,r_400/format,png", "key");

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(context.getResources().getColor(R.color.white));
            textPaint.setTextSize(22);
            String userName = truncate(bean.userinfo.getName(), 9);
            // For VIP beans, num carries the month count that is inserted into the text.
            int month = bean.num;
            String strPrice = context.getString(R.string.open_vip_floating_text, userName, month);
            SpannableString spanText = new SpannableString(strPrice);
            int start = strPrice.indexOf(userName);
            int end = start + userName.length();
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 第一个数字  需要查找指定的长度  且上面的strPrice  拼接的相同字符  也参与查找  需要用 lastIndexOf
            int startM = strPrice.lastIndexOf(String.valueOf(month));
            // The second highlight runs from the number to the end of the string, so any template
            // text after the number is coloured too.
            int endM = strPrice.length();
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), startM, endM, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StaticLayout staticLayout = new StaticLayout(spanText, 0, spanText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            dynamicEntity.setDynamicText(staticLayout, "key2");

            SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
            floatingView.setImageDrawable(drawable);
            floatingView.startAnimation();
        } else {
            SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
            dynamicEntity.setDynamicImage(bean.userinfo.getAvatar() + "?x-oss-process=image/circle,r_400/format,png", "key");

            GiftBean.ListBean gift = bean.gift;
            // Without a usable gift icon, only the smash-golden-egg text or a free-form text_msg
            // can be shown.
            if (gift == null || TextUtils.isEmpty(gift.getIcon())) {
                if (bean.isSmashGoldenEggWMsg()) {
                    int number = bean.coin;
                    int strSize;
                    // Larger coin amounts take more characters, so the font shrinks: 12000 gives
                    // 22, 1500 gives 24 and 800 gives 25.
                    if (number >= 10000) {
                        strSize = 22;
                    } else if (number >= 1000) {
                        strSize = 24;
                    } else {
                        strSize = 25;
                    }
                    String name = truncate(bean.userinfo.getName(), 9);
                    String content = context.getString(R.string.smash_golden_egg_msg, name, number);
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(context.getResources().getColor(R.color.white));
                    textPaint.setTextSize(strSize);
                    SpannableString spanText = new SpannableString(content);
                    int start = content.indexOf(name);
                    int end = start + name.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching from the end skips a digit run inside the user name; for example,
                    // with name Ann500 and 500 coins, indexOf would match inside the name if the
                    // amount follows it.
                    int startM = content.lastIndexOf(String.valueOf(number));
                    int endM = content.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), startM, endM, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StaticLayout staticLayout = new StaticLayout(spanText, 0, spanText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                    dynamicEntity.setDynamicText(staticLayout, "key2");

                    SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
                    floatingView.setImageDrawable(drawable);
                    floatingView.startAnimation();
                } else {
                    // Other beans without an icon show their raw text_msg unstyled at size 24.
                    String msg = bean.text_msg;
                    if (!TextUtils.isEmpty(msg)) {
                        TextPaint textPaint = new TextPaint();
                        textPaint.setColor(context.getResources().getColor(R.color.white));
                        textPaint.setTextSize(24);
                        SpannableString spanText = new SpannableString(msg);
                        StaticLayout staticLayout = new StaticLayout(spanText, 0, spanText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                        dynamicEntity.setDynamicText(staticLayout, "key2");

                        SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
                        floatingView.setImageDrawable(drawable);
                        floatingView.startAnimation();
                    } else {
                        // Nothing is played on this path, so the finish callback never fires for
                        // this bean; polling here keeps the queue moving or clears playing.
                        GiftFloatingBean next = pollNextBean();
                        if (next != null) {
                            handleBean(next);
                        } else {
                            playing = false;
                        }
                    }
                }
            } else {
                // The gift icon URL fills slot key3 next to the avatar.
                dynamicEntity.setDynamicImage(gift.getIcon(), "key3");

                int giftNum = bean.num;

                int textSize;
                // The font shrinks with the width of the count: 1500 gives 22, 150 gives 23 and 15
                // gives 24.
                if (giftNum >= 1000) {
                    textSize = 22;
                } else if (giftNum >= 100) {
                    textSize = 23;
                } else {
                    textSize = 24;
                }
                if (bean.isGiftMsg()) {

                    // Sender and receiver names are cut to 4 characters and the gift name to 9.
                    // For example, Christopher becomes Chri..., and 5 of a gift named Rose reads
                    // Rosex5.
                    String userName = truncate(bean.userinfo.getName(), 4);
                    String toName = truncate(bean.toUser.getName(), 4);
                    String giftAndNum = truncate(gift.getName(), 9) + "x" + giftNum;
                    String content = context.getString(R.string.gift_floating_text, userName, toName, giftAndNum);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(context.getResources().getColor(R.color.white));
                    textPaint.setTextSize(textSize);
                    SpannableString spanText = new SpannableString(content);
                    int start = content.indexOf(userName);
                    int end = start + userName.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // Highlights the first occurrence of the receiver name in the formatted text.
                    int startM = content.indexOf(toName);
                    int endM = startM + toName.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), startM, endM, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StaticLayout staticLayout = new StaticLayout(spanText, 0, spanText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                    dynamicEntity.setDynamicText(staticLayout, "key2");
                } else if (bean.isTurntableMsg()) {
                    String userName = truncate(bean.userinfo.getName(), 4);
                    String giftAndNum = truncate(gift.getName(), 9) + "x" + giftNum;
                    String content = context.getString(R.string.turntable_msg, userName, giftAndNum);

                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(context.getResources().getColor(R.color.white));
                    textPaint.setTextSize(textSize);
                    SpannableString spanText = new SpannableString(content);
                    int start = content.indexOf(userName);
                    int end = start + userName.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The gift-and-count part is highlighted from its last occurrence to the end
                    // of the text.
                    int startM = content.lastIndexOf(giftAndNum);
                    int endM = content.length();
                    spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_F9E936)), startM, endM, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    StaticLayout staticLayout = new StaticLayout(spanText, 0, spanText.length(), textPaint, 0, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                    dynamicEntity.setDynamicText(staticLayout, "key2");
                }

                // Starts playback for both gift and turntable beans. Any other bean that reaches
                // here with an icon plays with the images only, since no text was set.
                SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
                floatingView.setImageDrawable(drawable);
                floatingView.startAnimation();
            }
        }
    }

    /**
     * Returns an empty string for null or empty input and the input unchanged when it fits.
     * Otherwise it returns the first maxLength characters followed by three dots; Christopher with
     * 4 gives Chri....
     */
    private String truncate(String str, int maxLength) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        if (str.length() > maxLength) {
            return str.substring(0, maxLength) + "...";
        } else {
            return str;
        }
    }

    /**
     * Converts every chat-group message to a GiftFloatingBean and acts only on those whose id
     * equals the USER_GIFT_GLOBAL code; all others are ignored.
     */
    private final MsgObserver<JSONObject> msgObserver = new MsgObserver<JSONObject>() {
        @Override
        public void onMessage(JSONObject obj) {
            GiftFloatingBean bean = obj.toJavaObject(GiftFloatingBean.class);
            if (bean.id == PushMicNotificationType.USER_GIFT_GLOBAL.getCode()) {
                Logger.log("msg====" + obj);
                if (playing) {
                    enqueue(bean);
                } else {
                    playing = true;
                    handleBean(bean);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered only while resumed, so pushes arriving while paused are
        // neither played nor queued.
        ImManager.getInstance().getMsgManager().observeChatGroup(msgObserver, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        ImManager.getInstance().getMsgManager().observeChatGroup(msgObserver, false);
    }

    /**
     * Makes bean current and starts it. On first use, or after onStop detached the panel,
     * attaching inflates the layout and setupViews decodes the right asset. When already attached,
     * a switch between VIP and non-VIP decodes the other asset; otherwise the cached videoEntity
     * is replayed with new dynamic content. With no previous bean, lastNotVip is false, so a VIP
     * bean counts as the same kind.
     */
    public void handleBean(GiftFloatingBean bean) {
        GiftFloatingBean lastBean = currentBean;
        boolean lastNotVip;
        if (lastBean != null) {
            lastNotVip = !lastBean.isVipMsg();
        } else {
            lastNotVip = false;
        }
        currentBean = bean;
        if (!isAttached()) {
            attachToActivity(activity);
        } else {
            boolean nowNotVip = !bean.isVipMsg();
            if (nowNotVip != lastNotVip) {
                stopAnimation();
                loadAnimation();
            } else {
                showAnimation(videoEntity);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending beans and detaches; setAttached(false) makes the next handleBean inflate
        // and set up the panel again.
        queue.clear();
        stopAnimation();
        removeRootView();
        setAttached(false);
    }

    /**
     * clear releases the shown frame, which setClearsAfterStop(false) would otherwise keep; the
     * method does nothing before the first setup, when floatingView is still null.
     */
    public void stopAnimation() {
        if (floatingView != null) {
            floatingView.stopAnimation();
            floatingView.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_app_floating_plugin_view;
    }

}
