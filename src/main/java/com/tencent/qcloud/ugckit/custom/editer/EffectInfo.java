/*
 * Holds one effect's type and its start and end times in milliseconds, and toString prints all
 * three fields.
 */
package com.tencent.qcloud.ugckit.custom.editer;

/**
 * 特效相关信息
 */
public class EffectInfo {
    public int effectType;
    public long startTimeMs;
    public long endTimeMs;

    @Override
    public String toString() {
        return "EffectInfo{" +
                "effectType=" + effectType +
                ", startTimeMs=" + startTimeMs +
                ", endTimeMs=" + endTimeMs +
                '}';
    }
}
