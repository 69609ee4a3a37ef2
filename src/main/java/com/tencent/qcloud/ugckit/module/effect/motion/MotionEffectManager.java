/*
 * Keeps one shared pair of lists, effect entries and their timeline marks, behind a lazily created
 * instance so they survive while the panel is closed. Each getter hands back a new ArrayList and
 * each setter replaces the whole content, but the EffectInfo and MarkInfo objects themselves are
 * shared with callers.
 */
package com.tencent.qcloud.ugckit.module.effect.motion;

import com.tencent.qcloud.ugckit.component.timeline.ColorfulProgress;
import com.tencent.qcloud.ugckit.custom.editer.EffectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion (filter-like) effects applied in the edit page, and their timeline marks, kept between
 * openings of the motion panel. Lists are copied in and out.
 */
public class MotionEffectManager {

    private static MotionEffectManager instance;

    private final List<EffectInfo> effects = new ArrayList<>();
    private final List<ColorfulProgress.MarkInfo> marks = new ArrayList<>();

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized MotionEffectManager getInstance() {
        if (instance == null) {
            instance = new MotionEffectManager();
        }
        return instance;
    }

    public List<EffectInfo> getEffectList() {
        return new ArrayList<>(effects);
    }

    /**
     * Replaces rather than appends; passing null simply empties the list.
     */
    public void setEffectList(List<EffectInfo> list) {
        effects.clear();
        if (list != null) {
            effects.addAll(list);
        }
    }

    public void clearEffectList() {
        effects.clear();
    }

    public List<ColorfulProgress.MarkInfo> getMarkInfoList() {
        return new ArrayList<>(marks);
    }

    /**
     * Same replace-all rule as setEffectList: a null list leaves the marks empty.
     */
    public void setMarkInfoList(List<ColorfulProgress.MarkInfo> list) {
        marks.clear();
        if (list != null) {
            marks.addAll(list);
        }
    }

    public void clearMarkInfoList() {
        marks.clear();
    }
}
