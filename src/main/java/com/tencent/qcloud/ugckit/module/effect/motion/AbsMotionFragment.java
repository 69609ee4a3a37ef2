package com.tencent.qcloud.ugckit.module.effect.motion;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.ugckit.R;

/**
 * Base of the motion (animated effect) page: the icon and the timeline cover colour of each motion
 * effect. Subclasses resolve the colours from the theme; the icons default to the kit's effect icon.
 */
public abstract class AbsMotionFragment extends Fragment {

    protected int soulOutIconRes = R.drawable.ic_video_motion_effect;
    protected int splitIconRes = R.drawable.ic_video_motion_effect;
    protected int rockLightIconRes = R.drawable.ic_video_motion_effect;
    protected int darkDreamIconRes = R.drawable.ic_video_motion_effect;
    protected int winShadowIconRes = R.drawable.ic_video_motion_effect;
    protected int ghostShadowIconRes = R.drawable.ic_video_motion_effect;
    protected int phantomShadowIconRes = R.drawable.ic_video_motion_effect;
    protected int ghostIconRes = R.drawable.ic_video_motion_effect;
    protected int lightningIconRes = R.drawable.ic_video_motion_effect;
    protected int mirrorIconRes = R.drawable.ic_video_motion_effect;
    protected int illusionIconRes = R.drawable.ic_video_motion_effect;

    protected int soulOutCoverColor;
    protected int splitScreenCoverColor;
    protected int rockLightCoverColor;
    protected int darkDreamCoverColor;
    protected int winShadowCoverColor;
    protected int ghostShadowCoverColor;
    protected int phantomShadowCoverColor;
    protected int ghostCoverColor;
    protected int lightningCoverColor;
    protected int mirrorCoverColor;
    protected int illusionCoverColor;
}
