// Stand-in for Tencent LiteAV/UGCKit beauty kit (IBeautyKit): the beauty and filter setters a recorder or editor
// takes, each level 0-9.
package com.tencent.liteav.beauty;

import android.graphics.Bitmap;

public interface IBeautyKit {
    void setFilter(Bitmap filterImage, int index);

    void setSpecialRatio(float specialRatio);

    void setBeautyStyle(int beautyStyle);

    void setGreenScreenFile(String path);

    void setBeautyLevel(int beautyLevel);

    void setMotionTmpl(String motionPath);

    void setWhitenessLevel(int whitenessLevel);

    void setRuddyLevel(int ruddyLevel);

    void setEyeScaleLevel(int eyeScaleLevel);

    void setFaceSlimLevel(int faceSlimLevel);

    void setFaceVLevel(int faceVLevel);

    void setChinLevel(int chinLevel);

    void setFaceShortLevel(int faceShortLevel);

    void setNoseSlimLevel(int noseSlimLevel);

    void setEyeLightenLevel(int eyeLightenLevel);

    void setToothWhitenLevel(int toothWhitenLevel);

    void setWrinkleRemoveLevel(int wrinkleRemoveLevel);

    void setPounchRemoveLevel(int pounchRemoveLevel);

    void setSmileLinesRemoveLevel(int smileLinesRemoveLevel);

    void setForeheadLevel(int foreheadLevel);

    void setEyeDistanceLevel(int eyeDistanceLevel);

    void setEyeAngleLevel(int eyeAngleLevel);

    void setMouthShapeLevel(int mouthShapeLevel);

    void setNoseWingLevel(int noseWingLevel);

    void setNosePositionLevel(int nosePositionLevel);

    void setLipsThicknessLevel(int lipsThicknessLevel);

    void setFaceBeautyLevel(int faceBeautyLevel);
}
