package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

/**
 * Shows a bottom-anchored dialog about VIP exposure that changes with the isVip argument. A VIP
 * user sees the opened-exposure image and text and a confirm button that only closes the dialog.
 * Any other user sees the not-opened image and a button that opens the VIP screen and then closes.
 * The flag is read from the arguments in handleArguments before initView uses it.
 */
public class VipExposureDialog extends BaseDialogFragment {
    private boolean isVip;

    public static VipExposureDialog newInstance(boolean isVip) {
        Bundle bundle = new Bundle();
        // The key "is_vip" must match the one handleArguments reads.
        bundle.putBoolean("is_vip", isVip);
        VipExposureDialog vipExposureDialog = new VipExposureDialog();
        vipExposureDialog.setArguments(bundle);
        return vipExposureDialog;
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        isVip = args.getBoolean("is_vip");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        TextView tripleTv = findView(view, R.id.dialog_vip_exposure_tv);
        TextView tripleExposureDesTv = findView(view, R.id.dialog_vip_exposure_des_tv);
        TextView cancelTv = findView(view, R.id.cancel_tv);
        ImageView tripleImage = findView(view, R.id.dialog_vip_exposure_iv);
        TextView confirmTv = findView(view, R.id.confirm_tv);
        // For a VIP user, the open-VIP and cancel views are made INVISIBLE rather than GONE, so
        // they keep their space in the layout. The confirm button takes over closing the dialog.
        if (isVip) {
            confirmTv.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    dismiss();
                }
            });
            confirmTv.setVisibility(View.VISIBLE);
            tripleImage.setImageResource(R.drawable.icon_open_vip_exposure);
            tripleTv.setVisibility(View.INVISIBLE);
            cancelTv.setVisibility(View.INVISIBLE);
            tripleExposureDesTv.setText(getString(R.string.triple_exposure_opened));
        } else {
            tripleImage.setImageResource(R.drawable.icon_not_open_vip_exposure);
            tripleTv.setText(getString(R.string.immediately_open_vip));
        }
        // Registered in both branches, but for a VIP user this view is invisible.
        tripleTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startVip(requireActivity());
                dismiss();
            }
        });
        cancelTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full-width sizing, paired with the bottom window enabled below.
        setDialogSize(1f, 0);
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_vip_exposure_layout;
    }
}
