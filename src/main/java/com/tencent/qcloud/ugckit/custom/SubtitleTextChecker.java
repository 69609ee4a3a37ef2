package com.tencent.qcloud.ugckit.custom;

/**
 * The host screen checks a subtitle text (content review) before the effect view adds it; on success
 * it calls KitVideoEffect.applySubtitleText with the same text.
 */
public interface SubtitleTextChecker {
    void checkSubtitleText(String text);
}
