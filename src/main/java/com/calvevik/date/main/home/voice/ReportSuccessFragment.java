/*
 * Shows the confirmation screen after a call report succeeds, built from the same user, duration
 * and public flag that EndCallFragment passes. It fills either the peer's avatar and name or a
 * placeholder icon, then the formatted call duration. Both back controls exit through
 * SafeClickListener callbacks.
 */
package com.calvevik.date.main.home.voice;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CircleImageView;

public class ReportSuccessFragment extends BaseDataFragment {

    private CircleImageView userIcon;
    private TextView nameText;
    private TextView timeText;
    private Button backButton;
    private RelativeLayout backLayout;

    /**
     * Keys must match those read in initData; there is no call id, since nothing is submitted from
     * this screen.
     */
    public static Fragment newInstance(UserDetailBean userDetail, long callTime, boolean otherToPublic) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_info", userDetail);
        bundle.putLong("call_time", callTime);
        bundle.putBoolean("other_to_public", otherToPublic);
        ReportSuccessFragment reportSuccessFragment = new ReportSuccessFragment();
        reportSuccessFragment.setArguments(bundle);
        return reportSuccessFragment;
    }

    @Override
    protected View createContentView(ViewGroup inflater) {
        return inflateView(activity, inflater, R.layout.fragment_report_success);
    }

    @Override
    protected void onContentReady() {
        this.backLayout = (RelativeLayout) findView(R.id.rl_back);
        this.userIcon = (CircleImageView) findView(R.id.user_icon);
        this.backButton = (Button) findView(R.id.btn_back);
        this.timeText = (TextView) findView(R.id.tv_time);
        this.nameText = (TextView) findView(R.id.tv_name);
    }

    @Override
    protected void initData() {
        boolean otherToPublic = getArguments().getBoolean("other_to_public");
        long callTime = getArguments().getLong("call_time");
        UserDetailBean userDetail = getArguments().getParcelable("user_info");
        UserInfo user = UserSession.getInstance().getUser();
        // Public shows the peer's name and avatar; otherwise the placeholder depends on the
        // session user's sex code, so that branch needs a logged-in user.
        if (otherToPublic) {
            this.nameText.setText(userDetail.getName());
            Glide.with(this.activity).load(userDetail.getAvatar()).into(this.userIcon);
        } else {
            this.userIcon.setImageResource(user.getSex() == 2 ? R.drawable.ic_voice_man : R.drawable.ic_voice_woman);
        }
        // The duration is formatted the same way as on the end-call screen, using the call_time
        // template.
        this.timeText.setText(String.format(getString(R.string.call_time), TimeUtils.formatDuration(callTime)));
    }

    @Override
    protected void onDataLoaded() {
        // Both back controls exit the page, with each tap delivered to onClickEvent by the
        // SafeClickListener base.
        this.backLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                ReportSuccessFragment.this.exitPage();
            }
        });
        this.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                ReportSuccessFragment.this.exitPage();
            }
        });
    }

    @Override // com.calvevik.date.base.BaseDataFragment
    protected boolean hasTopBar() {
        return false;
    }
}
