package com.tencent.qcloud.ugckit.module.effect;

/**
 * Marks an effect screen layout (one holding the effect preview, play control and timeline).
 */
public interface EffectView {
}
