/*
 * Drives a two-mode video effects screen whose mode decides what the shared item list and the
 * withdraw button do. In the first mode, holding an item applies a motion effect from the press
 * time to the release time and draws a colored mark on a progress bar. In the second mode, one of
 * three time effects is chosen: slow motion, repeat or reverse; slow motion and repeat also get a
 * range slider. Start-up snapshots the state held by the EffectManager, TimeEffectManager and
 * MotionEffectManager singletons, and edits are applied to the shared TXVideoEditer as they
 * happen. Save writes the working effects back to the managers; close writes the snapshots back
 * and, if anything changed, empties the editer and replays the snapshot. Both buttons then stop
 * playback and finish the activity.
 */
package com.tencent.qcloud.ugckit.custom.editer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.qcloud.ugckit.R;
import com.tencent.qcloud.ugckit.component.timeline.ColorfulProgress;
import com.tencent.qcloud.ugckit.component.timeline.RangeSliderViewContainer;
import com.tencent.qcloud.ugckit.component.timeline.VideoProgressController;
import com.tencent.qcloud.ugckit.custom.editer.EffectInfo;
import com.tencent.qcloud.ugckit.custom.editer.ItemInfo;
import com.tencent.qcloud.ugckit.custom.editer.adapter.VideoEffectAdapter;
import com.tencent.qcloud.ugckit.module.PlayerManager;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.TimeLineView;
import com.tencent.qcloud.ugckit.module.effect.TimeLineViewManager;
import com.tencent.qcloud.ugckit.module.effect.motion.AbsMotionFragment;
import com.tencent.qcloud.ugckit.module.effect.motion.MotionEffectManager;
import com.tencent.qcloud.ugckit.module.effect.time.TimeEffectManager;
import com.tencent.qcloud.ugckit.utils.ThemeUtils;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频编辑-动效Fragment
 */
public class MotionFragment extends AbsMotionFragment {
    // 时间特效列表项的图标与背景
    private int slowMotionIconRes;
    private int repeatIconRes;
    private int reverseIconRes;
    private int speedItemBackgroundRes;

    /**
     * Shows either motionEffectList or speedEffectList; the mode switches call clearItems and
     * setItems to swap between them.
     */
    private VideoEffectAdapter effectAdapter;           // 特效适配器
    /**
     * Eleven items with ids 0 to 10; these ids are the cases pressMotion uses to pick a mark
     * color.
     */
    private List<ItemInfo> motionEffectList;            // 动效列表
    /**
     * Three items with ids 1, 2 and 3, the same codes that currentEffect uses for slow motion,
     * repeat and reverse.
     */
    private List<ItemInfo> speedEffectList;             // 时间特效列表

    /**
     * Working motion list. It starts with the entry effects so that saving keeps them, gains one
     * entry per recorded press, and loses its last entry on each undo.
     */
    private LinkedList<EffectInfo> addedEffects;        // 已添加特效集合
    /**
     * Motion effects present on entry. Close restores them to MotionEffectManager and
     * recoverEffect replays them into the editer.
     */
    private LinkedList<EffectInfo> originalEffects;     // 原有特效集合

    /**
     * -1 means no press is being recorded. upMotion adds an EffectInfo only when this is not -1,
     * then sets it back to -1.
     */
    private int pressedMotionId = -1;    // 动效中对应的touchID
    /**
     * Guards attachSlider and detachSlider, so the slider is added to and removed from the
     * progress controller at most once per attach.
     */
    private boolean isSliderAttached;               // 是否已经添加RangeSlider
    /**
     * Stays false when pressMotion returned early because preview had finished, so the matching
     * upMotion records nothing.
     */
    private boolean isPressing;                  // 是否已经按下

    /**
     * -1 means no time effect. Every clear helper resets it to -1, so callers assign the new code
     * only after clearing.
     */
    private int currentEffect = -1;                     // 当前时间特效  1-慢动作  2-重复 3-倒放
    /**
     * Copy of currentEffect taken in initData. Close hands it back to the manager and
     * recoverEffect switches on it.
     */
    private int initialEffect = -1;                     // 进入时的当前时间特效  1-慢动作  2-重复 3-倒放
    /**
     * Loaded from TimeEffectManager in loadEffectState and passed back with the effect code in
     * setCurrentEffect calls. Nothing in this class changes it otherwise.
     */
    private long currentTime;                       // 设置时间特效时时间轴时间
    /**
     * Value of currentTime at entry; close passes it together with initialEffect to restore the
     * manager.
     */
    private long originalStartTime;                 // 设置时间特效时时间轴时间
    /**
     * Upper bound given to rangeSliderContainer.init for slow-motion and repeat ranges.
     */
    private long videoDuration;                     // 视频时长
    /**
     * Progress time read at the press; it becomes startTimeMs of the EffectInfo recorded on
     * release.
     */
    private long pressStartTime;                    // 按下动效时的特效开始时间

