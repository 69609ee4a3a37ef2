package com.tencent.qcloud.ugckit.module.effect.time;

import com.tencent.qcloud.ugckit.custom.editer.EffectInfo;

/**
 * The time effect of the edit page: one of slow motion (1), repeat (2) or reverse (3), or none (-1),
 * the timeline time it was set at, and the ranges of the slow-motion and repeat effects.
 */
public class TimeEffectManager {

    public static final int EFFECT_NONE = -1;
    public static final int EFFECT_SPEED = 1;
    public static final int EFFECT_REPEAT = 2;
    public static final int EFFECT_REVERSE = 3;
    /** Length of a new speed / repeat range (ms). */
    public static final long DEFAULT_RANGE_MS = 1500;

    private static TimeEffectManager instance;

    private int currentEffect = EFFECT_NONE;
    private long currentTime;
    private EffectInfo speedEffect;
    private EffectInfo repeatEffect;

    public static synchronized TimeEffectManager getInstance() {
        if (instance == null) {
            instance = new TimeEffectManager();
        }
        return instance;
    }

    /** A new range of the given type starting at the current time. */
    public EffectInfo createEffect(int type) {
        EffectInfo info = new EffectInfo();
        info.effectType = type;
        info.startTimeMs = currentTime;
        info.endTimeMs = currentTime + DEFAULT_RANGE_MS;
        return info;
    }

    public void setCurrentEffect(int effect, long timeMs) {
        currentEffect = effect;
        currentTime = timeMs;
    }

    public int getCurrentEffect() {
        return currentEffect;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public EffectInfo getSpeedEffect() {
        return speedEffect;
    }

    public void setSpeedEffect(EffectInfo effect) {
        speedEffect = effect;
    }

    public EffectInfo getRepeatEffect() {
        return repeatEffect;
    }

    public void setRepeatEffect(EffectInfo effect) {
        repeatEffect = effect;
    }

    /** Drops the slow-motion range; the current effect clears when it was slow motion. */
    public void resetSpeedEffect() {
        speedEffect = null;
        if (currentEffect == EFFECT_SPEED) {
            currentEffect = EFFECT_NONE;
        }
    }

    public void resetRepeatEffect() {
        repeatEffect = null;
        if (currentEffect == EFFECT_REPEAT) {
            currentEffect = EFFECT_NONE;
        }
    }
}
