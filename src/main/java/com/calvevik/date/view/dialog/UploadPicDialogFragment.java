/*
 * A bottom-anchored image-upload dialog with take-photo, pick-from-album and cancel rows, built on
 * BasePicSelectDialogFragment. It uses the dialog_register_select_avatar layout. Its style is set
 * directly in onCreate rather than through useNormalStyle. The factory stores the image limit and
 * the compress and crop flags in the arguments Bundle. initView finds the rows and initData wires
 * their clicks, so initView has to run first.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;

/**
 * 上传图片对话框
 */
public class UploadPicDialogFragment extends BasePicSelectDialogFragment {

    private TextView takePhotoView;
    private TextView selectFromAlbumView;
    private TextView cancelView;

    /**
     * Takes the same three arguments and keys as UploadCommDialogFragment.newInstance.
     */
    public static UploadPicDialogFragment newInstance(int maxImageNum, boolean needCompress, boolean needCrop) {
        Bundle args = new Bundle();
        args.putInt("max_pic_num", maxImageNum);
        args.putBoolean("compress", needCompress);
        args.putBoolean("crop", needCrop);
        UploadPicDialogFragment fragment = new UploadPicDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because a DialogFragment applies its style when it builds the dialog
        // in onCreateDialog. Calling it after that point would not change a dialog that already
        // exists.
        setStyle(STYLE_NO_FRAME, R.style.NormalDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resized in onStart, after the dialog window exists.
        setDialogSize(1F, 0F);
    }

    @Override
    protected void initView(View view) {
        // These ids must be present in dialog_register_select_avatar, or initData dereferences
        // null.
        takePhotoView = findView(view, R.id.tv_select_avatar_take_a_photo);
        selectFromAlbumView = findView(view, R.id.tv_select_avatar_select_from_album);
        cancelView = findView(view, R.id.tv_select_avatar_cancel);

    }

    @Override
    protected void initData() {
        // Listener order has no effect; each row gets its own independent handler.
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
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
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_register_select_avatar;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        // Anchors the window at the bottom.
        return true;
    }
}
