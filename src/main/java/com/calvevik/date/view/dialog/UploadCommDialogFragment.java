/*
 * A bottom-anchored image-upload dialog with take-photo, pick-from-album and cancel rows, built on
 * BasePicSelectDialogFragment. The factory stores the image limit and the compress and crop flags
 * in the arguments Bundle. initView looks up the three rows and initData attaches their click
 * handlers. initView must therefore run first, or the listeners would be set on null fields.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;

/**
 * 上传图片界面
 */
public class UploadCommDialogFragment extends BasePicSelectDialogFragment {

    private TextView takePhotoView;
    private TextView selectFromAlbumView;
    private TextView cancelView;

    /**
     * maxImageNum is stored exactly as given; no range check happens here.
     */
    public static UploadCommDialogFragment newInstance(int maxImageNum, boolean needCompress, boolean needCrop) {
        Bundle args = new Bundle();
        args.putInt("max_pic_num", maxImageNum);
        args.putBoolean("compress", needCompress);
        args.putBoolean("crop", needCrop);
        UploadCommDialogFragment fragment = new UploadCommDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized after super.onStart, by which point the DialogFragment has created its dialog
        // window.
        setDialogSize(1F, 0F);
    }


    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected boolean useNormalStyle() {
        // Always the normal style, unlike TipsDialogFragment, which makes it configurable.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_upload_pic_layout;
    }


    @Override
    protected void initView(View view) {
        // All three ids must exist in dialog_upload_pic_layout, or initData fails on a null view.
        takePhotoView = findView(view, R.id.tv_select_avatar_take_a_photo);
        selectFromAlbumView = findView(view, R.id.tv_select_avatar_select_from_album);
        cancelView = findView(view, R.id.tv_select_avatar_cancel);

    }

    @Override
    protected void initData() {
        takePhotoView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // The take-photo row calls the inherited setupKeyListener.
                setupKeyListener();
            }
        });

        selectFromAlbumView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                pickImagesWithLimit();
            }
        });
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Cancel only dismisses; no selection result is produced.
                dismiss();
            }
        });

    }
}
