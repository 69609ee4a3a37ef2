/*
 * Drives the gift display of a live room. Incoming gift messages become SendGiftBean records that
 * are handed to a RewardLayout for the combo banner, and gifts with a nonzero id can also queue
 * full-screen SVGA animations. The adapter callbacks and addGift share giftQueue, a list of at
 * most five recent gifts that carries combo counts from one banner appearance to the next.
 * wishQueue holds animation sources, either remote URLs or JSON-encoded wish banners. playSvga
 * decodes one at a time, svgaLoading blocks overlapping decodes, and each finish or decode error
 * starts the next source or removes the view once the queue is empty.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.executor.TaskExecutor;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.callback.AnimationEndListener;
import com.calvevik.date.chatroom.model.GiftAttachment;
import com.calvevik.date.gife.animation.GiftAnimations;
import com.calvevik.date.gife.animation.GiftScaleAnimator;
import com.calvevik.date.gife.bean.SendGiftBean;
import com.calvevik.date.gife.view.RewardLayout;
import com.calvevik.date.main.bean.WishListAnimationBean;
import com.calvevik.date.main.live.cache.LiveLinkMicData;
import com.calvevik.date.main.b.ObjectQueue;
import com.calvevik.date.main.live.listener.LiveRoomCallback;
import com.calvevik.date.view.CircleImageView;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LiveGiftImpl extends BaseLifecycleImpl {

    private Context context;
    private View rootView;
    private RewardLayout rewardLayout;
    private FrameLayout giftContainer;
    private Typeface markerTypeface;

    /**
     * The value 2 makes banners show the gift name in the receiver slot; any other value shows the
     * receiver name.
     */
    private int giftShowType;
    /**
     * In showGift, gifts addressed to this id go to onUserLeft2, and other receivers are matched
     * against the link-mic list.
     */
    private String anchorId;

    private LiveRoomCallback liveActions;

    public LiveGiftImpl(Context context, View rootView, String anchorId, LiveRoomCallback liveActions) {
        this.context = context;
        this.rootView = rootView;
        this.anchorId = anchorId;
        this.liveActions = liveActions;
        // Order matters: bindViews must run before initGiftAdapter, which calls rewardLayout
        // without a null check, and initResources creates wishQueue, which showGift uses
        // unchecked.
        bindViews();
        initResources();
        initGiftAdapter();
    }

    public void setAnchorAndType(int giftShowType, String anchorId) {
        this.giftShowType = giftShowType;
        this.anchorId = anchorId;
    }

    @Override
    public void onResume() {

        if (rewardLayout != null) {
            rewardLayout.onResume();
        }
    }

    @Override
    public void onPause() {
        if (rewardLayout != null) {
            rewardLayout.onPause();
        }
    }

    @Override
    public void onStop() {
        if (rewardLayout != null) {
            rewardLayout.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (rewardLayout != null) {
            rewardLayout.onDestroy();
        }
    }

    private void bindViews() {
        rewardLayout = rootView.findViewById(R.id.rewardLayout_live);
        giftContainer = rootView.findViewById(R.id.live_gift_container_fl);
    }

    private void initResources() {
        // Loaded once and reused for every count view the adapter sets up.
        markerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MarkerFelt.ttc");
        wishQueue = new ObjectQueue();
    }

    private void initGiftAdapter() {
        rewardLayout.setGiftAdapter(new RewardLayout.GiftAdapter2<SendGiftBean>() {
            // Fills a freshly inflated banner from the model and decides its starting count from
            // giftQueue.
            @Override
            public View onInit(View view, SendGiftBean model) {
                final CircleImageView iv_live_flower_content_avatar = view.findViewById(R.id.iv_live_flower_content_avatar);//送礼人头像
                TextView tv_live_flower_content_send_name = view.findViewById(R.id.tv_live_flower_content_send_name);//送礼人姓名
                TextView tv_live_flower_content_to_name = view.findViewById(R.id.tv_live_flower_content_to_name);//接收人姓名
                ImageView iv_live_flower_content_gife_icon = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物icon
                TextView tv_live_flower_content_num = view.findViewById(R.id.tv_live_flower_content_num);//礼物数量

                tv_live_flower_content_num.setTypeface(markerTypeface);

                // isShadow 0 shows the real avatar and name; any other value shows the
                // mysterious-person image and text instead.
                if (model.getIsShadow() == 0) {
                    ImageLoader.loadImage(context, model.getSendAvatar(), iv_live_flower_content_avatar, R.drawable.icon_user_default_avatar);
                } else {
                    iv_live_flower_content_avatar.setImageResource(R.drawable.mysterious_person_white);
                }

                if (model.getIsShadow() == 0) {
                    tv_live_flower_content_send_name.setText(model.getSendName());//送礼人姓名
                } else {
                    tv_live_flower_content_send_name.setText(context.getText(R.string.mysterious_person).toString());//送礼人姓名
                }

                if (2 == giftShowType) {
                    tv_live_flower_content_to_name.setText(model.getGiftName());
                } else {
                    if (model.getToIsShadow() == 0) {
                        tv_live_flower_content_to_name.setText(model.getReceiveName());//接收人姓名
                    } else {
                        tv_live_flower_content_to_name.setText(context.getText(R.string.mysterious_person).toString());//接收人姓名
                    }
                }

                // Gift id 0 is drawn with the bundled flower image instead of a loaded icon.
                if (model.getTheGiftId() == 0) {
                    iv_live_flower_content_gife_icon.setImageResource(R.drawable.live_send_flower);
                } else {
                    Logger.log(model.getGiftIcon());
                    ImageLoader.loadImage(context, model.getGiftIcon(), iv_live_flower_content_gife_icon, R.drawable.icon_user_default_avatar);
                }

                // Pruning first means an entry last refreshed more than ten seconds ago no longer
                // adds to the count, so a combo resumed after that starts again from its own send
                // size.
                removeExpiredGifts();

                // The match uses SendGiftBean.equals, not isSameGift.
                int indexOf = giftQueue.indexOf(model);

                if (indexOf == -1) {
                    int giftSize = model.getTheSendGiftSize();
                    tv_live_flower_content_num.setText("x " + giftSize);
                    model.setTheGiftCount(giftSize);
                } else {
                    SendGiftBean sendGiftContentBean = giftQueue.get(indexOf);
                    // The stored entry is taken out as its count moves onto the model, so the same
                    // total is not carried twice. For example, a stored count of 3 plus a send
                    // size of 2 shows "x 5" and stores 5 on the model. When RewardLayout reports
                    // the end through onKickEnd or onComboEnd, addGift records the gift again.
                    giftQueue.remove(indexOf);
                    int theSendGiftSize = sendGiftContentBean.getTheGiftCount() + model.getTheSendGiftSize();
                    tv_live_flower_content_num.setText("x " + theSendGiftSize);
                    model.setTheGiftCount(theSendGiftSize);

                }
                return view;
            }

            // Runs for a further matching gift while a banner is on screen. The new count is
            // tempItemData's stored count plus its send size; for example, 5 + 1 shows "x 6". The
            // sum is written back so the next hit adds on top of it.
            @Override
            public View onUpdate(View view, SendGiftBean tempItemData, SendGiftBean currentItemData) {
                ImageView iv_live_flower_content_gife_icon = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物icon
                TextView tv_live_flower_content_num = view.findViewById(R.id.tv_live_flower_content_num);//礼物数量

                int currentGiftCount = tempItemData.getTheGiftCount() + tempItemData.getTheSendGiftSize();
                tv_live_flower_content_num.setText("x " + currentGiftCount);

                if (tempItemData.getTheGiftId() == 0) {
                    iv_live_flower_content_gife_icon.setImageResource(R.drawable.live_send_flower);
                } else {
                    ImageLoader.loadImage(context, tempItemData.getGiftIcon(), iv_live_flower_content_gife_icon);
                }

                GiftScaleAnimator giftScaleAnimator = new GiftScaleAnimator();
                giftScaleAnimator.playScaleBounce(tv_live_flower_content_num);
                tempItemData.setTheGiftCount(currentGiftCount);//记录/累计。下次二次进入组装view时，可直接累计/二次叠加

                return view;
            }

            // Both end callbacks hand the finished gift to addGift, so its running count survives
            // for the next banner of the same gift.
            @Override
            public void onKickEnd(SendGiftBean sendGiftContent) {
                Logger.debug("onKickEnd===" + sendGiftContent.getTheGiftCount());
                addGift(sendGiftContent);
            }

            @Override
            public void onComboEnd(SendGiftBean sendGiftContent) {
                Logger.debug("onComboEnd===" + sendGiftContent.getTheGiftCount());
                addGift(sendGiftContent);
            }

            // Two enter animations are loaded because each Animation instance keeps its own
            // timing: one is set on the whole banner and the other runs on the gift icon. The
            // count stays hidden while the icon animates, then appears with a scale bounce.
            @Override
            public void onAddAnimation(View view) {
                ImageView iv_live_flower_content_gife_icon = view.findViewById(R.id.iv_live_flower_content_gife_icon);//礼物icon
                TextView countView = view.findViewById(R.id.tv_live_flower_content_num);//礼物数量
                Animation in = GiftAnimations.loadEnterAnimation(context);
                Animation animateIn = GiftAnimations.loadEnterAnimation(context);
                GiftScaleAnimator alphaAnimCombo = new GiftScaleAnimator();

                animateIn.setStartTime(500);
                animateIn.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        countView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        countView.setVisibility(View.VISIBLE);
                        alphaAnimCombo.playScaleBounce(countView);
                    }
                });
                view.setAnimation(in);
                iv_live_flower_content_gife_icon.startAnimation(animateIn);
            }

            @Override
            public AnimationSet onOutAnimation() {
                return GiftAnimations.loadExitAnimation(context);
            }

            // Two gifts are the same when gift id, sender id and receiver id all match.
            // tempItemData's sender and receiver ids must be non-null, because equals is called on
            // them.
            @Override
            public boolean isSameGift(SendGiftBean tempItemData, SendGiftBean currentItemData) {
                return (tempItemData.getTheGiftId() == currentItemData.getTheGiftId()//礼物id
                        && tempItemData.getTheUserId().equals(currentItemData.getTheUserId()) //送礼人
                        && tempItemData.getTheReceiveUserId().equals(currentItemData.getTheReceiveUserId())); //收礼人
            }

            // If SendGiftBean does not support clone, the stack trace is printed and null is
            // returned.
            @Override
            public SendGiftBean cloneGift(SendGiftBean itemData) {
                try {
                    return (SendGiftBean) itemData.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Capacity of giftQueue; addGift evicts one entry before adding once this size is reached.
     */
    private final int maxGiftCount = 5;

    private List<SendGiftBean> giftQueue = new ArrayList<>(maxGiftCount);

    /**
     * Set only here, so removeLocalGift and addGift's local double-hit branch stay enabled.
     */
    private boolean giftEnabled = true;

    /**
     * Only entries flagged mIsLocalMsg are touched. A null argument removes every local entry.
     * Otherwise only the first local entry equal to giftBean is removed, and the scan stops there.
     */
    public void removeLocalGift(SendGiftBean giftBean) {
        if (!giftEnabled) {
            return;
        }
        boolean isRemoveAll = giftBean == null;
        Iterator<SendGiftBean> iterator = giftQueue.iterator();

        while (iterator.hasNext()) {
            SendGiftBean gift = iterator.next();
            if (!gift.mIsLocalMsg) {
                continue;
            }
            if (isRemoveAll) {
                iterator.remove();
            } else if (gift.equals(giftBean)) {
                iterator.remove();
                return;
            }
        }
    }

    private void addGift(SendGiftBean sendGiftContentBean) {
        // A local double-hit gift, while liveActions.shouldIntercept() returns false, is not
        // recorded; its local entry is removed instead.
        if (sendGiftContentBean.mIsLocalMsg && !liveActions.shouldIntercept() && sendGiftContentBean.isDoubleHitGift && giftEnabled) {
            removeLocalGift(sendGiftContentBean);
            return;
        }

        if (giftQueue.size() >= maxGiftCount) {
            //查询本地里面最老的一个，清除掉
            int i = giftQueue.size();
            int cIndex = -1;
            long updateTime = 0;
            // Picks the smallest refresh time, with the first entry chosen on ties. For times
            // [300, 100, 200], index 0 is taken first, 100 < 300 moves the choice to index 1, and
            // 200 is not below 100, so index 1 is removed.
            for (int j = 0; j < i; j++) {
                SendGiftBean dl = giftQueue.get(j);
                long classUpdateTime = dl.getTheLatestRefreshTime();
                if (classUpdateTime < updateTime || updateTime == 0) {
                    updateTime = classUpdateTime;
                    cIndex = j;
                }
            }

            if (cIndex != -1) {
                giftQueue.remove(cIndex);
            }
        }
        // When an equal entry already exists, that entry's time and count are updated and the
        // argument is dropped. For example, a stored count of 4 and a send size of 3 become 7.
        sendGiftContentBean.setTheLatestRefreshTime(System.currentTimeMillis());

        int index = giftQueue.indexOf(sendGiftContentBean);
        if (index == -1) {
            giftQueue.add(sendGiftContentBean);
        } else {
            SendGiftBean tempItemData = giftQueue.get(index);
            tempItemData.setTheLatestRefreshTime(System.currentTimeMillis());
            tempItemData.setTheGiftCount(sendGiftContentBean.getTheSendGiftSize() + tempItemData.getTheGiftCount());
        }
    }

    /**
     * An entry goes once more than 10000 ms have passed since its last refresh. One refreshed at
     * 1000 is kept at 11000 and removed at 11001.
     */
    private void removeExpiredGifts() {
        Iterator<SendGiftBean> it = giftQueue.iterator();
        while (it.hasNext()) {
            SendGiftBean giftBean = it.next();
            if (System.currentTimeMillis() - giftBean.getTheLatestRefreshTime() > 10000) {
                it.remove();
            }
        }
    }

    /**
     * While true, onGiftReceived drops other users' gifts unless they are wish animations, and
     * showGift keeps wish start and complete messages out of the banner.
     */
    private boolean wishListMode;
    private ObjectQueue wishQueue;

    public void setWishListMode(boolean mode) {
        wishListMode = mode;
    }

    public boolean isWishListMode() {
        return wishListMode;
    }

    /**
     * isSelf is whatever UserSession.isAccountChanged returns for the sender id. wishShow 1 or 3
     * marks a wish animation message. The gift number must be a decimal int string; otherwise
     * parseInt throws NumberFormatException before anything is shown.
     */
    public void onGiftReceived(GiftAttachment gift) {
        boolean isSelf = UserSession.getInstance().isAccountChanged(gift.getId());

        boolean isWishAnimation = (gift.getWishShow() == 1 || gift.getWishShow() == 3);
        if (!isSelf && !isWishAnimation && isWishListMode()) {
            return;
        }

        SendGiftBean sendGiftContentBean = new SendGiftBean();
        sendGiftContentBean.setTheUserId(gift.getId());//送礼人id
        sendGiftContentBean.setTheGiftId(gift.getGiftId());//礼物id
        sendGiftContentBean.setSendName(gift.getName());//送礼人名称
        sendGiftContentBean.setReceiveName(gift.getToName());//收礼人名称
        sendGiftContentBean.setSendAvatar(gift.getIcon());//送礼人头像
        sendGiftContentBean.setGiftIcon(gift.getGiftIcon());//礼物icon
        sendGiftContentBean.setGiftName(gift.getGiftName());//礼物名称
        sendGiftContentBean.setTheReceiveUserId(gift.getToId());//收礼人id
        sendGiftContentBean.setIsShadow(gift.getIsShadow());//1神秘人 0非神秘人
        sendGiftContentBean.setToIsShadow(gift.getToIsShadow());//1神秘人 0非神秘人
        sendGiftContentBean.setIsAvgView(gift.getIs_avg_view());//1 表示需要播放动画
        sendGiftContentBean.giftUrl = gift.getGiftUrl();//动画的url
        int giftSize = Integer.parseInt(gift.getGiftNum());
        sendGiftContentBean.setTheSendGiftSize(giftSize);//送礼数量
        sendGiftContentBean.mIsWishListStartOrCompleteMsg = isWishAnimation;//1愿望达成动画，3开启许愿动画
        sendGiftContentBean.setTheGiftStay(1500);

        showGift(gift, sendGiftContentBean);
    }

    /**
     * A gift is put into the banner unless wish-list mode is on and it is a wish start or complete
     * message. gift may be null, in which case no wish banner is queued.
     */
    public void showGift(GiftAttachment gift, SendGiftBean sendGiftContentBean) {
        /**
         * 许愿单模式下，开启许愿、愿望达成的消息不加入礼物列表
         */
        boolean addSucceed = !(isWishListMode() && sendGiftContentBean.mIsWishListStartOrCompleteMsg);

        Logger.debug("giftMsgIncoming add===>" + addSucceed + ": giftUrl= "
                + sendGiftContentBean.giftUrl + ": IsAvgView =" + sendGiftContentBean.getIsAvgView());

        if (addSucceed) {
            rewardLayout.put(sendGiftContentBean);
        }
        // Gift id 0 never queues an animation.
        if (sendGiftContentBean.getTheGiftId() != 0) {
            if (gift != null && (gift.getWishShow() == 1 || gift.getWishShow() == 3)) {
                wishQueue.push(buildWishAnimationJson(gift));
            }
            // A URL is queued only when isAvgView is 1, the URL is non-empty and the gift reached
            // the banner.
            if (sendGiftContentBean.getIsAvgView() == 1 && !TextUtils.isEmpty(sendGiftContentBean.giftUrl) && addSucceed) {
                wishQueue.enqueue(sendGiftContentBean.giftUrl);
            }

            // An empty queue leaves the SVGA view untouched.
            if (wishQueue.size() > 0) {
                attachSvgaView();
                // While an animation runs or a decode is pending, the new entry just waits;
                // onSvgaFinished picks it up later.
                if (!svgaView.isAnimating() && !svgaLoading) {
                    playSvga();
                }
            }
        }
        if (TextUtils.equals(sendGiftContentBean.getTheReceiveUserId(), anchorId)) {
            liveActions.onUserLeft2(sendGiftContentBean.getTheReceiveUserId());
        } else {
            // Every link-mic entry whose id matches triggers a call: sex 1 calls onUserJoined2,
            // sex 2 calls onUserKicked2, and other values call nothing.
            for (int i = 0; i < LiveLinkMicData.getInstance().getLinkMicData().size(); i++) {
                if (TextUtils.equals(sendGiftContentBean.getTheReceiveUserId(), LiveLinkMicData.getInstance().getLinkMicData().get(i).getId())) {
                    if (LiveLinkMicData.getInstance().getLinkMicData().get(i).getSex() == 1) {
                        liveActions.onUserJoined2(sendGiftContentBean.getTheReceiveUserId());
                    } else if (LiveLinkMicData.getInstance().getLinkMicData().get(i).getSex() == 2) {
                        liveActions.onUserKicked2(sendGiftContentBean.getTheReceiveUserId());
                    }
                }
            }
        }
    }

    /**
     * wishShow 3 picks the open-wish asset and text; any other value picks the achieved ones. The
     * bean is stored as JSON so it can share wishQueue with URL strings, and playSvga tells them
     * apart by the "http" prefix. The three keys name the slots that buildWishSvgaData fills.
     */
    private String buildWishAnimationJson(GiftAttachment gift) {
        String anim;
        String wishContent;
        if (gift.getWishShow() == 3) {
            // 开启许愿动画
            anim = "open_wish.svga";
            wishContent = context.getString(R.string.open_anchor_wish);
        } else {
            // 愿望达成动画
            anim = "wish_list_achieved.svga";
            wishContent = context.getString(R.string.finished_anchor_wish_list);
        }
        WishListAnimationBean bean = new WishListAnimationBean();
        bean.setAnimationName(anim);
        bean.setIsShadow(gift.getIsShadow());
        if (gift.getIsShadow() == 1) {
            bean.setUserAvatarResId(R.drawable.mysterious_person_white);
            bean.setUserName(context.getResources().getString(R.string.mysterious_person));
        } else {
            // A fixed processing query is appended to the sender's avatar URL as given.
            bean.setUserAvatar(gift.getIcon() + "?x-oss-process=image/circle,r_400/format,png");
            bean.setUserName(gift.getName());
        }
        bean.setContent(wishContent);
        bean.setUserAvatarKey("avatar1");
        bean.setUserNameKey("content1");
        bean.setContentKey("content2");

        return new Gson().toJson(bean);
    }

    private SVGAImageView svgaView;
    private boolean svgaAttached;
    private SVGAParser svgaParser;
    private boolean svgaLoading;
    private WishAnimationCallback wishAnimationCallback = new WishAnimationCallback();
    /**
     * Every SVGA view this class creates gets this callback, so each finished animation moves on
     * to the next queued entry.
     */
    private SVGACallback svgaFinishCallback = new AnimationCallback() {
        @Override
        public void onFinished() {
            onSvgaFinished();
        }
    };

    /**
     * One shared instance serves every asset decode. animationBean is set just before each
     * decodeFromAssets, and because playSvga returns while svgaLoading is set, only one decode is
     * pending and the bean cannot be replaced mid-decode.
     */
    private class WishAnimationCallback implements SVGAParser.ParseCompletion {

        WishListAnimationBean animationBean;

        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            // The result is posted to the main executor before the view is touched. If the view
            // was detached meanwhile, the decode only clears svgaLoading and nothing is drawn.
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (svgaView != null && svgaAttached) {
                        SVGADrawable drawable = new SVGADrawable(videoItem, buildWishSvgaData(animationBean));
                        svgaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        svgaView.setImageDrawable(drawable);
                        svgaView.startAnimation();
                    }
                    svgaLoading = false;
                }
            });
        }

        @Override
        public void onError() {
            svgaLoading = false;
            onSvgaFinished();
        }

    }

    /**
     * Handles URL animations, which play CENTER_CROP without dynamic data, unlike the FIT_CENTER
     * wish banners.
     */
    private final SVGAParser.ParseCompletion svgaParseCallback = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            TaskExecutor.getInstance().getMainExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (svgaView != null && svgaAttached) {
                        svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        svgaView.setVideoItem(videoItem);
                        svgaView.startAnimation();
                    }
                    svgaLoading = false;
                }
            });
        }

        @Override
        public void onError() {
            svgaLoading = false;
            onSvgaFinished();
        }

    };

    /**
     * Shadow senders get the bundled mysterious-person bitmap and others get the avatar URL. Both
     * texts share one white paint whose size of 28 is in raw pixels.
     */
    private SVGADynamicEntity buildWishSvgaData(WishListAnimationBean bean) {
        final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
        if (bean.getIsShadow() == 1) {
            dynamicEntity.setDynamicImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.mysterious_person_white), bean.getUserAvatarKey());
        } else {
            dynamicEntity.setDynamicImage(bean.getUserAvatar(), bean.getUserAvatarKey());
        }
        final TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
        dynamicEntity.setDynamicText(bean.getUserName(), textPaint, bean.getUserNameKey());
        dynamicEntity.setDynamicText(bean.getContent(), textPaint, bean.getContentKey());
        return dynamicEntity;
    }

    /**
     * Callers check that wishQueue is non-empty before calling. svgaLoading is set before the pop,
     * so a second call returns early. Any exception, such as a malformed URL or JSON, clears the
     * flag again so later entries can still play, but the popped entry is lost.
     */
    private void playSvga() {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context.getApplicationContext());
        }
        try {
            if (svgaLoading) {
                return;
            }
            svgaLoading = true;
            String json = (String) wishQueue.pop();
            if (json.startsWith("http")) {
                URL url = new URL(json);
                svgaParser.decodeFromURL(url, svgaParseCallback);
            } else {
                WishListAnimationBean bean = new Gson().fromJson(json, WishListAnimationBean.class);
                wishAnimationCallback.animationBean = bean;
                svgaParser.decodeFromAssets(bean.getAnimationName(), wishAnimationCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            svgaLoading = false;
        }
    }

    /**
     * If entries remain but the view has been detached, nothing plays until showGift attaches it
     * again.
     */
    private void onSvgaFinished() {
        if (wishQueue.size() > 0) {
            if (svgaAttached) {
                playSvga();
            }
        } else {
            wishQueue.clear();
            detachSvgaView();
        }
    }

    /**
     * Because detachSvgaView nulls svgaView, each attach after a detach builds a fresh view. A
     * single loop makes each animation end and fire svgaFinishCallback.
     */
    private void attachSvgaView() {
        if (!svgaAttached) {
            svgaAttached = true;
            if (svgaView == null) {
                svgaView = new SVGAImageView(context);
                svgaView.setCallback(svgaFinishCallback);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                svgaView.setLayoutParams(params);
                svgaView.setLoops(1);
                svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            giftContainer.addView(svgaView);
        }
    }

    /**
     * The callback is removed before stopping, so no finish event from this view reaches
     * onSvgaFinished. removeAllViews clears everything in giftContainer, not only the SVGA view.
     */
    private void detachSvgaView() {
        if (svgaAttached) {
            svgaView.setCallback(null);
            svgaView.stopAnimation();
            giftContainer.removeAllViews();
            svgaAttached = false;
            svgaView = null;
        }
    }

    /**
     * With an item height of 100, up with an intro moves to -150, up without one moves to -100,
     * and down returns to 0, always over 200 ms at a linear pace.
     */
    public void animateGiftList(boolean up, boolean hasIntro) {
        float distance = hasIntro ? -rewardLayout.getItemHeight() * 1.5f : -rewardLayout.getItemHeight();
        float toY = up ? distance : 0;
        rewardLayout.animate().translationY(toY).setDuration(200).setInterpolator(new LinearInterpolator()).start();
    }

    /**
     * The reward layout is paused rather than destroyed, so it can still resume. Both queues are
     * emptied and the animation view is removed.
     */
    public void clearAll() {
        giftQueue.clear();
        if (rewardLayout != null) {
            rewardLayout.onPause();
        }
        if (wishQueue != null) {
            wishQueue.clear();
        }
        detachSvgaView();
    }

    public void onAttached() {

    }
}
