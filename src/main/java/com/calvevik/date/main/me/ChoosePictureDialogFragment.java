/*
 * Presents a bottom dialog offering camera, album and cancel. newInstance stores the maximum
 * picture count and the compress and crop flags in the arguments. The dialog style is set in
 * onCreate, and the size is set in onStart, when the dialog window exists. Cancel dismisses the
 * dialog, the camera option calls setupKeyListener, and the album option calls
 * pickImagesWithLimit.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.view.dialog.base.BasePicSelectDialogFragment;

public class ChoosePictureDialogFragment extends BasePicSelectDialogFragment {
    private TextView cancelView;
    private TextView cameraView;
    private TextView albumView;


    public static ChoosePictureDialogFragment newInstance(int maxPicNum, boolean compress, boolean isCrop) {
        Bundle args = new Bundle();
        args.putInt("max_pic_num", maxPicNum);
        args.putBoolean("compress", compress);
        args.putBoolean("crop", isCrop);
        ChoosePictureDialogFragment fragment = new ChoosePictureDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME removes the standard dialog frame, so the look comes from the
        // NormalDialogStyle theme.
        setStyle(STYLE_NO_FRAME, R.style.NormalDialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogSize(1.0F, 0.0F);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_video_picture;
    }


    @Override
    protected void initView(View view) {
        cameraView = (TextView) findView(view, R.id.tv_select_avatar_take_a_photo);
        albumView = (TextView) findView(view, R.id.tv_select_avatar_select_from_album);
        cancelView = (TextView) findView(view, R.id.tv_select_avatar_cancel);
    }

    @Override
    protected void initData() {
        cancelView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });

        cameraView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                setupKeyListener();
            }
        });

        albumView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                pickImagesWithLimit();
            }
        });
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        // Returning true turns on the base class's bottom-window mode for this dialog.
        return true;
    }
}
