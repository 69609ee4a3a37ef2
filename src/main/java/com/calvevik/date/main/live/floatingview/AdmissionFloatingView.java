/*
 * Shows room-entry banners for arriving members one at a time and plays an optional car animation
 * for each. enqueueMember plays a member at once when the banner is idle and otherwise queues it.
 * showMember fills the banner for a noble, guard or plain member and attaches a full-size SVGA
 * player to a separate container when a car URL is present. A chain of view-property animations
 * follows: slide in, stay, then exit. Each step's end action starts the next, and the exit step
 * clears isAnimating and shows the next queued member. release stops further members and cancels
 * the running animations.
 */
package com.calvevik.date.main.live.floatingview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvevik.date.utils.DensityUtils;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.callback.AnimationCallback;
import com.calvevik.date.message.model.ChatRoomMemberInAttachment;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.utils.NobleIcons;
import com.calvevik.date.utils.ScreenUtils;
import com.calvevik.date.view.AutoScaleTextView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.LinkedList;

/**
 * 入场消息通知
 */
public class AdmissionFloatingView {
    private Context context;
    private View rootView;
    private int nobleId;
    private int userLevel;
    private String guardFlag;
    /**
     * Chooses between the single-line enterContentView layout and the separate name, noble-level
     * and "enter" text layout; bindViews sets visibility from it and showMember fills
     * enterContentView only when it is set.
     */
    private boolean isEnterMode = false;
    private int screenWidth;                                     // 屏幕宽度
    /**
     * A value of 1 replaces the name and avatar with the mysterious-person ones and hides the
     * circle. A value of 0 shows the circle and takes part in shouldSpinCircle.
     */
    private int isShadow;                                      // 是否为影子人
    private String nobleCarUrl;                               // 豪华座驾 svg
    /**
     * Read from the laid-out view each time the tail animation starts, so it reflects the current
     * layout.
     */
    private int tuoweiWidth;                                          // 托尾宽度
    /**
     * Taken from nobleBgLayout's width when the first divider sweep starts and reused by the
     * overshoot pass, so both sweeps end at 80% of that width.
     */
    private int rectMoveDistance;                                  // 分割线移动距离

    private TextView nameView;
    private ImageView avatarView;                              // 用户头像控件
    private ImageView circleView;                              // 圆环
    private ImageView nobleView, guardView;                                    // 贵族/守护图标
    private FrameLayout levelContainer; // 等级背景FrameLayout
    private RelativeLayout nobleBgLayout; // bg RelativeLayout
    private ImageView nobleBgImage;
    private FrameLayout nobleContainer;                 // 贵族
    private RelativeLayout userLevelLayout; // 使用等级勋章背景
    private TextView userLevelText;  // 使用等级勋章
    private TextView userTextView;   // 使用等级勋章文案
    private TextView nobleLevelView;                          // 贵族等级控件
    private TextView levelView;                                  // 等级控件
    private ImageView tuoweiView;                                    // 托尾 view
    private ImageView rectView;                                          // 分割线
    private AutoScaleTextView enterContentView;                // 入场文字

    private SVGAImageView svgaView;
    private SVGAParser svgaLoader;

    /**
     * Filled only while an animation is running; the exit animation's end action drains it in FIFO
     * order.
     */
    private LinkedList<ChatRoomMemberInAttachment> pendingMembers; // 入场队列
    private boolean isReleased;                                    // 标记项目是否已被释放
    /**
     * Set in startEnterAnim and cleared only by the exit end action or release. enqueueMember uses
     * it to choose between showing a member and queueing it.
     */
    private boolean isAnimating;                                   // 判断动画是否正在执行
    /**
     * True from the decodeFromURL call until its completion or error callback. While it is true,
     * detachSvga keeps the view attached so the callback still has a view to play into.
     */
    private boolean isSvgaLoading;                                 // 判断豪华座驾是否正在加载
    /**
     * Tracks whether svgaView is currently a child of container, so that repeated attach and
     * detach calls add or remove it at most once.
     */
    private boolean isSvgaAttached;                               // 判断 svgaView 是否已添加到容器中
    private FrameLayout container;
    /**
     * Captured once from the inflated layout so that plain members get back the width that noble
     * and guard members narrow.
     */
    private int defaultNameMaxWidth;                              // 布局中的名称最大宽度

