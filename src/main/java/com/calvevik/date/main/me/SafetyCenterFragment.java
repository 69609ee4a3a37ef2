/*
 * Shows the safety center screen: a top bar with title, back icon and bottom line, and one item
 * row that opens account cancellation.
 */
package com.calvevik.date.main.me;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.view.CommItemTextViewLayout;

public class SafetyCenterFragment extends BaseDataFragment {
    public static SafetyCenterFragment newInstance() {
        SafetyCenterFragment fragment = new SafetyCenterFragment();
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_safety_center, parent, false);
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.safey_center));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
        CommItemTextViewLayout accountCancellation = (CommItemTextViewLayout) findView(R.id.frag_safety_center_account_cancellation_cl);
        // The row's value hint is blanked and its description set to the cancellation text.
        accountCancellation.setValHintTv("");
        accountCancellation.setDesTv(getString(R.string.cancellation));
        accountCancellation.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Cancellation is handled in CommActivity, started from this fragment's context.
                CommActivity.startCancellation(requireContext());
            }
        });
    }

    @Override
    protected void initData() {
    }


}