    /**
     * Entry marks, held in a separate list so that close can restore them after the manager's mark
     * list has been cleared.
     */
    private List<ColorfulProgress.MarkInfo> originalMotionMarks;   // 原本标记点集合
    /**
     * Copy of the drawn marks taken when leaving motion mode, because the bar's list is emptied
     * then. It is redrawn on return, trimmed by undo, and stored by saveEffects when the bar has
     * no marks.
     */
    private List<ColorfulProgress.MarkInfo> savedMarkInfoList;     // 切换特效类型时，保存已存在的标记点
    /**
     * Set by a press, a time-effect choice, an undo or a time-effect cancel. Close empties and
     * replays the editer only when this is true.
     */
    private boolean isEffectChanged;                 // 特效是否发生过变化

    /**
     * True after initViews. It selects which list the adapter shows, whether items are selectable,
     * and whether withdraw undoes a press or cancels the time effect.
     */
    private boolean isEffectMode;                        // 是否为动效模式，否则为时间特效模式

    private View rootView;                  // 根布局
    private ImageView closeImageView;       // 关闭按钮
    private ImageView saveImageView;        // 保存按钮
    private TextView frameTextView;         // 动效按钮
    private TextView timeTextView;          // 时间特效按钮
    private TextView actionHintTextView;    // 操作提示文本
    private FrameLayout withdrawFrameLayout;// 撤回按钮
    private RecyclerView effectRecyclerView;// 特效列表

    /**
     * Editer taken from EffectManager; effects and time settings are applied to it directly while
     * editing.
     */
    private TXVideoEditer videoEditer;
    private VideoProgressController videoProgressController;            // 进度条控制
    /**
     * Range slider for slow motion and repeat; its drags reach durationChangeListener.
     */
    private RangeSliderViewContainer rangeSliderContainer;
    /**
     * Created in initProgress and added to the timeline's progress controller; it holds the marks
     * drawn during presses.
     */
    private ColorfulProgress colorfulProgress;                  // 带标记点的进度条
    /**
     * Built in initListeners and handed to the slider in initRangeSlider, so initListeners has to
     * run first or the slider gets null.
     */
    private RangeSliderViewContainer.OnDurationChangeListener durationChangeListener;// Range滑动监听

    //保存当前原特效属性，用于撤销时恢复
    private EffectInfo originalRepeatEffect;// 原重复播放信息，用于恢复原来的编辑状态
    /**
     * Copies of the entry ranges made by copyEffect; close stores them back into
     * TimeEffectManager.
     */
    private EffectInfo originalSpeedEffect;// 原慢动作播放信息，用于恢复原来的编辑状态
    /**
     * Working repeat range, taken from TimeEffectManager or created by it when absent. Slider
     * drags edit its start and end in place, and saveEffects stores it back.
     */
    private EffectInfo repeatEffect;        // 当前重复信息
    private EffectInfo speedEffect;         // 当前慢动作信息


