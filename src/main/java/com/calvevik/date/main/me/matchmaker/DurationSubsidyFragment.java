/*
 * Shows the matchmaker's duration-subsidy totals and a list of subsidy records. initData binds the
 * recycler to subsidyList and starts the request. Success fills the totals and appends the records
 * to that shared list before the adapter is notified, while failure shows the error view. The
 * question-mark icon opens a hint dialog.
 */
package com.calvevik.date.main.me.matchmaker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.ContentHintDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.DurationSubsidyBean;
import com.calvevik.date.main.me.adapter.DurationSubsidyAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DurationSubsidyFragment extends BaseDataFragment {
    private TextView subsidyNumText, upRewardText, totalLiveTimeText, totalValidTimeText;
    private ImageView doubtIcon;
    private RecyclerView subsidyRecycler;

    /**
     * Shared with the adapter created in initData; handleSubsidyInfo appends to it in place.
     */
    private List<DurationSubsidyBean.SubsidyListBean> subsidyList = new ArrayList<>();
    private DurationSubsidyAdapter subsidyAdapter;

    public DurationSubsidyFragment() {

    }

    public static Fragment newInstance() {
        return new DurationSubsidyFragment();
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_duration_subsidy);
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected void onContentReady() {
        setTopBarTitle(getString(R.string.me_duration_subsidy));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        upRewardText = findView(R.id.tv_up_reward);
        subsidyNumText = findView(R.id.tv_subsidy_num);
        totalLiveTimeText = findView(R.id.tv_total_live_time);
        totalValidTimeText = findView(R.id.tv_total_valid_connect_time);
        subsidyRecycler = findView(R.id.recycle_duration_subsidy);
        doubtIcon = findView(R.id.iv_doubt);
    }

    @Override
    protected void onDataLoaded() {
        // The tapped view is passed on so the click can be reported to the analytics tracker after
        // the dialog is shown.
        doubtIcon.setOnClickListener(v -> showSubsidyDialog(v));
    }

    private void showSubsidyDialog(View clickView) {
        ContentHintDialog contentHintDialog = new ContentHintDialog(getString(R.string.dialog_duration_subsidy), "suration_subsidy");
        contentHintDialog.show(getChildFragmentManager(), "GiftRewardRateDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected void initData() {
        subsidyRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        subsidyAdapter = new DurationSubsidyAdapter(activity, subsidyList);
        subsidyRecycler.setAdapter(subsidyAdapter);

        // The request starts only after the adapter exists, because handleSubsidyInfo notifies it.
        loadSubsidyInfo();
    }

    /**
     * Shows the loading view and posts the access token. Success renders the data, and an error
     * swaps in the error view.
     */
    private void loadSubsidyInfo() {
        showLoading2();
        String access_token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.matchMakerSubsidyInfoPath).params("access_token", access_token).requestResult(new ApiCallback<DurationSubsidyBean>() {
            @Override
            public void onSuccess(DurationSubsidyBean result) {
                handleSubsidyInfo((DurationSubsidyBean) result);
            }

            @Override
            public void onError(ApiException e) {
                showError();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }
        });
    }

    public void handleSubsidyInfo(DurationSubsidyBean durationSubsidyBean) {
        showContent();

        // addAll appends without clearing, so the list holds the records of every successful load
        // since the fragment was created.
        subsidyList.addAll(durationSubsidyBean.getSubsidy_list());

        // Large amounts are shown with one decimal place
        if (Double.parseDouble(durationSubsidyBean.getTotal_subsidy_money()) > 1000) {
            // Amounts over 1000 are parsed and rounded to one decimal, so "1234.56" becomes
            // "1234.6". Amounts of 1000 or less show the server string unchanged, so "999.99"
            // stays as it is. A non-numeric string throws NumberFormatException.
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String format = decimalFormat.format(Double.parseDouble(durationSubsidyBean.getTotal_subsidy_money()));
            subsidyNumText.setText(format);
        } else
            subsidyNumText.setText(durationSubsidyBean.getTotal_subsidy_money());

        totalLiveTimeText.setText(durationSubsidyBean.getTotal_live_time());

        totalValidTimeText.setText(durationSubsidyBean.getTotal_valid_connect_time());

        // The up reward follows the same rule: above 1000 it is reformatted to one decimal,
        // otherwise it is shown unchanged.
        if (Double.parseDouble(durationSubsidyBean.getUp_reward()) > 1000) {
            DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
            String format1 = decimalFormat1.format(Double.parseDouble(durationSubsidyBean.getUp_reward()));
            upRewardText.setText(format1);
        } else
            upRewardText.setText(durationSubsidyBean.getUp_reward());

        // Notified last, after the totals are set, so the recycler shows the records appended
        // above.
        subsidyAdapter.notifyDataSetChanged();
    }
}
