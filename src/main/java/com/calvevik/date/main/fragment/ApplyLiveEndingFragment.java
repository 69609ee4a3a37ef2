/*
 * Shows the confirmation screen after an anchor application is submitted: onContentReady sets the
 * top bar title and back icon and binds the back button, and onDataLoaded makes that button close
 * the host activity. The button field is set in onContentReady, so onDataLoaded relies on that
 * having run first.
 */
package com.calvevik.date.main.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;

/**
 * 用户申请主播 提交申请资料后的 提交成功 fragment
 */
public class ApplyLiveEndingFragment extends BaseDataFragment {

    /**
     * Null until onContentReady binds it.
     */
    Button btnBack;

    public static ApplyLiveEndingFragment newInstance() {
        return new ApplyLiveEndingFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_apply_live_ending_layout, container, false);
    }

    @Override
    protected void onContentReady() {

        setTopBarTitle(getString(R.string.add_live));
        setTopBarLeftIconResource(R.drawable.back_black);
        setViewVisible(findView(R.id.base_top_bar_left_iv), true);

        btnBack = (Button) findView(R.id.btn_back);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDataLoaded() {

        btnBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Closes the whole host activity rather than going back one step.
                ApplyLiveEndingFragment.this.finishHostActivity();
            }
        });

    }
}
