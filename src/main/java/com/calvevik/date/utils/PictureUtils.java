/*
 * Launches the PictureSelector media picker with this app's shared settings and turns its result
 * Intent into LocalMediaBean objects. Each open method builds one builder chain that ends in
 * forResult, so the picked media come back through onActivityResult of the fragment or activity
 * passed in, where getSelectedMedia reads them. The gallery variants share a slide-up/slide-down
 * window animation, the app picture style, a Glide image engine, compression, a 1:1 crop at
 * 800×800, and a click sound that is muted while a video call is in progress.
 */
package com.calvevik.date.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.calvevik.common.glide.GlideConfig;
import com.calvevik.date.R;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.model.LocalMediaBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.util.ArrayList;
import java.util.List;

public class PictureUtils {

    /**
     * 从相册返回结果中读取已选择的媒体
     */
    public static List<LocalMediaBean> getSelectedMedia(Intent data) {
        // Returns an empty list, never null, when data is null or the selection is empty. 9 is
        // only the initial capacity, not a limit.
        List<LocalMediaBean> mSelectList = new ArrayList<>(9);
        if (null != data) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Copies each library LocalMedia field by field, so callers depend only on
                // LocalMediaBean; fields not copied here are lost.
                for (LocalMedia localMedia : selectList) {
                    LocalMediaBean localMediaBean = new LocalMediaBean();
                    localMediaBean.fileName = localMedia.getFileName();
                    localMediaBean.path = localMedia.getPath();
                    localMediaBean.compressPath = localMedia.getCompressPath();
                    localMediaBean.cutPath = localMedia.getCutPath();
                    localMediaBean.mimeType = localMedia.getMimeType();
                    localMediaBean.width = localMedia.getWidth();
                    localMediaBean.height = localMedia.getHeight();
                    // androidQPath is the copy path the library fills when
                    // isAndroidQTransform(true) is set, as the last two open methods do.
                    localMediaBean.androidQPath = localMedia.getAndroidQToPath();
                    localMediaBean.originPath = localMedia.getOriginalPath();
                    mSelectList.add(localMediaBean);
                }
            }
        }
        return mSelectList;
    }

    /**
     * 打开相册
     */
    public static void openPicker(Fragment fragment, boolean isOpenCamera, boolean isFreedomSize, int maxSelectNum) {
        // Opens the camera for a photo rather than the gallery, in single selection mode (1), and
        // returns the single result directly. The request code seen in onActivityResult is the
        // maxSelectNum argument.
        PictureSelector.create(fragment)
                .openCamera(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .selectionMode(1)
                .isSingleDirectReturn(true)
                .isWeChatStyle(true)
                .isOpenClickSound(false)
                .freeStyleCropEnabled(isFreedomSize)
                .isCamera(isOpenCamera)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(maxSelectNum);
    }

    /**
     * 打开相册（自定义主题与启动退出动画）
     */
    public static void openPickerWithStyle(Fragment fragment, int maxSelectNum, boolean isOpenCamera,
                                           boolean isFreedomSize, int selectionMode) {
        // The two anim resources are applied to every enter and exit transition of the picker
        // window.
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);

        // Images only, with multiple selection (2) up to maxSelectNum in a four-column grid.
        // isOpenCamera adds the camera tile, isFreedomSize enables free-form crop, and the request
        // code returned is selectionMode.
        PictureSelector.create(fragment)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .imageEngine(GlideConfig.createGlideEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(fragment.getContext()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .maxSelectNum(maxSelectNum)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                .selectionMode(2)
                .isSingleDirectReturn(true)
                .isOpenClickSound(!VideoCallManager.getInstance().isCalling())
                .freeStyleCropEnabled(isFreedomSize)
                .isCamera(isOpenCamera)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(selectionMode);
    }

    /**
     * 打开相册（自定义主题与启动退出动画）
     */
    public static void openPickerWithCrop(Fragment fragment, int aspectRatioX, int cropWidth,
                                          int selectionMode, boolean isOpenCamera, boolean isFreedomSize,
                                          int maxSelectNum) {
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);

        // Shows images and videos (ofAll) with video preview on. Here the selection cap takes the
        // selectionMode argument, isFreedomSize turns cropping on, isOpenCamera turns image
        // preview on, cropWidth is the minimum compress size, aspectRatioX is the size multiplier,
        // and maxSelectNum is the request code. isAndroidQTransform(true) makes the library fill
        // androidQPath.
        PictureSelector.create(fragment)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofAll())
                .loadImageEngine(GlideConfig.createGlideEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(fragment.getContext()))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .maxSelectNum(selectionMode)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                .selectionMode(2)
                .isAndroidQTransform(true)
                .isOpenClickSound(!VideoCallManager.getInstance().isCalling())
                .isEnableCrop(isFreedomSize)
                .isPreviewImage(isOpenCamera)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .minimumCompressSize(cropWidth)
                .isPreviewVideo(true)
                .sizeMultiplier((float) aspectRatioX)
                .forResult(maxSelectNum);
    }

    /**
     * 打开相册（自定义主题与启动退出动画）
     */
    public static void openPickerFromActivity(Activity activity, int selectionMode, int maxSelectNum,
                                              boolean isOpenCamera, boolean isFreedomSize, int aspectRatioX) {
        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.ofAllAnimation(R.anim.picture_anim_up_in, R.anim.picture_anim_down_out);

        // Activity variant, so the result arrives in that activity's onActivityResult.
        // selectionMode sets the minimum number to pick and maxSelectNum the maximum,
        // isFreedomSize enables crop, isOpenCamera enables image preview, and aspectRatioX is the
        // request code.
        PictureSelector.create(activity)
                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                .loadImageEngine(GlideConfig.createGlideEngine())
                .setPictureStyle(PictureStyles.createPictureStyle(activity))
                .isWeChatStyle(true)
                .imageSpanCount(4)
                .minSelectNum(selectionMode)
                .maxSelectNum(maxSelectNum)
                .setPictureWindowAnimationStyle(windowAnimationStyle)
                .selectionMode(2)
                .isAndroidQTransform(true)
                .isOpenClickSound(!VideoCallManager.getInstance().isCalling())
                .isEnableCrop(isFreedomSize)
                .isPreviewImage(isOpenCamera)
                .isCompress(true)
                .withAspectRatio(1, 1)
                .cropImageWideHigh(800, 800)
                .showCropFrame(false)
                .showCropGrid(false)
                .rotateEnabled(false)
                .scaleEnabled(false)
                .forResult(aspectRatioX);
    }
}
