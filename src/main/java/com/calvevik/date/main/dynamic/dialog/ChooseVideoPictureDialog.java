/*
 * Shows a bottom dialog offering to take a photo, pick from the album (pictures only, or pictures
 * and video when allowed) or cancel. The options travel as fragment arguments built in newInstance
 * and read back in handleArguments. Every picker starts with the same request code, and
 * onActivityResult turns the picked LocalMedia list into either that raw list, when a video was
 * picked, or a list of file paths. The result goes to the OnMediaChosenListener set through
 * setCancelListener and the dialog closes; onDestroy drops the listener.
 */
package com.calvevik.date.main.dynamic.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.FileProviderUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.message.call.VideoCallManager;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.PictureUtils;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.SdkVersionUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseVideoPictureDialog extends BaseDialogFragment {
    /**
     * crop and compress go to every picker and, below Android Q, decide which processed path
     * onActivityResult prefers.
     */
    private boolean crop;
    private boolean compress;

    /**
     * Limits come from the arguments; maxPicNum is raised to at least 1 in handleArguments.
     */
    private int maxVideoNum;
    private int maxPicNum;
    private int maxFileSize;

    private boolean canChooseVideo;

    private TextView titleView;
    private TextView takePhotoView;
    private TextView albumView;
    private TextView cancelView;

    public interface OnMediaChosenListener {
        /**
         * 选择
         *
         * @param media 选择的数据
         */
        void onPathsChosen(List<String> media);

        /**
         * 返回数据源
         */
        void onMediaChosen(List<LocalMedia> media);
    }

    private OnMediaChosenListener listener;

    /**
     * Every option goes into the argument bundle so it is restored with the fragment; the keys
     * must match those read in handleArguments.
     */
    public static ChooseVideoPictureDialog newInstance(boolean canChooseVideo, int maxFileSize, int maxVideoNum, int maxPicNum, boolean compress, boolean crop) {
        Bundle args = new Bundle();
        args.putBoolean("can_choose_video", canChooseVideo);
        args.putInt("max_file_size", maxFileSize);
        args.putInt("max_video_num", maxVideoNum);
        args.putInt("max_pic_num", maxPicNum);
        args.putBoolean("compress", compress);
        args.putBoolean("crop", crop);

        ChooseVideoPictureDialog fragment = new ChooseVideoPictureDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle argument) {
        canChooseVideo = argument.getBoolean("can_choose_video");
        maxVideoNum = argument.getInt("max_video_num");
        maxPicNum = argument.getInt("max_pic_num");
        maxFileSize = argument.getInt("max_file_size");
        compress = argument.getBoolean("compress");
        crop = argument.getBoolean("crop");

        // A zero or negative picture limit becomes 1, so 0 and -3 both allow one picture; the
        // other limits are kept as given.
        if (maxPicNum <= 0) {
            maxPicNum = 1;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1f, 0f);
    }

    @Override
    protected void initView(View view) {
        titleView = findView(view, R.id.tv_select_avatar_title_tv);
        takePhotoView = findView(view, R.id.tv_select_avatar_take_a_photo);
        albumView = findView(view, R.id.tv_select_avatar_select_from_album);
        cancelView = findView(view, R.id.tv_select_avatar_cancel);
    }

    @Override
    protected void initData() {
        // The title changes only when video is allowed; otherwise the layout's own title stays.
        if (canChooseVideo) {
            titleView.setText(getString(R.string.dynamic_choose_picture_video));
        }

        takePhotoView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                setupKeyListener();
            }
        });

        albumView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // With video allowed, the combined picker also gets the file-size and video
                // limits; otherwise a pictures-only picker is capped at maxPicNum.
                if (canChooseVideo) {
                    pickVideoOrPictures();
                } else {
                    pickPictures();
                }
            }
        });

        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
    }

    /**
     * 拍照,通话中不可用
     */
    private void setupKeyListener() {
        // Taking a photo is refused while a video call is active: a toast appears and no picker
        // opens.
        if (VideoCallManager.getInstance().isCalling()) {
            ToastUtils.showToast((Object) getString(R.string.calling_state));
            return;
        }
        // All three pickers use request code 6666, the only code onActivityResult accepts.
        PictureUtils.openPicker(this, compress, crop, 6666);
    }

    /**
     * 选择图片
     */
    private void pickPictures() {
        PictureUtils.openPickerWithStyle(this, maxPicNum, compress, crop, 6666);
    }

    /**
     * 选择视频或者图片,图片支持加裁剪
     */
    private void pickVideoOrPictures() {
        PictureUtils.openPickerWithCrop(this, maxFileSize, maxVideoNum, maxPicNum, compress, crop, 6666);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results for other request codes are ignored, and the dialog stays
        // open.
        if (resultCode != Activity.RESULT_OK || requestCode != 6666) {
            return;
        }

        if (data == null) {
            return;
        }

        final List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);

        // With no listener the picks are dropped and the dialog just closes.
        if (listener == null) {
            dismiss();
            return;
        }

        // Video results skip path resolution: the whole LocalMedia list goes to onMediaChosen
        // instead of onPathsChosen.
        if (canChooseVideo && containsVideo(result)) {
            listener.onMediaChosen(result);
            dismiss();
            return;
        }

        final List<String> selectList = new ArrayList<>();

        for (int index = 0; index < result.size(); index++) {
            String realPath = null;

            // Path lookup order: if SdkVersionUtils.checkedAndroid_Q() is true, use d(). Otherwise use c() when crop is set,
            // else b() when compress is set. If that is still empty, fall back to a() as below.
            if (SdkVersionUtils.checkedAndroid_Q()) {
                realPath = result.get(index).getAndroidQToPath();
            } else {
                if (crop) {
                    realPath = result.get(index).getCutPath();
                } else if (compress) {
                    realPath = result.get(index).getCompressPath();
                }
            }

            // 如果不是经过裁剪或压缩
            if (TextUtils.isEmpty(realPath)) {
                realPath = result.get(index).getPath();

                // 处理 content:// 路径
                if (!TextUtils.isEmpty(realPath) && realPath.startsWith("content://")) {
                    realPath = result.get(index).getRealPath();

                    if (TextUtils.isEmpty(realPath)) {
                        realPath = FileProviderUtils.getFilePath(requireContext(), Uri.parse(result.get(index).getPath()));
                    }
                }
            }

            // One entry is added per item in selection order, even when every lookup left it
            // empty, so the list is as long as result.
            selectList.add(realPath);
        }

        listener.onPathsChosen(selectList);
        dismiss();
    }

    /**
     * 是否选择了视频
     *
     * @param result 数据源
     */
    private boolean containsVideo(List<LocalMedia> result) {
        // Only the first item's MIME type is checked, so a mixed selection counts as video only
        // when a video was picked first; an empty list never does.
        final int size = result.size();
        if (size == 0) {
            return false;
        }
        final String mimeType = result.get(0).getMimeType();
        return com.luck.picture.lib.config.PictureMimeType.isHasVideo(mimeType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the listener here means the dialog no longer references the caller once it is
        // destroyed.
        listener = null;
    }

    /**
     * Registers the listener that receives both path and media results; it has to be set before a
     * pick completes or the picks are dropped.
     */
    public void setCancelListener(OnMediaChosenListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_video_picture;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }
}
