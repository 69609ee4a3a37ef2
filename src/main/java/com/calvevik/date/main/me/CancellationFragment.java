/*
 * Shows an account-cancellation screen with one button that leads to the next cancellation step
 * after a confirmation dialog. onContentReady sets up the top bar and finds the button. initData
 * marks it selected, onFirstLoad puts it into its ready state through updateCountdown, and
 * onDataLoaded attaches the click handler. The activity given to newInstance is kept in a field
 * and handed to CancellationActionFragment when the user confirms.
 */
package com.calvevik.date.main.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.model.DialogStyleData;
import com.calvevik.date.view.dialog.AppAlertDialogFragment;
import com.calvevik.date.view.dialog.CommDialogFragment;

public class CancellationFragment extends BaseDataFragment {
    /**
     * Set only by newInstance, not through the arguments bundle, so an instance built any other
     * way carries null here.
     */
    private AppCompatActivity hostActivity;
    private TextView agreeTextView;

    public static CancellationFragment newInstance(AppCompatActivity activity) {
        CancellationFragment fragment = new CancellationFragment();
        fragment.hostActivity = activity;
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_cancellation,
                parent, false);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.cancellation));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        this.agreeTextView = findView(R.id.frag_cancellation_agree_tv);
    }

    @Override
    protected void initData() {
        // Depends on onContentReady having already assigned agreeTextView.
        agreeTextView.setSelected(true);
    }

    @Override
    protected void onFirstLoad() {
        updateCountdown(0);

    }

    /**
     * With 0 the button is enabled, made clickable and labelled with the plain cancellation text.
     * Any other value, for example 5, only formats cancellation_account_delay with 5 and leaves
     * the enabled state as it was. Only 0 is passed in this class.
     */
    private void updateCountdown(long second) {
        if (0 == second) {
            agreeTextView.setEnabled(true);
            agreeTextView.setClickable(true);
            agreeTextView.setText(getString(R.string.cancellation));
        } else {
            agreeTextView.setText(getString(R.string.cancellation_account_delay, second));
        }
    }

    @Override
    protected void onDataLoaded() {
        agreeTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                DialogStyleData dialogStyleData = new DialogStyleData();
                dialogStyleData.title = getString(R.string.confirm_cancellation) + "?";
                dialogStyleData.titleColor = getResources().getColor(R.color.color_33);
                dialogStyleData.msg = getString(R.string.logout_account_hint);
                dialogStyleData.msgColor = getResources().getColor(R.color.color_c3c3);
                dialogStyleData.leftBtnText = getString(R.string.cancel);
                // Marks Cancel as the highlighted button of the two.
                dialogStyleData.leftBtnSelected = true;
                dialogStyleData.rightBtnText = getString(R.string.confirm);

                AppAlertDialogFragment dialog = AppAlertDialogFragment.newInstanceWithStyle(dialogStyleData);
                // Both callbacks dismiss the dialog themselves, and only confirm moves on.
                dialog.setCancelListener(new CommDialogFragment.CommDialogListener() {
                    @Override
                    public void onConfirm() {
                        dialog.dismiss();
                        // Replaces this page inside fragment_content_container with the next
                        // cancellation step and passes the stored host activity along.
                        FragmentNavigator.replaceFragment(getFragmentManager(), CancellationActionFragment.newInstance(hostActivity), R.id.fragment_content_container);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                // Shown through the child fragment manager, so the dialog belongs to this
                // fragment.
                dialog.show(getChildFragmentManager(), "AppAlertDialogFragment");
            }
        });
    }
}
