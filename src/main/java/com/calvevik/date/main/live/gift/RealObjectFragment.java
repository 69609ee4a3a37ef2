/*
 * Shows a screen whose only interactive element is a button that opens a configured web page. The
 * button hides or shows itself based on a state loaded through a `GiftViewModel`. The view model
 * is scoped to the host activity, so this fragment shares its instance with anything else in that
 * activity. Each resume reloads the state and re-renders the button. A failed load with a message
 * produces a toast.
 */
package com.calvevik.date.main.live.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.live.bean.RealObjectState;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.webview.WebViewActivity;
import com.calvevik.date.model.CommRespData;

public class RealObjectFragment extends BaseLazyFragment {
    private TextView actionBtn;
    private GiftViewModel giftViewModel;

    public static RealObjectFragment newInstance() {
        Bundle args = new Bundle();

        RealObjectFragment fragment = new RealObjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        actionBtn = (TextView) findView(R.id.frag_real_object_btn_tv);
        actionBtn.setOnClickListener(new SafeClickListener() {
            // Clicks do nothing while the configured URL is null or empty, so the button can be
            // visible without doing anything.
            @Override
            protected void onClickEvent(View view) {
                String realObjectUrl = GlobalConfigManager.getInstance().getAppConfig().realObjectUrl;
                if (!TextUtils.isEmpty(realObjectUrl)) {
                    WebViewActivity.startWebView(requireActivity(), realObjectUrl);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The view model is taken from the activity rather than the fragment, so its data outlives
        // this fragment and is shared with sibling screens.
        giftViewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_real_object_layout;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // `giftViewModel` must already be set by `initData` before this runs. The load is repeated
        // on every resume, so returning to the screen refreshes the button.
        giftViewModel.loadRealObjectState().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                renderVoteState((CommRespData<RealObjectState>) o);
            }

            public void renderVoteState(CommRespData<RealObjectState> data) {
                if (data.success) {
                    RealObjectState responseData = data.mData;
                    // Only `is_vote == 1` hides the button. A successful response with no data, or
                    // any other value, shows it.
                    if (responseData != null && responseData.is_vote == 1) {
                        actionBtn.setVisibility(View.GONE);
                    } else {
                        actionBtn.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(data.errorMsg)) {
                    ToastUtils.show(data.errorMsg);
                }
            }
        });
    }
}
