/*
 * Shows a recharge prompt with an image and a button. Tapping the button closes the dialog and
 * calls CommActivity.startConsumerRechargeType with the source number given to newInstance. That
 * number travels through the arguments under "recharge_intent" and is read back in handleArguments
 * before any click can use it. The dialog sets no listener; the click itself starts the next
 * screen.
 */
package com.calvevik.date.view.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

public class NewRechargeDialogFragment extends BaseDialogFragment {
    /**
     * 0 when the argument is absent, because Bundle.getInt returns 0 for a missing key.
     */
    private int source;

    public static NewRechargeDialogFragment newInstance(int source) {
        Bundle args = new Bundle();
        args.putInt("recharge_intent", source);
        NewRechargeDialogFragment fragment = new NewRechargeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.source = arguments.getInt("recharge_intent");
    }

    @Override
    protected void initView(View view) {
        TextView rechargeTv = findView(view, R.id.recharge_tv);
        ImageView topImage = findView(view, R.id.recharge_top_iv);
        // Glide.with(this) binds the image load to this fragment's lifecycle.
        Glide.with(this)
                .load(R.drawable.icon_recharge_love)
                .dontAnimate()
                .dontAnimate()
                .into(topImage);

        rechargeTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // dismiss only schedules the fragment's removal, so requireActivity on the next
                // line still finds the host activity.
                dismiss();
                CommActivity.startConsumerRechargeType(source, requireActivity());
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, once the dialog's window exists.
        setDialogSize(0.8f,0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_recharege_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }
}
