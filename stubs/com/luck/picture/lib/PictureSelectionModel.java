// Stand-in for PictureSelector v2 PictureSelectionModel: keeps the picker options; forResult starts nothing
// (no device gallery/camera) and only records the request code.
package com.luck.picture.lib;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.util.HashMap;
import java.util.Map;

public class PictureSelectionModel {

    private final PictureSelector selector;
    public final int chooseMode;
    public final boolean camera;
    public ImageEngine imageEngine;
    public PictureParameterStyle style;
    public PictureWindowAnimationStyle windowAnimationStyle;
    public int selectionMode = 2;
    public int maxSelectNum = 9;
    public int minSelectNum;
    public int imageSpanCount = 4;
    public int minimumCompressSize = 100;
    public float sizeMultiplier = 0.5f;
    public int aspectRatioX;
    public int aspectRatioY;
    public int cropWidth;
    public int cropHeight;
    public int requestCode = -1;
    public final Map<String, Boolean> flags = new HashMap<>();

    PictureSelectionModel(PictureSelector selector, int chooseMode, boolean camera) {
        this.selector = selector;
        this.chooseMode = chooseMode;
        this.camera = camera;
    }

    /**
     * This stub only stores each boolean option in flags, under the name of the method that set
     * it. The library writes these options into its selection config, where the picker screens
     * read them.
     */
    private PictureSelectionModel flag(String name, boolean value) {
        flags.put(name, value);
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel setPictureStyle(PictureParameterStyle style) {
        this.style = style;
        return this;
    }

    public PictureSelectionModel setPictureWindowAnimationStyle(PictureWindowAnimationStyle style) {
        windowAnimationStyle = style;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int num) {
        maxSelectNum = num;
        return this;
    }

    public PictureSelectionModel minSelectNum(int num) {
        minSelectNum = num;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int count) {
        imageSpanCount = count;
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int size) {
        minimumCompressSize = size;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float multiplier) {
        sizeMultiplier = multiplier;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel cropImageWideHigh(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        return this;
    }

    public PictureSelectionModel isWeChatStyle(boolean v) {
        return flag("isWeChatStyle", v);
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean v) {
        return flag("freeStyleCropEnabled", v);
    }

    public PictureSelectionModel isEnableCrop(boolean v) {
        return flag("isEnableCrop", v);
    }

    public PictureSelectionModel showCropFrame(boolean v) {
        return flag("showCropFrame", v);
    }

    public PictureSelectionModel rotateEnabled(boolean v) {
        return flag("rotateEnabled", v);
    }

    public PictureSelectionModel showCropGrid(boolean v) {
        return flag("showCropGrid", v);
    }

    public PictureSelectionModel scaleEnabled(boolean v) {
        return flag("scaleEnabled", v);
    }

    public PictureSelectionModel isGif(boolean v) {
        return flag("isGif", v);
    }

    public PictureSelectionModel isCamera(boolean v) {
        return flag("isCamera", v);
    }

    public PictureSelectionModel isPreviewImage(boolean v) {
        return flag("isPreviewImage", v);
    }

    public PictureSelectionModel isPreviewVideo(boolean v) {
        return flag("isPreviewVideo", v);
    }

    public PictureSelectionModel isOriginalImageControl(boolean v) {
        return flag("isOriginalImageControl", v);
    }

    public PictureSelectionModel isCompress(boolean v) {
        return flag("isCompress", v);
    }

    public PictureSelectionModel isMaxSelectEnabledMask(boolean v) {
        return flag("isMaxSelectEnabledMask", v);
    }

    public PictureSelectionModel isOpenClickSound(boolean v) {
        return flag("isOpenClickSound", v);
    }

    public PictureSelectionModel hideBottomControls(boolean v) {
        return flag("hideBottomControls", v);
    }

    public PictureSelectionModel isSingleDirectReturn(boolean v) {
        return flag("isSingleDirectReturn", v);
    }

    public PictureSelectionModel isAndroidQTransform(boolean v) {
        return flag("isAndroidQTransform", v);
    }

    public PictureSelector getSelector() {
        return selector;
    }

    // No gallery or camera runs here: the request is only recorded
    public void forResult(int requestCode) {
        this.requestCode = requestCode;
    }
}
