/*
 * Shows the screen after a voice call ends, with the other person's avatar and name (or a
 * placeholder icon) and the call duration, all read from fragment arguments. Tapping the report
 * area fetches report types through a repository LiveData, turns them into picker nodes and shows
 * an option picker. Picking an entry posts a report with the call id and the chosen type id. On
 * success it opens the report-success screen with the same user, duration and flag, then leaves
 * this page. Both back controls exit directly.
 */
package com.calvevik.date.main.home.voice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.feedback.model.ReportType;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.picker.dialog.ReportPicker;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CircleImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.picker.OptionPicker;

public class EndCallFragment extends BaseDataFragment implements View.OnClickListener {

    /**
     * When true, the peer's avatar and name are shown and the avatar opens their detail page; when
     * false, a placeholder icon is shown instead.
     */
    private boolean otherToPublic;
    private long callTime;
    private String callId;
    private UserDetailBean userDetail;
    private CircleImageView userIcon;
    private TextView nameText;
    private TextView timeText;
    private Button backButton;
    private LinearLayout reportLayout;
    private RelativeLayout backLayout;
    private OptionPicker pickerView;
    /**
     * Built once from the first non-empty fetch and reused by the cached picker on later taps.
     */
    private List<PickerNode> reportTypes;

    /**
     * The argument keys written here must match the ones initData reads back; callTime and callId
     * travel unchanged to the report request and the success screen.
     */
    public static Fragment newInstance(UserDetailBean userDetail, boolean otherToPublic, long callTime, String callId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_info", userDetail);
        bundle.putBoolean("other_to_public", otherToPublic);
        bundle.putLong("call_time", callTime);
        bundle.putString("call_id", callId);
        EndCallFragment endCallFragment = new EndCallFragment();
        endCallFragment.setArguments(bundle);
        return endCallFragment;
    }

    @Override
    protected View createContentView(ViewGroup inflater) {
        return inflateView(activity, inflater, R.layout.fragment_end_call);
    }

    @Override
    protected void onContentReady() {
        this.backLayout = (RelativeLayout) findView(R.id.rl_back);
        this.reportLayout = (LinearLayout) findView(R.id.ll_report);
        this.userIcon = (CircleImageView) findView(R.id.user_icon);
        this.nameText = (TextView) findView(R.id.tv_name);
        this.timeText = (TextView) findView(R.id.tv_time);
        this.backButton = (Button) findView(R.id.btn_back);
    }

    @Override
    protected void initData() {
        // These reads rely on newInstance having set the arguments, and the view writes below rely
        // on onContentReady having bound the views.
        this.userDetail = getArguments().getParcelable("user_info");
        this.otherToPublic = getArguments().getBoolean("other_to_public");
        this.callTime = getArguments().getLong("call_time");
        this.callId = getArguments().getString("call_id");
        UserInfo user = UserSession.getInstance().getUser();
        // With no session user, the icon, name and time all keep their layout defaults.
        if (user != null) {
            if (this.otherToPublic) {
                Glide.with(this.activity).load(this.userDetail.getAvatar()).into(this.userIcon);
                this.nameText.setText(this.userDetail.getName());
            } else {
                // A sex code of 2 picks the man drawable and any other value picks the woman
                // drawable; the name text is left untouched in this branch.
                this.userIcon.setImageResource(user.getSex() == 2 ? R.drawable.ic_voice_man : R.drawable.ic_voice_woman);
            }
            // The call_time string resource is the format template, filled with the duration as
            // TimeUtils renders it.
            this.timeText.setText(String.format(getString(R.string.call_time), TimeUtils.formatDuration(this.callTime)));
        }
        requestReportTypes();
    }

    private void requestReportTypes() {
        String token = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.reportTypePath).param("access_token", token);
        request.execute(new ApiCallback<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        this.backButton.setOnClickListener(this);
        this.backLayout.setOnClickListener(this);
        this.reportLayout.setOnClickListener(this);
        if (this.otherToPublic) {
            // The detail page is only reachable in the public case, keyed by the peer's id.
            this.userIcon.setOnClickListener(view -> {
                UserDetailActivity.start(EndCallFragment.this.requireContext(), this.userDetail.getId());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            });
        }
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both back controls share one exit path, and any other view falls through to the tracking
        // call only.
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.rl_back:
                exitPage();
                break;
            case R.id.ll_report:
                loadReportTypes();
                break;
        }
        // Tracking runs after the action for every view routed to this listener.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void loadReportTypes() {
        showLoading(false);
        // The observer is bound to this fragment's lifecycle, so results stop arriving once the
        // fragment is destroyed; the loading indicator shown above is cleared in
        // onReportTypesLoaded.
        ApiRepository.getInstance().fetchReportTypes(UserSession.getInstance().getAccessToken(), "5").observe(this, reportTypes -> this.onReportTypesLoaded(reportTypes));
    }

    private void onReportTypesLoaded(List<ReportType> reportTypes) {
        dismissLoading();
        // A null or empty list counts as failure: a toast is shown and the page closes rather than
        // showing an empty picker.
        if (reportTypes != null && reportTypes.size() > 0) {
            showReportPicker(reportTypes);
        } else {
            ToastUtils.show(getString(R.string.request_fail));
            exitPage();
        }
    }

    private void showReportPicker(List<ReportType> types) {
        // Later taps skip conversion, so a newer fetched list does not replace the cached nodes.
        if (this.reportTypes == null) {
            this.reportTypes = new ArrayList<>(types.size());
            for (int i = 0; i < types.size(); i++) {
                PickerNode node = new PickerNode();
                // The type id becomes the node value that onReportPicked later sends as tid; the
                // content text is the visible label.
                node.value = String.valueOf(types.get(i).getId());
                node.label = types.get(i).getContent();
                this.reportTypes.add(node);
            }
        }
        if (this.pickerView == null) {
            this.pickerView = new ReportPicker().createPickerView(
                    requireContext(), 1, 5, (p, positions, values) -> EndCallFragment.this.onReportPicked(p, positions, values));
            // The node list is wrapped in a one-element array as the picker's data.
            this.pickerView.setData(new List[]{this.reportTypes});
        }
        this.pickerView.show();
    }

    private void onReportPicked(OptionPicker p, int[] position, org.jaaksi.pickerview.dataset.OptionDataSet[] value) {
        // Only the first selected entry is used, and its value is the type id string set in
        // showReportPicker.
        submitReport(value[0].getValue());
    }

    private void submitReport(String rtype) {
        String token = PreferenceStore.getString("access_token");
        // The token is read from preferences here, while loadReportTypes takes it from the
        // session.
        LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.reportSubmitPath)
                .param("access_token", token)
                .param("call_id", this.callId)
                .param("tid", rtype);
        request.execute(new ApiCallback<Object>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                // The success screen is started before this page exits, carrying the same user,
                // duration and public flag this fragment received.
                CommActivity.startReportSuccess(
                        EndCallFragment.this.requireContext(), EndCallFragment.this.userDetail, EndCallFragment.this.callTime, EndCallFragment.this.otherToPublic);
                EndCallFragment.this.exitPage();
            }

            @Override
            public void onError(ApiException e) {
                // On failure the page stays open, so the user can pick a type again.
                ToastUtils.show(EndCallFragment.this.getString(R.string.request_fail));
            }

            @Override
            public void onCompleted() {
            }
        });
    }
}
