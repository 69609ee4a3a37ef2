/*
 * Lists the report reasons for one action and opens ReportFragment for the chosen one. initData
 * reads the action and the target ids, shows the loading page and sets up the list. If logged in,
 * it fetches reasons with the access token, and a non-empty result fills ReportAdapter and shows
 * the content. A null or empty result, or no login, toasts and closes the host activity. Tapping a
 * reason opens ReportFragment in this fragment's content container, carrying the reason text and
 * id with the stored ids.
 */
package com.calvevik.date.main.me.report;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.FragmentNavigator;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.adapter.ReportAdapter;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;

import java.util.List;

/**
 * 举报.
 */

public class ReportListFragment extends BaseDataFragment {

    private RecyclerView recyclerView;//内容容器
    private ReportAdapter reportAdapter;
    private String reportAction;
    private String userId;
    private String groupId;

    /**
     * The keys must match the ones read back in initData.
     */
    public static ReportListFragment newInstance(String reportAction, String userId, String groupId) {
        Bundle fragmentArgument = new Bundle();
        fragmentArgument.putString("report_action", reportAction);
        fragmentArgument.putString("report_user_id", userId);
        fragmentArgument.putString("report_group_id", groupId);
        ReportListFragment fragment = new ReportListFragment();
        fragment.setArguments(fragmentArgument);
        return fragment;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_report);
    }

    @Override
    protected void onContentReady() {
        recyclerView = (RecyclerView) findView(R.id.frag_report_rv);
        setTopBarTitle(getString(R.string.report));
        setTopBarRightTextEnabled(false);
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            reportAction = bundle.getString("report_action");
            userId = bundle.getString("report_user_id");
            groupId = bundle.getString("report_group_id");
        }

        // The loading page stays until onReportsLoaded calls showContent, or the page closes.
        showLoading2();

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());

        recyclerView.setLayoutManager(layoutManager);

        // Adding 0.5 before the int cast rounds the pixel size, for example 16.6 becomes 17.
        int topMargin = (int) (getResources().getDimension(R.dimen.sw_dp_11) + 0.5F);
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration(requireContext(),
                getResources().getDrawable(R.drawable.divider_comm_drawable), topMargin));
        reportAdapter = new ReportAdapter(recyclerView);
        recyclerView.setAdapter(reportAdapter);
        //获取数据
        loadReports();
    }

    private void loadReports() {
        // A logged-out user gets a toast and the page closes without any request.
        if (UserSession.getInstance().isLoggedIn()) {
            ApiRepository.getInstance().fetchReportReasons(UserSession.getInstance().getAccessToken(),
                    reportAction).observe(this, reportTypes -> {
                onReportsLoaded(reportTypes);
            });
        } else {
            ToastUtils.show(getString(R.string.no_login));
            finishHostActivity();
        }
    }

    private void onReportsLoaded(List<ReportType> data) {
        // A null or empty list counts as failure and closes the page instead of showing an empty
        // list.
        if (data != null && data.size() > 0) {
            reportAdapter.setReportTypes(data);
            showContent();
        } else {
            ToastUtils.show(getString(R.string.request_fail));
            finishHostActivity();
        }
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    protected void exitPage() {
        super.exitPage();
    }

    @Override
    protected void onDataLoaded() {
        reportAdapter.setOnItemClickListener(position -> openReport(position));
    }

    private void openReport(int position) {
        // getItem can return null, in which case the tap is ignored.
        ReportType reportType = reportAdapter.getItem(position);
        if (reportType != null) {
            String reportText = reportType.getContent();
            // The numeric id becomes the string type that ReportFragment sends with the upload.
            String type = String.valueOf(reportType.getId());
            // Uses the child fragment manager, so ReportFragment is placed inside this fragment's
            // content container.
            FragmentNavigator.showFragment(getChildFragmentManager(),
                    ReportFragment.newInstance(userId, groupId, reportText, type), getContentContainerId());
        }
    }
}
