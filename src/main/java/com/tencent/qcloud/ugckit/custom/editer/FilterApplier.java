/*
 * Adapts the IBeautyKit interface to video editing by routing filter bitmaps to the editor held by
 * the EffectManager singleton. setFilter looks up the editor on each call, sets the bitmap on it,
 * and then refreshes the EffectPreviewer singleton so the preview shows the change.
 */
package com.tencent.qcloud.ugckit.custom.editer;

import android.graphics.Bitmap;

import com.tencent.liteav.beauty.IBeautyKit;
import com.tencent.qcloud.ugckit.module.effect.EffectManager;
import com.tencent.qcloud.ugckit.module.effect.EffectPreviewer;
import com.tencent.ugc.TXVideoEditer;

/**
 * Of all the IBeautyKit methods, only the bitmap overload does any work. Every other call, including the
 * ones BeautyController makes, has no effect here.
 */
public class FilterApplier implements IBeautyKit {

    @Override
    public void setFilter(Bitmap bitmap, int level) {
        // The editor is read at call time, so a filter set before an editor exists is dropped
        // rather than queued.
        TXVideoEditer editer = EffectManager.getInstance().getEditer();
        if (editer != null) {
            // level is not passed on; the editor receives only the bitmap, so any filter strength
            // the caller picks has no effect here.
            editer.setFilter(bitmap);
            // The refresh runs only after a bitmap has reached the editor, so the preview is not
            // redrawn when nothing changed.
            EffectPreviewer.getInstance().refresh();
        }
    }

    @Override
    public void setSpecialRatio(float level) {

    }

    @Override
    public void setBeautyStyle(int index) {

    }

    @Override
    public void setGreenScreenFile(String resPath) {

    }

    @Override
    public void setBeautyLevel(int level) {

    }

    @Override
    public void setMotionTmpl(String resPath) {

    }

    @Override
    public void setWhitenessLevel(int level) {

    }

    @Override
    public void setRuddyLevel(int level) {

    }

    @Override
    public void setEyeScaleLevel(int level) {

    }

    @Override
    public void setFaceSlimLevel(int level) {

    }

    @Override
    public void setFaceVLevel(int level) {

    }

    @Override
    public void setChinLevel(int level) {

    }

    @Override
    public void setFaceShortLevel(int level) {

    }

    @Override
    public void setNoseSlimLevel(int level) {

    }

    @Override
    public void setEyeLightenLevel(int level) {

    }

    @Override
    public void setToothWhitenLevel(int level) {

    }

    @Override
    public void setWrinkleRemoveLevel(int level) {

    }

    @Override
    public void setPounchRemoveLevel(int level) {

    }

    @Override
    public void setSmileLinesRemoveLevel(int level) {

    }

    @Override
    public void setForeheadLevel(int level) {

    }

    @Override
    public void setEyeDistanceLevel(int level) {

    }

    @Override
    public void setEyeAngleLevel(int level) {

    }

    @Override
    public void setMouthShapeLevel(int level) {

    }

    @Override
    public void setNoseWingLevel(int level) {

    }

    @Override
    public void setNosePositionLevel(int level) {

    }

    @Override
    public void setLipsThicknessLevel(int level) {

    }

    @Override
    public void setFaceBeautyLevel(int level) {

    }
}