    /**
     * The player loops once, so this fires after a single play. The view is kept while members are
     * waiting because the next showMember reuses the attached view.
     */
    private SVGACallback svgaCallback = new AnimationCallback() {
        @Override
        public void onFinished() {
            // 没有待入场成员时移除座驾动画
            if (pendingMembers.size() <= 0) {
                detachSvga();
            }
        }
    };

    /**
     * Inflates and attaches the banner right away. parent hosts the banner and svgaContainer
     * receives the car animation view.
     */
    public AdmissionFloatingView(Context context, ViewGroup parent, FrameLayout svgaContainer) {
        setup(context, parent, svgaContainer);
    }

    /**
     * 初始化入场root view
     *
     * @param context      上下文
     * @param parent       滚动列表根view
     * @param svgaRootView svg根view
     */
    private void setup(Context context, ViewGroup parent, FrameLayout svgaRootView) {
        pendingMembers = new LinkedList<>();
        this.context = context;
        container = svgaRootView;

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_admission_new, parent, false).findViewById(R.id.fl_live_admission_root);
        // 添加 rootView 到 parent
        parent.removeView(rootView);
        parent.addView(rootView);
        // 初始化 rootView 自定义视图
        bindViews(rootView);
    }

    /**
     * 绑定布局对应的视图，设置初始状态（如位移）、控制可见性
     */
    private void bindViews(View v) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        // Parks the banner a full screen width to the right, off screen, until startEnterAnim
        // places it at its own start position.
        rootView.setTranslationX(screenWidth);

        avatarView = v.findViewById(R.id.iv_live_admission_avatar);
        nameView = v.findViewById(R.id.tv_live_admission_name);
        circleView = v.findViewById(R.id.iv_live_admission_circle);
        nobleView = v.findViewById(R.id.iv_live_admission_noble);
        levelView = v.findViewById(R.id.tv_live_admission_level);
        guardView = v.findViewById(R.id.iv_live_admission_guard);
        nobleBgLayout = v.findViewById(R.id.contra_live_admission_noble_bg);
        nobleBgImage = v.findViewById(R.id.contra_live_admission_noble_bg_iv);
        nobleLevelView = v.findViewById(R.id.tv_live_admission_noble_level);
        tuoweiView = v.findViewById(R.id.iv_live_admission_tuowei);
        rectView = v.findViewById(R.id.iv_live_admission_rect);
        nobleContainer = v.findViewById(R.id.contra_user_noble);
        levelContainer = v.findViewById(R.id.contra_user_level);
        userLevelLayout = v.findViewById(R.id.rl_user_level);
        userLevelText = v.findViewById(R.id.tv_user_level);
        userTextView = v.findViewById(R.id.tv_user_text);
        enterContentView = v.findViewById(R.id.tv_live_enter_content_level);
        // Must run before any setMaxWidth call in showMember, otherwise the layout default would
        // be lost.
        defaultNameMaxWidth = nameView.getMaxWidth();
        if (isEnterMode) {
            enterContentView.setVisibility(View.VISIBLE);
            nobleLevelView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
            v.findViewById(R.id.tv_live_admission_enter_tv).setVisibility(View.GONE);

        } else {
            enterContentView.setVisibility(View.GONE);
            nobleLevelView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_live_admission_enter_tv).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将新的入场成员添加到队列中，并触发入场动画（若当前未执行动画）
     */
    public void enqueueMember(ChatRoomMemberInAttachment member) {
        // After release, new members are dropped instead of queued.
        if (isReleased) return;

        // An idle banner shows the member directly; showMember then sets isAnimating through
        // startEnterAnim, so later arrivals go to the queue.
        if (!isAnimating) {
            showMember(member);
        } else {
            pendingMembers.add(member);
        }
    }

    /**
     * 更新 UI 显示当前成员信息，包括头像、名称、等级、徽章等，
     * 根据用户类型（贵族、守护、普通）配置样式
     *
     * @param member 入场成员 Attachment 对象
     */
    private void showMember(ChatRoomMemberInAttachment member) {
        // Stops the previous member's rotation and resets the angle so the circle starts upright.
        circleView.clearAnimation();
        circleView.setRotation(0);
        isShadow = member.getIsShadow();
        nobleCarUrl = member.getUserNobleCarUrl();
        String name = member.getIsShadow() == 1 ? context.getString(R.string.mysterious_person) : member.getName();// 是否是影子人
        nobleId = member.getUserNobleId();
        guardFlag = member.getIsGuard();
        userLevel = member.getUserLevel();
        // Noble means nobleId > 1 and guard means guardFlag "1". The name is narrowest when both
        // icons are shown: noble and guard 45dp, noble only 85dp, guard only 98dp, otherwise the
        // layout default. For example, nobleId 3 with guardFlag "1" gets 45dp.
        if (nobleId > 1 && TextUtils.equals(guardFlag, "1")) {
            nameView.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    45, context.getResources().getDisplayMetrics()));
        } else if (nobleId > 1) {
            nameView.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    85, context.getResources().getDisplayMetrics()));
        } else if (TextUtils.equals(guardFlag, "1")) {
            nameView.setMaxWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    98, context.getResources().getDisplayMetrics()));

        } else {
            nameView.setMaxWidth(defaultNameMaxWidth);
        }
        nameView.setText(name);
        // The three styles are noble (noble background, noble circle and icon, plus the guard icon
        // if also a guard), guard only (guard background and circle, empty noble-level text) and
        // plain (level medal only).
        if (nobleId > 1) {
            nobleContainer.setVisibility(View.VISIBLE);
            levelContainer.setVisibility(View.GONE);
            guardView.setVisibility(View.GONE);
            nobleView.setVisibility(View.VISIBLE);
            circleView.clearAnimation();
            nobleBgImage.setImageResource(NobleIcons.getNobleJoinIcon(nobleId));
            circleView.setImageResource(NobleIcons.getNobleCircleIcon(nobleId));
            circleView.setVisibility(View.VISIBLE);
            String smallNobleTips = NobleIcons.getNobleName(context, nobleId);
            nobleLevelView.setText(smallNobleTips);
            nobleView.setImageResource(NobleIcons.getNobleSmallIcon(nobleId));
            if (TextUtils.equals(guardFlag, "1")) {
                guardView.setVisibility(View.VISIBLE);
            }
            if (isEnterMode) {
                ViewGroup.LayoutParams layoutParams = enterContentView.getLayoutParams();
                if (TextUtils.equals(guardFlag, "1")) {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.sw_dp_99);
                } else {
                    layoutParams.width = (int) context.getResources().getDimension(R.dimen.sw_dp_113);

                }
                enterContentView.setLayoutParams(layoutParams);
                String tip = smallNobleTips + " " + name + " " + context.getString(R.string.noble_join_live_tips);
                SpannableString string = new SpannableString(tip);
                // The span covers the first occurrence of name in tip. With a noble name "Duke"
                // and name "Tom", tip starts "Duke Tom ", so index = 5 and end = 8.
                int index = tip.indexOf(name);
                int end = index + name.length();
                string.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_fee494)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                enterContentView.setText(string);
            }
        } else if (TextUtils.equals(guardFlag, "1")) {
            nobleContainer.setVisibility(View.VISIBLE);
            levelContainer.setVisibility(View.GONE);
            guardView.setVisibility(View.VISIBLE);
            nobleView.setVisibility(View.GONE);
            nobleBgImage.setImageResource(R.drawable.ic_live_noble_join_shouhu);
            circleView.setVisibility(View.VISIBLE);
            circleView.setImageResource(R.drawable.ic_user_card_guard);
            nobleLevelView.setText("");
            if (isEnterMode) {
                ViewGroup.LayoutParams layoutParams = enterContentView.getLayoutParams();
                layoutParams.width = (int) context.getResources().getDimension(R.dimen.sw_dp_120);
                enterContentView.setLayoutParams(layoutParams);
                // The tip starts with a space, so for name "Tom", index = 1 and end = 4.
                String tip = " " + name + " " + context.getString(R.string.noble_join_live_tips);
                SpannableString string = new SpannableString(tip);
                int index = tip.indexOf(name);
                int end = index + name.length();
                string.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_fee494)), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                enterContentView.setText(string);
            }
        } else {
            nobleContainer.setVisibility(View.GONE);
            // Plain members show the level medal and its "joins" text only from level 11 upward;
            // below that the whole level container is hidden.
            levelContainer.setVisibility(userLevel >= 11 ? View.VISIBLE : View.GONE);
            if (userLevel >= 11) {
                LevelBadgeHelper.setUserLevelBadge(userLevelLayout, userLevelText, userLevel);
                String tip = name + context.getString(R.string.noble_join_live_tips);
                userTextView.setText(tip);
            }
        }
        // Runs for every style, so levelView always shows the current member's level.
        LevelBadgeHelper.setUserLevelBadge(null, levelView, member.getUserLevel());
        if (member.getIsShadow() == 1) {
            avatarView.setImageResource(R.drawable.mysterious_person_white);
        } else {
            ImageLoader.loadImage(context, member.getAvatar(), avatarView, R.drawable.icon_user_default_avatar);
        }

        // The car view is attached whenever a URL is present. A new load starts only if the player
        // is neither playing nor already loading, so a member arriving during another car's play
        // or load does not start its own load.
        if (!TextUtils.isEmpty(member.getUserNobleCarUrl())) {
            attachSvga();
            if (!svgaView.isAnimating() && !isSvgaLoading) {
                loadCarSvga();
            }
        } else {
            // Without a car URL the view is removed, unless a load is in flight; in that case the
            // load callback decides.
            detachSvga();
        }
        startEnterAnim();
    }

    /**
     * 播放入场动画（包含滑入、显示圆环、调用后续停留与退场动画）
     */
    private void startEnterAnim() {
        if (isAnimating) return;

        Logger.log("startAdmissionAnim ====>");
        isAnimating = true;
        // The banner starts 200dp left of the right edge and transparent, then slides to 38dp
        // while fading in. On a 1080px screen at density 3 it starts at 480px and ends at 114px.
        rootView.setTranslationX(screenWidth - DensityUtils.dp2px(context, 200.0F));
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(0);
        // The animator keeps its start delay and interpolator between runs, so each step sets them
        // again. Here the delay is reset to 0 after the exit step's 800ms.
        rootView.animate()
                .translationX(DensityUtils.dp2px(context, 38.0F))
                .alpha(1)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(2.9f))
                .setDuration(800)
                .withEndAction(AdmissionFloatingView.this::startStayAnim)
                .withStartAction(AdmissionFloatingView.this::startCircleAnim)
                .start();
    }

    /**
     * 停留动画，结束后播放托尾动画并进入退场动画
     */
    private void startStayAnim() {
        // The divider sweep runs only for members whose circle spins.
        if (shouldSpinCircle()) {
            startRectAnim();
        }
        // After 200ms the banner drifts from 38dp to 17dp over 1500ms; its end action starts the
        // tail animation and then the exit.
        rootView.animate()
                .translationX(DensityUtils.dp2px(context, 17.0F))
                .setStartDelay(200)
                .setDuration(1500)
                .setInterpolator(new DecelerateInterpolator(0.8f))
                .withEndAction(() -> {
                    maybeStartTuoweiAnim();
                    startExitAnim();
                })
                .withStartAction(null)
                .start();
    }

    private void maybeStartTuoweiAnim() {
        if (shouldSpinCircle()) {
            startTuoweiAnim();
        }
    }

    /**
     * 分割线开始移动
     */
    private void startRectAnim() {
        // Read here because the background has been laid out by the time the slide-in ends.
        rectMoveDistance = nobleBgLayout.getWidth();
        rectView.animate()
                .translationX(rectMoveDistance * 0.8f)
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(1000)
                .setStartDelay(20)
                .withEndAction(() -> {
                    // Hidden at the end of the first sweep so the jump back to 15dp in the
                    // overshoot pass is not seen.
                    rectView.setVisibility(View.GONE);
                    startRectOvershootAnim();
                })
                .withStartAction(null)
                .start();

    }

    /**
     * 悬停回弹分割线动画
     */
    private void startRectOvershootAnim() {
        // Second pass: the divider reappears at 15dp, fades to 0.8 with an overshoot over 500ms,
        // then sweeps to 80% again over 800ms.
        rectView.setTranslationX(DensityUtils.dp2px(context, 15.0F));
        rectView.setAlpha(0f);
        rectView.setVisibility(View.VISIBLE);
        rectView.animate()
                .alpha(0.8f)
                .setStartDelay(50)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(500)
                .withEndAction(() -> {
                    rectView.animate()
                            .translationX(rectMoveDistance * 0.8f)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(800)
                            .setStartDelay(0)
                            .withEndAction(() -> {
                                rectView.setVisibility(View.GONE);
                                // Alpha is restored to 1 so that resetRect shows the divider fully
                                // opaque for the next member.
                                rectView.setAlpha(1f);
                            })
                            .withStartAction(null)
                            .start();
                })
                .start();
    }

    /**
     * Called from startCircleAnim before each spinning entry, putting the divider back at its
     * start for the sweep.
     */
    private void resetRect() {
        rectView.setTranslationX(0);
        rectView.setVisibility(View.VISIBLE);
    }

    /**
     * 播放退场动画（向左滑出）
     */
    private void startExitAnim() {
        // Width is read at exit time. Moving by -width puts the banner fully past the left edge
        // after an 800ms delay and a 600ms accelerate.
        int width = rootView.getWidth();
        rootView.animate()
                .translationX(-width)
                .setDuration(600)
                .setInterpolator(new AccelerateInterpolator(6.8f))
                .setStartDelay(800)
                .withEndAction(() -> {
                    // Cleared before showMember so that startEnterAnim's re-entry guard lets the
                    // next member start.
                    isAnimating = false;
                    hideRoot();
                    ChatRoomMemberInAttachment next = pollPendingMember();
                    if (next != null) {
                        showMember(next);
                    } else {
                        // With nothing queued the car view is removed, unless a load is still
                        // running.
                        detachSvga();
                    }
                })
                .withStartAction(null)
                .start();
    }

    /**
     * 播放圆环旋转动画，影子人隐藏圆环
     */
    private void startCircleAnim() {
        Logger.log("startCircleAnim mIsShadow=" + isShadow);
        // INVISIBLE rather than GONE keeps the circle's space in the layout for shadow members.
        circleView.setVisibility(isShadow == 0 ? View.VISIBLE : View.INVISIBLE);
        if (shouldSpinCircle()) {
            resetRect();
            Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anima);
            rotateAnim.setInterpolator(new LinearInterpolator());
            circleView.startAnimation(rotateAnim);
        }
    }

    private boolean shouldSpinCircle() {
        // && binds tighter than ||. Nobles always qualify; otherwise the member must not be a
        // shadow and guardFlag must parse to 0. For example, nobleId 0, isShadow 0, guardFlag "0"
        // gives true, and guardFlag "1" gives false. guardFlag must be a parsable integer whenever
        // nobleId <= 1.
        return nobleId > 1 || isShadow == 0 && (Integer.parseInt(guardFlag) == 0);
    }

    /**
     * 托尾动画
     */
    private void startTuoweiAnim() {
        // The tail restarts at 0 each time, moves 35% of its width over 800ms after 100ms, and is
        // then made invisible.
        tuoweiWidth = tuoweiView.getWidth();
        tuoweiView.setVisibility(View.VISIBLE);
        tuoweiView.setTranslationX(0);
        tuoweiView.animate()
                .translationX(tuoweiWidth * 0.35f)
                .setInterpolator(new LinearInterpolator())
                .setStartDelay(100)
                .withEndAction(() -> tuoweiView.setVisibility(View.INVISIBLE))
                .setDuration(800)
                .start();
    }

    /**
     * 获取待处理队列中下一个成员信息，用于动画连播
     *
     * @return 下一个 ChatRoomMemberInAttachment，若无则返回 null
     */
    private ChatRoomMemberInAttachment pollPendingMember() {
        // Returns null on an empty queue, which the exit step takes as the end of the chain.
        return pendingMembers.pollFirst();
    }

    /**
     * 添加 svga 视图到容器，播放结束时会移除 svga 视图
     */
    private void attachSvga() {
        // The view and its settings (callback, full-size params, one loop, center crop) are
        // created only when svgaView is null. detachSvga nulls it, so every attach after a detach
        // builds a fresh view.
        if (!isSvgaAttached) {
            isSvgaAttached = true;
            if (svgaView == null) {
                svgaView = new SVGAImageView(context);
                svgaView.setCallback(svgaCallback);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                svgaView.setLayoutParams(params);
                svgaView.setLoops(1);
                svgaView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            container.addView(svgaView);
        }
    }

    /**
     * svg 动画结束
     */
    private void detachSvga() {
        // While a load is running the view stays attached; the load callback calls detachSvga
        // again after a release.
        if (isSvgaAttached) {
            if (!isSvgaLoading) {
                isSvgaAttached = false;
                svgaView.setCallback(null);
                container.removeView(svgaView);
                svgaView = null;
            }
        }
    }

    private final SVGAParser.ParseCompletion svgaLoadListener = new SVGAParser.ParseCompletion() {
        @Override
        public void onComplete(SVGAVideoEntity videoItem) {
            // Cleared first so that the detachSvga call below can remove the view.
            isSvgaLoading = false;
            // The result plays only if the view is still attached and the banner is not released.
            if (svgaView != null && isSvgaAttached && !isReleased) {
                svgaView.setVideoItem(videoItem);
                svgaView.startAnimation();
            }
            if (isReleased) {
                detachSvga();
            }
        }

        @Override
        public void onError() {
            isSvgaLoading = false;
            if (isReleased) {
                detachSvga();
            }
        }
    };

    /**
     * 加载座驾 svg 请求
     */
    private void loadCarSvga() {
        // Created lazily with the application context and reused for later loads.
        if (svgaLoader == null) {
            this.svgaLoader = new SVGAParser(context.getApplicationContext());
        }
        try {
            // The flag is set before the request; a malformed URL throws before the request
            // starts, and the catch clears the flag again.
            if (isSvgaLoading) return;
            isSvgaLoading = true;
            svgaLoader.decodeFromURL(new URL(nobleCarUrl), svgaLoadListener);
        } catch (Exception e) {
            e.printStackTrace();
            isSvgaLoading = false;
        }
    }

    /**
     * 隐藏 rootView 和停止圆环动画
     */
    private void hideRoot() {
        rootView.setVisibility(View.GONE);
        circleView.clearAnimation();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Set first so that enqueueMember and the SVGA load callback see the release.
        isReleased = true;
        if (pendingMembers != null) {
            pendingMembers.clear();
        }
        if (svgaView != null) {
            svgaView.stopAnimation();
        }
        // A cancelled view-property animation does not run its end action, so the exit step cannot
        // show the next member after this point.
        tuoweiView.animate().cancel();
        rootView.animate().cancel();
        rectView.animate().cancel();

        // Skipped while a load is in flight; the load callback detaches once it sees isReleased.
        detachSvga();

        isAnimating = false;
        circleView.clearAnimation();
    }
}