    /**
     * 创建Fragment实例
     */
    public static MotionFragment newInstance() {
        // Each call returns a new fragment with no arguments.
        return new MotionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, and removed from any parent it
        // has before being returned. A view that already has a parent cannot be added again by the
        // fragment manager.
        rootView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_custom_motion, container, false);
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EffectManager efffectManager = EffectManager.getInstance();
        videoEditer = efffectManager.getEditer();
        videoDuration = efffectManager.getVideoDuration();
        // The order matters. initViews sets isEffectMode before initRecyclerView reads it.
        // initProgress resolves the cover colors before initRecyclerView uses them to build the
        // items. initListeners needs effectAdapter from initRecyclerView and has to build
        // durationChangeListener before initRangeSlider reads it.
        initData();
        initViews();
        initProgress();
        initRecyclerView();
        initListeners();
        initRangeSlider();
    }

    private void initData() {
        addedEffects = new LinkedList<>();
        originalMotionMarks = new ArrayList<>();
        originalEffects = new LinkedList<>();

        //获取当前特效值,便于记录，撤销操作恢复
        originalRepeatEffect = copyEffect(TimeEffectManager.getInstance().getRepeatEffect());
        originalSpeedEffect = copyEffect(TimeEffectManager.getInstance().getSpeedEffect());
        // Fills repeatEffect, speedEffect, currentEffect and currentTime before the two snapshots
        // below are taken from them.
        loadEffectState();

        // originalEffects and addedEffects get the same entries but are separate lists; presses
        // and undo change only addedEffects.
        originalEffects.addAll(MotionEffectManager.getInstance().getEffectList());
        originalMotionMarks.addAll(MotionEffectManager.getInstance().getMarkInfoList());
        addedEffects.addAll(originalEffects);

        initialEffect = currentEffect;
        originalStartTime = currentTime;
    }

    /**
     * Returns null for null input; otherwise a new EffectInfo that carries only the type, start
     * and end.
     */
    private EffectInfo copyEffect(EffectInfo src) {
        if (src == null) {
            return null;
        }
        EffectInfo copy = new EffectInfo();
        copy.effectType = src.effectType;
        copy.startTimeMs = src.startTimeMs;
        copy.endTimeMs = src.endTimeMs;
        return copy;
    }

    /**
     * 恢复特效状态
     */
    private void recoverEffect() {
        // Called from close after deleteAllEffect has emptied the editer. It first rebuilds the
        // entry motion effects, then the time effect that was active on entry.
        if (videoEditer == null) {
            return;
        }
        // 恢复之前的特效
        if (originalEffects != null) {
            // Each saved effect becomes a start/stop pair; for example, type 4 from 1000 to 2500
            // ms issues startEffect(4, 1000) then stopEffect(4, 2500).
            for (int i = 0; i < originalEffects.size(); i++) {
                EffectInfo info = originalEffects.get(i);
                videoEditer.startEffect(info.effectType, info.startTimeMs);
                videoEditer.stopEffect(info.effectType, info.endTimeMs);
            }
        }
        // 恢复时间特效
        int effect = initialEffect;

        Logger.debug("recoverEffect ==" + initialEffect);

        // Each case first clears the other two time effects on the editer, so only the entry
        // effect remains applied. The clear helpers also leave currentEffect at -1.
        switch (effect) {
            case 1:
                // 原本设置为慢动作
                clearReverseEffect();
                clearRepeatEffect();
                // Slow motion comes back with its entry range. Without a snapshot it is cleared
                // instead, leaving no time effect on the editer.
                if (null != originalSpeedEffect) {
                    applySpeedList(originalSpeedEffect.startTimeMs, originalSpeedEffect.endTimeMs);
                } else {
                    clearSpeedEffect();
                }
                break;
            case 2:
                // 原本设置为重复
                clearReverseEffect();
                clearSpeedEffect();
                if (null != originalRepeatEffect) {
                    applyRepeatList(originalRepeatEffect.startTimeMs, originalRepeatEffect.endTimeMs);
                } else {
                    clearRepeatEffect();
                }
                break;
            case 3:
                // 原本设置为倒放
                clearRepeatEffect();
                clearSpeedEffect();
                // Reverse is set on both the editer and EffectManager, as in onItemSelected.
                videoEditer.setReverse(true);
                // 设置播放器倒放信息
                EffectManager.getInstance().setReverse(true);
                break;
            default:
                // 原本没有设置任何时间特效则清除所有时间特效
                // 利用null设置清除相关特效
                TimeEffectManager.getInstance().setSpeedEffect(null);
                TimeEffectManager.getInstance().setRepeatEffect(null);
                clearRepeatEffect();
                clearReverseEffect();
                clearSpeedEffect();
                break;
        }
    }

    private void initViews() {
        closeImageView = rootView.findViewById(R.id.frag_motion_close_iv);
        saveImageView = rootView.findViewById(R.id.frag_motion_save_iv);
        frameTextView = rootView.findViewById(R.id.frag_motion_frame_tv);
        timeTextView = rootView.findViewById(R.id.frag_motion_time_tv);
        actionHintTextView = rootView.findViewById(R.id.frag_motion_action_hint_tv);
        withdrawFrameLayout = rootView.findViewById(R.id.frag_motion_withdraw_fr);
        effectRecyclerView = rootView.findViewById(R.id.frag_motion_effect_rv);

        // Starts in motion mode; this sets isEffectMode to true and selects the frame tab.
        updateHintMode(true);
    }

    private void initRangeSlider() {
        // Created once. applySpeedEffect and applyRepeatEffect re-init it with each range, and
        // attachSlider places it on the progress controller.
        rangeSliderContainer = new RangeSliderViewContainer(requireActivity());
        rangeSliderContainer.setDurationChangeListener(durationChangeListener);
    }

    private void initProgress() {
        // The controller comes from the shared timeline view. The colorful bar is sized to the
        // controller's total width and added to it, so marks share the timeline's time scale.
        TimeLineView timeLineView = TimeLineViewManager.getInstance().getTimeLineView();
        if (null != timeLineView) {
            videoProgressController = timeLineView.getVideoProgressController();
        }
        colorfulProgress = new ColorfulProgress(getContext());
        colorfulProgress.setWidthHeight(videoProgressController.getTotalWidth(), getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
        initMarkInfo();
        videoProgressController.addColorfulProgress(colorfulProgress);

        // Cover colors come from theme attributes, with the named color resources as fallbacks.
        // They color both the motion items and the marks drawn in pressMotion.
        soulOutCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionSoulOutCoverColor, R.color.soul_out_color_press);
        splitScreenCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionSplitScreenCoverColor, R.color.screen_split_press);
        rockLightCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionRockLightCoverColor, R.color.rock_light_press);
        darkDreamCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionDarkDreamCoverColor, R.color.dark_dream_press);
        winShadowCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionWinShadowCoverColor, R.color.win_shaddow_color_press);
        ghostShadowCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionGhostShadowCoverColor, R.color.ghost_shaddow_color_press);
        phantomShadowCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionPhantomShadowCoverColor, R.color.phantom_shaddow_color_press);
        ghostCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionGhostCoverColor, R.color.ghost_color_press);
        lightningCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionLightningCoverColor, R.color.lightning_color_press);
        mirrorCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionMirrorCoverColor, R.color.mirror_color_press);
        illusionCoverColor = ThemeUtils.resolveColor(requireContext(), R.attr.editerMotionIllusionCoverColor, R.color.illusion_color_press);
    }

    /**
     * 初始化标记数据
     */
    private void initMarkInfo() {
        // Shows the marks MotionEffectManager already holds on entry.
        colorfulProgress.setMarkInfoList(MotionEffectManager.getInstance().getMarkInfoList());
    }

    /**
     * 根据当前保存的时间特效初始化时间特效按钮
     */
    private void initEffect() {
        // Runs each time time-effect mode is entered. It reloads the stored effect, re-applies
        // slow motion or repeat with the slider, and selects adapter positions 0, 1 or 2 for codes
        // 1, 2 or 3.
        loadEffectState();
        Logger.debug("initEffect mCurrentEffect==" + currentEffect);
        switch (currentEffect) {
            case -1:
                effectAdapter.setSelectedPosition(-1);
                break;
            case 1:
                applySpeedEffect();
                effectAdapter.setSelectedPosition(0);
                break;
            case 2:
                applyRepeatEffect();
                effectAdapter.setSelectedPosition(1);
                break;
            case 3:
                // 恢复时间特效
                stopCurrentEffect();
                effectAdapter.setSelectedPosition(2);
                break;
            default:
                break;
        }
    }

    // 获取当前时间特效和时间点,时间特效的信息
    private void loadEffectState() {
        // repeatEffect and speedEffect are filled only while null, so ranges edited with the
        // slider survive mode switches. currentEffect and currentTime are reloaded on every call.
        // createEffect receives the codes 2 and 1.
        if (null == repeatEffect) {
            repeatEffect = TimeEffectManager.getInstance().getRepeatEffect();
            if (null == repeatEffect) {
                repeatEffect = TimeEffectManager.getInstance().createEffect(2);
            }
        }
        if (null == speedEffect) {
            speedEffect = TimeEffectManager.getInstance().getSpeedEffect();
            if (null == speedEffect) {
                speedEffect = TimeEffectManager.getInstance().createEffect(1);
            }
        }

        // 获取当前时间特效类型
        currentEffect = TimeEffectManager.getInstance().getCurrentEffect();
        // 获取当前时间点
        currentTime = TimeEffectManager.getInstance().getCurrentTime();
    }

    /**
     * 清除当前时间特效效果
     */
    private void clearCurrentEffect() {
        // Reads currentEffect, so it has to run before a caller changes that field. Each branch
        // leaves currentEffect at -1.
        switch (currentEffect) {
            case 1:
                clearSpeedEffect();
                break;
            case 2:
                clearRepeatEffect();
                break;
            case 3:
                clearReverseEffect();
                break;
            default:
                break;
        }
    }

    /**
     * 清除慢动作效果
     */
    private void clearSpeedEffect() {
        currentEffect = -1;
        videoEditer.setSpeedList(null);
    }

    /**
     * 清除重复效果
     */
    private void clearRepeatEffect() {
        currentEffect = -1;
        videoEditer.setRepeatPlay(null);
    }

    /**
     * 清除倒放效果
     */
    private void clearReverseEffect() {
        currentEffect = -1;
        // Reverse is turned off on the editer and on EffectManager alike, mirroring how it is
        // turned on.
        videoEditer.setReverse(false);
        // 设置播放器播放信息
        EffectManager.getInstance().setReverse(false);
    }

    private void updateHintMode(boolean isEffectMode) {
        // In time-effect mode the withdraw button and the time tab are marked selected; in motion
        // mode only the frame tab is.
        this.isEffectMode = isEffectMode;
        if (isEffectMode) {
            actionHintTextView.setText(getString(R.string.video_edit_effect_hint));
            withdrawFrameLayout.setSelected(false);
            frameTextView.setSelected(true);
            timeTextView.setSelected(false);
        } else {
            actionHintTextView.setText(getString(R.string.video_edit_speed_effect_hint));
            withdrawFrameLayout.setSelected(true);
            frameTextView.setSelected(false);
            timeTextView.setSelected(true);
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        effectRecyclerView.setLayoutManager(linearLayoutManager);
        effectRecyclerView.setItemAnimator(null);
        effectAdapter = new VideoEffectAdapter(requireContext(), effectRecyclerView);
        // setSelectable follows isEffectMode: it is true while the motion list is shown and false
        // for the time-effect list, as set again on each switch.
        effectAdapter.setSelectable(isEffectMode);
        effectRecyclerView.setAdapter(effectAdapter);
        initMotionEffectList();
        initSpeedEffectList();
        // Both lists are built once here; the mode switches only swap which one the adapter holds.
        effectAdapter.setItems(motionEffectList);
    }

    /**
     * 初始化时间特效列表
     */
    private void initSpeedEffectList() {
        // Items carry ids 1, 2 and 3, matching the currentEffect codes, with cover color 0. The
        // icon and background fields are read here as they stand.
        speedEffectList = new ArrayList<>(3);
        ItemInfo blinkInfo = new ItemInfo(slowMotionIconRes, 1, getString(R.string.slow_motion), 0, speedItemBackgroundRes);
        speedEffectList.add(blinkInfo);
        ItemInfo shakeInfo = new ItemInfo(repeatIconRes, 2, getString(R.string.repeate), 0, speedItemBackgroundRes);
        speedEffectList.add(shakeInfo);
        ItemInfo reverseInfo = new ItemInfo(reverseIconRes, 3, getString(R.string.reverse), 0, speedItemBackgroundRes);
        speedEffectList.add(reverseInfo);
    }

    /**
     * 初始化动效列表
     */
    private void initMotionEffectList() {
        // Ids are not in display order: rock light is third with id 3, and dark dream is fourth
        // with id 2. pressMotion chooses colors by id, so each id keeps the color of its own item.
        motionEffectList = new ArrayList<>(11);
        ItemInfo spiritInfo = new ItemInfo(soulOutIconRes, 0, getString(R.string.motion_soul_out), soulOutCoverColor, R.drawable.shape_motion_spirit_press);
        motionEffectList.add(spiritInfo);
        ItemInfo splitInfo = new ItemInfo(splitIconRes, 1, getString(R.string.motion_split), splitScreenCoverColor,
                R.drawable.shape_motion_split_press);
        motionEffectList.add(splitInfo);
        ItemInfo lightWaveInfo = new ItemInfo(rockLightIconRes, 3, getString(R.string.motion_rock_light), rockLightCoverColor,
                R.drawable.shape_motion_light_wave_press);
        motionEffectList.add(lightWaveInfo);
        ItemInfo darkInfo = new ItemInfo(darkDreamIconRes, 2, getString(R.string.motion_dark_dream), darkDreamCoverColor,
                R.drawable.shape_motion_dark_press);
        motionEffectList.add(darkInfo);
        ItemInfo winShadowInfo = new ItemInfo(winShadowIconRes, 4, getString(R.string.motion_win_shadow), winShadowCoverColor,
                R.drawable.shape_motion_win_shadow_press);
        motionEffectList.add(winShadowInfo);
        ItemInfo ghostShadowInfo = new ItemInfo(ghostShadowIconRes, 5, getString(R.string.motion_ghost_shadow), ghostShadowCoverColor,
                R.drawable.shape_motion_ghost_shadow_press);
        motionEffectList.add(ghostShadowInfo);
        ItemInfo phantomShadowInfo = new ItemInfo(phantomShadowIconRes, 6, getString(R.string.motion_phantom_shadow), phantomShadowCoverColor,
                R.drawable.shape_motion_phantom_shadow_press);
        motionEffectList.add(phantomShadowInfo);
        ItemInfo ghostInfo = new ItemInfo(ghostIconRes, 7, getString(R.string.motion_ghost), ghostCoverColor,
                R.drawable.shape_motion_ghost_press);
        motionEffectList.add(ghostInfo);
        ItemInfo lightningInfo = new ItemInfo(lightningIconRes, 8, getString(R.string.motion_lightning), lightningCoverColor,
                R.drawable.shape_motion_lightning_press);
        motionEffectList.add(lightningInfo);
        ItemInfo mirrorInfo = new ItemInfo(mirrorIconRes, 9, getString(R.string.motion_mirror), mirrorCoverColor, R.drawable.shape_motion_mirror_press);
        motionEffectList.add(mirrorInfo);
        ItemInfo illusionInfo = new ItemInfo(illusionIconRes, 10, getString(R.string.motion_illusion), illusionCoverColor,
                R.drawable.shape_motion_illusion_press);
        motionEffectList.add(illusionInfo);
    }

    private void initListeners() {
        // RangeSlider改变监听
        durationChangeListener = new RangeSliderViewContainer.OnDurationChangeListener() {
            @Override
            public void onDurationChange(long startTime, long endTime) {
                Logger.debug("onDurationChange  mCurrentEffect=" + currentEffect
                        + "; startTime =" + startTime + ": endTime=" + endTime);
                // 拖动RangeSlider修改时间
                if (currentEffect == 1) {
                    speedEffect.startTimeMs = startTime;
                    speedEffect.endTimeMs = endTime;
                    videoEditer.setSpeedList(null);
                    applySpeedList(startTime, endTime);
                } else if (currentEffect == 2) {
                    repeatEffect.startTimeMs = startTime;
                    repeatEffect.endTimeMs = endTime;
                    videoEditer.setRepeatPlay(null);
                    applyRepeatList(startTime, endTime);
                }
            }
        };

        closeImageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // When nothing changed, the editer still holds the entry state and is left alone.
                // Otherwise it is emptied here and rebuilt by recoverEffect below.
                if (isEffectChanged && videoEditer != null) {
                    // 特效效果改变后才需要清除特效
                    videoEditer.deleteAllEffect();
                }

                // 取消当前已添加的效果
                MotionEffectManager.getInstance().clearEffectList();
                MotionEffectManager.getInstance().clearMarkInfoList();
                // 恢复原有效果
                TimeEffectManager.getInstance().setCurrentEffect(initialEffect, originalStartTime);
                TimeEffectManager.getInstance().setSpeedEffect(originalSpeedEffect);
                TimeEffectManager.getInstance().setRepeatEffect(originalRepeatEffect);
                MotionEffectManager.getInstance().setEffectList(originalEffects);
                MotionEffectManager.getInstance().setMarkInfoList(originalMotionMarks);
                if (isEffectChanged) {
                    // 恢复原来的特效
                    recoverEffect();
                }
                Logger.debug("isEffectChange==" + isEffectChanged);

                PlayerManager.getInstance().stopPlay();
                requireActivity().finish();
            }
        });
        saveImageView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // 保存动效效果和时间特效
                saveEffects();
                // Playback is stopped before the activity finishes, after the managers hold the
                // saved state.
                PlayerManager.getInstance().stopPlay();
                requireActivity().finish();
            }
        });
        withdrawFrameLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // In motion mode this undoes the last press; in time-effect mode it cancels the
                // active time effect, if there is one.
                if (isEffectMode) {
                    undoLastEffect();
                } else {
                    // 如果使用了特效，则取消当前的时间特效效果
                    Logger.debug("取消时间特效  mCurrentEffect =" + currentEffect);
                    if (currentEffect != -1) {
                        isEffectChanged = true;
                        // stopCurrentEffect has to come before clearCurrentEffect. It reads
                        // currentEffect to reset the manager's range, and clearCurrentEffect then
                        // sets currentEffect to -1.
                        stopCurrentEffect();
                        clearCurrentEffect();

                        // Records -1, which means no time effect, in the manager.
                        TimeEffectManager.getInstance().setCurrentEffect(currentEffect, currentTime);
                        // 取消选中效果，恢复原本进度条
                        effectAdapter.setSelectedPosition(-1);
                        // Rewinds the bar, the controller and the preview to time 0.
                        colorfulProgress.setCurPosition(0);
                        videoProgressController.setCurrentTimeMs(0);
                        PlayerManager.getInstance().previewAtTime(0);
                    }
                }
            }
        });
        // The frame tab calls switchToSpeedMode, which shows the motion list. The time tab calls
        // switchToEffectMode, which shows the time-effect list.
        frameTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                switchToSpeedMode();
            }
        });
        timeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                switchToEffectMode();
            }
        });
        effectAdapter.setEffectActionListener(new VideoEffectAdapter.EffectActionListener() {
            @Override
            public void onItemRelease(int position) {
                // 手指抬起
                upMotion(position);
            }

            @Override
            public void onItemLongPress(int position) {
                // item长按
                isEffectChanged = true;
                // The callback's value goes to pressMotion as the effect id used for startEffect
                // and for the mark color.
                pressMotion(position);
            }

            @Override
            public void onItemSelected(int position) {
                // 时间特效切换
                isEffectChanged = true;
                // Values 1 and 2 clear the old effect, apply the working range with the slider and
                // rewind preview. Value 3 turns on reverse and restarts play, and is skipped
                // entirely if reverse is already active. Other values only record the unchanged
                // code below.
                switch (position) {
                    case 1:
                        clearCurrentEffect();
                        applySpeedEffect();
                        currentEffect = 1;
                        PlayerManager.getInstance().previewAtTime(0);
                        break;
                    case 2:
                        clearCurrentEffect();
                        applyRepeatEffect();
                        currentEffect = 2;
                        PlayerManager.getInstance().previewAtTime(0);
                        break;
                    case 3:
                        if (currentEffect == 3) {
                            return;
                        }
                        // 清除之前的效果，使用倒放
                        clearCurrentEffect();
                        // clearCurrentEffect has already set currentEffect to -1, so this call
                        // only detaches the slider and resets no stored range.
                        stopCurrentEffect();
                        // 设置倒放效果
                        videoEditer.setReverse(true);
                        currentEffect = 3;
                        // 设置播放器倒放信息
                        EffectManager.getInstance().setReverse(true);
                        PlayerManager.getInstance().restartPlay();
                        break;
                    default:
                        break;
                }
                // 记录最后一次使用的时间特效
                TimeEffectManager.getInstance().setCurrentEffect(currentEffect, currentTime);
            }
        });
    }

    /**
     * 设置重复播放特效
     */
    private void applyRepeatEffect() {
        // The slider length is derived from the stored range: start 2000 and end 5000 give 3000,
        // which init takes together with the start and the video length. The progress is then
        // moved to the start and the slider attached.
        long longtime = repeatEffect.endTimeMs - repeatEffect.startTimeMs;
        applyRepeatList(repeatEffect.startTimeMs, repeatEffect.endTimeMs);
        rangeSliderContainer.init(videoProgressController, repeatEffect.startTimeMs, longtime, videoDuration);
        videoProgressController.setCurrentTimeMs(repeatEffect.startTimeMs);
        attachSlider();
    }

    /**
     * 设置慢动作播放特效
     */
    private void applySpeedEffect() {
        // Same steps as applyRepeatEffect, applied to speedEffect and the speed list.
        long longtime = speedEffect.endTimeMs - speedEffect.startTimeMs;
        applySpeedList(speedEffect.startTimeMs, speedEffect.endTimeMs);
        rangeSliderContainer.init(videoProgressController, speedEffect.startTimeMs, longtime, videoDuration);
        videoProgressController.setCurrentTimeMs(speedEffect.startTimeMs);
        attachSlider();
    }

    /**
     * 停用当前特效
     */
    private void stopCurrentEffect() {
        // Resets the manager's stored range only for repeat (2) and slow motion (1). For reverse
        // or no effect it only detaches the slider.
        if (currentEffect == 2) {
            TimeEffectManager.getInstance().resetRepeatEffect();
        } else if (currentEffect == 1) {
            TimeEffectManager.getInstance().resetSpeedEffect();
        }
        detachSlider();
    }

    /**
     * 设置慢动作
     */
    private void applySpeedList(long startTime, long endTime) {
        // Builds a one-item list covering start to end at speed level 0 and hands it to the
        // editer.
        List<TXVideoEditConstants.TXSpeed> speedList = new ArrayList<>();
        TXVideoEditConstants.TXSpeed speedItem = new TXVideoEditConstants.TXSpeed();
        speedItem.startTime = startTime;
        speedItem.endTime = endTime;
        speedItem.speedLevel = 0;
        speedList.add(speedItem);
        videoEditer.setSpeedList(speedList);
    }

    /**
     * 显示RangeSlider
     */
    private void attachSlider() {
        if (!isSliderAttached) {
            isSliderAttached = true;
            // Key 3 is the same key the mode switches pass to setSliderViewsVisible to show or
            // hide this slider.
            videoProgressController.addSliderView(3, rangeSliderContainer);
        }
    }

    /**
     * 切换到时间特效模式
     */
    private void switchToEffectMode() {
        // Acts only when leaving motion mode, so tapping the time tab again does nothing.
        if (isEffectMode) {
            withdrawFrameLayout.setClickable(true);
            updateHintMode(false);
            effectAdapter.setSelectable(isEffectMode);
            effectAdapter.clearItems();
            effectAdapter.setItems(speedEffectList);
            videoProgressController.setSliderViewsVisible(3, true);
            initEffect();

            // 时间特效模式不显示动效标记点
            // 从动效模式切过来的时候，需要临时清除已有的标记点数据
            List<ColorfulProgress.MarkInfo> list = colorfulProgress.getMarkInfoList();
            if (null != list && list.size() > 0) {
                if (null == savedMarkInfoList) {
                    savedMarkInfoList = new ArrayList<>();
                }
                savedMarkInfoList.clear();
                savedMarkInfoList.addAll(list);
                // 要清除画的标记
                list.clear();
            }
            MotionEffectManager.getInstance().clearMarkInfoList();

            // 清除之后，更新下进度条
            colorfulProgress.setCurPosition(0);
            videoProgressController.setCurrentTimeMs(0);
            PlayerManager.getInstance().previewAtTime(0);
        }
    }

    /**
     * 切换到动效模式
     */
    private void switchToSpeedMode() {
        if (!isEffectMode) {
            // Acts only when leaving time-effect mode. The slider is hidden rather than detached,
            // so its attach state carries over to the next visit.
            videoProgressController.setSliderViewsVisible(3, false);
            updateHintMode(true);
            effectAdapter.setSelectable(isEffectMode);
            effectAdapter.clearItems();
            effectAdapter.setItems(motionEffectList);
            // 切换特效类型时，回来的时候，如果已有标记点，又要画上
            if (null != savedMarkInfoList) {
                // The bar gets a new list filled from savedMarkInfoList rather than
                // savedMarkInfoList itself.
                List<ColorfulProgress.MarkInfo> list = new ArrayList<ColorfulProgress.MarkInfo>(
                        savedMarkInfoList.size());
                list.addAll(savedMarkInfoList);
                colorfulProgress.setMarkInfoList(list);
            }

            // 切换之后，更新进度条
            colorfulProgress.setCurPosition(0);
            videoProgressController.setCurrentTimeMs(0);
            PlayerManager.getInstance().previewAtTime(0);
        }
    }

    /**
     * 设置重复播放
     */
    private void applyRepeatList(long startTime, long endTime) {
        // One-item repeat list: the range from start to end is given repeatTimes 3.
        List<TXVideoEditConstants.TXRepeat> repeatList = new ArrayList<>();
        TXVideoEditConstants.TXRepeat repeatItem = new TXVideoEditConstants.TXRepeat();
        repeatItem.startTime = startTime;
        repeatItem.endTime = endTime;
        repeatItem.repeatTimes = 3;
        repeatList.add(repeatItem);
        videoEditer.setRepeatPlay(repeatList);
    }

    /**
     * 撤销上一个添加的动效
     */
    private void undoLastEffect() {
        // Called only in motion mode. The last bar mark and the last saved mark are removed
        // together so the two lists stay aligned, and preview seeks to the removed mark's start.
        isEffectChanged = true;
        ColorfulProgress.MarkInfo label = colorfulProgress.removeLastMark();
        if (null != label) {
            if (null != savedMarkInfoList && savedMarkInfoList.size() > 0) {
                savedMarkInfoList.remove(savedMarkInfoList.size() - 1);
            }
            videoProgressController.setCurrentTimeMs(label.startTimeMs);
            PlayerManager.getInstance().previewAtTime(label.startTimeMs);
        }
        if (null != videoEditer) {
            // The editer's last effect and the last addedEffects entry are removed even when the
            // bar had no mark to remove.
            videoEditer.deleteLastEffect();
        }
        if (addedEffects.size() > 0) {
            addedEffects.removeLast();
        }
        // Withdraw stays clickable only while the bar still has marks.
        if (colorfulProgress.getMarkListSize() > 0) {
            withdrawFrameLayout.setClickable(true);
        } else {
            withdrawFrameLayout.setClickable(false);
        }
    }

    /**
     * 长按添加动效
     */
    private void pressMotion(int effectId) {
        // 长按防止点击其他按钮，预览完成时忽略
        setButtonsClickable(false);
        // The buttons stay disabled until upMotion re-enables them, including after the early
        // return below.
        long currentTime = videoProgressController.getCurrentTimeMs();
        // Once preview has finished nothing is recorded; isPressing false tells upMotion to skip
        // recording.
        if (PlayerManager.getInstance().isPreviewFinished()) {
            TXCLog.i("MotionFragment", "pressMotion, preview finished, ignore");
            isPressing = false;
            return;
        }
        // Play runs while the finger is down, so the effect spans the stretch played until
        // release.
        PlayerManager.getInstance().setMotionPressing(true);
        isPressing = true;
        PlayerManager.getInstance().startPlay(true);
        pressedMotionId = effectId;
        pressStartTime = currentTime;
        // The mark color is chosen by the same id; for example, id 2 uses darkDreamCoverColor, the
        // cover color given to the dark dream item.
        videoEditer.startEffect(effectId, currentTime);
        switch (effectId) {
            case 0:
                colorfulProgress.startMark(soulOutCoverColor);
                break;
            case 1:
                colorfulProgress.startMark(splitScreenCoverColor);
                break;
            case 2:
                colorfulProgress.startMark(darkDreamCoverColor);
                break;
            case 3:
                colorfulProgress.startMark(rockLightCoverColor);
                break;
            case 4:
                colorfulProgress.startMark(winShadowCoverColor);
                break;
            case 5:
                colorfulProgress.startMark(ghostShadowCoverColor);
                break;
            case 6:
                colorfulProgress.startMark(phantomShadowCoverColor);
                break;
            case 7:
                colorfulProgress.startMark(ghostCoverColor);
                break;
            case 8:
                colorfulProgress.startMark(lightningCoverColor);
                break;
            case 9:
                colorfulProgress.startMark(mirrorCoverColor);
                break;
            case 10:
                colorfulProgress.startMark(illusionCoverColor);
                break;
            default:
                break;
        }
    }

    /**
     * 松开添加动效
     */
    private void upMotion(int effectId) {
        // Buttons are re-enabled first, so they come back even when the press was ignored.
        setButtonsClickable(true);
        if (!isPressing) {
            TXCLog.i("MotionFragment", "upMotion, preview finished, ignore");
            if (colorfulProgress.getMarkListSize() <= 0) {
                withdrawFrameLayout.setClickable(false);
            }
            return;
        }
        PlayerManager.getInstance().setMotionPressing(false);
        PlayerManager.getInstance().pausePlay();
        // The recorded range runs from pressStartTime to the progress time at release. A press at
        // 1200 ms and a release at 3400 ms record the release's id with 1200 and 3400; the type
        // comes from the release value, not from pressedMotionId.
        colorfulProgress.endMark();
        long currentTime = videoProgressController.getCurrentTimeMs();
        if (pressedMotionId != -1) {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.effectType = effectId;
            effectInfo.startTimeMs = pressStartTime;
            effectInfo.endTimeMs = currentTime;
            addedEffects.add(effectInfo);
            pressedMotionId = -1;
        }
        // stopEffect is sent to the editer even when no entry was added because pressedMotionId
        // was -1.
        videoEditer.stopEffect(effectId, currentTime);
        if (colorfulProgress.getMarkListSize() > 0) {
            withdrawFrameLayout.setClickable(true);
        } else {
            withdrawFrameLayout.setClickable(false);
        }
    }

    /**
     * Toggles the five buttons but not the effect list, so the item being held still delivers its
     * release.
     */
    private void setButtonsClickable(boolean clickable) {
        withdrawFrameLayout.setClickable(clickable);
        timeTextView.setClickable(clickable);
        frameTextView.setClickable(clickable);
        closeImageView.setClickable(clickable);
        saveImageView.setClickable(clickable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The bar sits in the timeline's progress controller rather than in rootView, so it is
        // hidden and shown along with the fragment.
        if (colorfulProgress != null) {
            colorfulProgress.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 保存动效设置
     */
    private void saveEffects() {
        // 保存所有时间特效
        TimeEffectManager.getInstance().setCurrentEffect(currentEffect, currentTime);
        // Both working ranges are stored whether or not they are active; the effect code stored
        // before them says which one applies.
        TimeEffectManager.getInstance().setRepeatEffect(repeatEffect);
        TimeEffectManager.getInstance().setSpeedEffect(speedEffect);

        // 保存所有动效数据
        MotionEffectManager.getInstance().setEffectList(addedEffects);
        // In motion mode the bar's marks are stored. In time-effect mode the bar's list was
        // emptied, so the copy taken on switching is stored instead. With neither, the manager's
        // list is left as it is.
        List<ColorfulProgress.MarkInfo> list = colorfulProgress.getMarkInfoList();
        if (null != list && list.size() > 0) {
            MotionEffectManager.getInstance().setMarkInfoList(list);
        } else if (null != savedMarkInfoList && savedMarkInfoList.size() > 0) {
            MotionEffectManager.getInstance().setMarkInfoList(savedMarkInfoList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the slider from the timeline's progress controller, which is not part of this
        // fragment's view.
        detachSlider();
    }

    /**
     * 取消显示RangeSlider
     */
    private void detachSlider() {
        if (isSliderAttached) {
            isSliderAttached = false;
            videoProgressController.removeRangeSliderView(rangeSliderContainer);
        }
    }
}
