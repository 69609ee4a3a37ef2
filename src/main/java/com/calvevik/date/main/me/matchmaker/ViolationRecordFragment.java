/*
 * Lists the current user's matchmaker violation records. initView sets up the top bar and finds
 * the list and the empty-state layout. initData sets up the RecyclerView with an adapter over a
 * shared records list, then requests the report list with the stored access token. An empty
 * response shows the empty layout in place of the list. A non-empty response appends the records
 * to the shared list and refreshes the adapter.
 */
package com.calvevik.date.main.me.matchmaker;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.ViolationRecordBean;
import com.calvevik.date.main.me.adapter.ViolationRecordAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ViolationRecordFragment extends BaseLazyFragment {

    private RecyclerView recordRecyclerView;
    private ViolationRecordAdapter recordAdapter;
    private LinearLayout emptyLayout;

    /**
     * The adapter gets this same list instance, so records must be changed in place and then
     * announced with notifyDataSetChanged; swapping in a new list would leave the adapter showing
     * the old one.
     */
    private List<ViolationRecordBean.ListBean> records = new ArrayList<>();

    public static Fragment newInstance() {
        return new ViolationRecordFragment();
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_violation_record;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarTitle(getString(R.string.violation_record));
        setTopBarBottomLineVisible(true);
        recordRecyclerView = (RecyclerView) findView(R.id.recycle_record);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);
    }

    @Override
    protected void initData() {
        loadRecords();
    }

    private void loadRecords() {
        // The layout manager and adapter are attached before the request, so the list exists,
        // empty, while the response is pending.
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recordAdapter = new ViolationRecordAdapter(activity, records);
        recordRecyclerView.setAdapter(recordAdapter);
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request =
                (LiveDataRequest) HttpClient.createRequest(ApiUrls.baseUrl + ApiUrls.matchMakerReportListPath)
                        .addParam("access_token", accessToken);
        request.execute(new ApiCallback<ViolationRecordBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ViolationRecordBean violationRecordBean) {
                handleBean(violationRecordBean);
            }

            @Override
            public void onError(ApiException e) {
                // Errors are logged and toasted; the list and the empty layout stay as they are,
                // so a failure is not shown as "no records".
                Logger.debug("violationRecordBean:" + e.getMessage());
                ToastUtils.show((Object) e.getMessage());
            }

            @Override
            public void onCompleted() {

            }

            private void handleBean(ViolationRecordBean bean) {
                // The whole bean is serialised to JSON only for the debug log.
                Logger.debug("violationRecordBean:" + new Gson().toJson(bean));
                // getList() must be non-null here; an empty list switches the screen to the empty
                // layout and leaves records untouched.
                if (bean.getList().size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recordRecyclerView.setVisibility(View.GONE);
                } else {
                    // Records are appended, not replaced, so a second successful load would show
                    // each entry twice.
                    records.addAll(bean.getList());
                    recordAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
