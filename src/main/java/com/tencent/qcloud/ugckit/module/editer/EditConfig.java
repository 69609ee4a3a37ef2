package com.tencent.qcloud.ugckit.module.editer;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;

/**
 * Output settings of the edit screen's generate step.
 */
public class EditConfig {
    /** TXVideoEditConstants.VIDEO_COMPRESSED_* of the generated file. */
    public int resolution = TXVideoEditConstants.VIDEO_COMPRESSED_720P;
    /** After generating, open the publish screen. */
    public boolean isPublish = true;
    /** Also keep a copy of the generated file in the album. */
    public boolean isSaveToDCIM;
    /** Cut the source to the recorder's maximum before generating. */
    public boolean isCutToMax;
    /** Watermark over the whole video, or null. */
    public Bitmap waterMark;
    /** Picture shown at the end of the video, or null. */
    public Bitmap tailWaterMark;
}
