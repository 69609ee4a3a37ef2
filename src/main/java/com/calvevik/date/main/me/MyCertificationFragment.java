/*
 * Shows the user's verification state: phone number, real-person status (only made visible for
 * female users) and identity status. It draws from the cached user in UserSession and asks for a
 * refresh when none is cached. It also observes session data, so later user updates redraw the
 * screen and action events can mark identity as verified. The click handlers start the matching
 * verification flow based on the status code held at click time; once a status label is disabled,
 * its click stops working.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.model.UserAction;

public class MyCertificationFragment extends BaseLazyFragment {

    private TextView phoneText;
    private TextView realCertText;
    private TextView realStatusText;
    private TextView nameStatusText;

    public static MyCertificationFragment newInstance() {
        return new MyCertificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_certification;
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarTitle(getString(R.string.my_certification));
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(false);
        setTopBarBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.color_F5F6FA));
        // The top bar container gets the same color as the top bar so the header reads as one
        // strip.
        findView(R.id.top_bar_container_fl).setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.color_F5F6FA));

        phoneText = (TextView) findView(R.id.tv_my_certification_phone);

        realCertText = (TextView) findView(R.id.tv_my_certification_real_certification);
        realStatusText = (TextView) findView(R.id.tv_my_certification_real_certification_status);
        nameStatusText = (TextView) findView(R.id.tv_my_certification_name_certification_status);
    }

    @Override
    protected void initData() {
        // Renders at once from the cache; if there is none, refreshUser is requested, and the
        // observer registered just after draws the user when it arrives.
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo != null) {
            showUserInfo(userInfo);
        } else {
            UserSession.getInstance().refreshUser(false);
        }

        observeUserData();
    }

    @Override
    protected void onDataLoaded() {
        realStatusText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Re-reads the session at click time so the decision uses the latest status, not
                // the one rendered earlier.
                UserInfo userInfo = UserSession.getInstance().getUser();
                if (userInfo == null) {
                    return;
                }

                // Status 0 starts certification and status 2 opens the result screen with an empty
                // argument; any other value does nothing.
                if (userInfo.getRealPersonCer() == 0) {
                    CommActivity.startRealCertification(requireActivity());

                } else if (userInfo.getRealPersonCer() == 2) {
                    CommActivity.startRealCertificationResult(requireActivity(), "");
                }
            }
        });

        nameStatusText.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Reached only while the label is enabled; showUserInfo and action 5 disable it
                // once identity is verified.
                RealIdentityActivity.start(requireActivity());
            }
        });
    }

    /**
     * 数据监听
     */
    private void observeUserData() {
        // Both observers are tied to this fragment's lifecycle and stop with it.
        UserSession.getInstance().getUserInfoLive().observe(this, this::onUserInfoEvent);
        UserSession.getInstance().getUserActionLive().observe(this, this::onUserAction);
    }

    /**
     * 用户信息事件
     */
    private void onUserInfoEvent(Event event) {
        // The loading indicator is dismissed for every event, even one that carries no user.
        dismissLoading();
        // A null event or null content leaves the current views unchanged.
        UserInfo userInfo = event != null ? (UserInfo) event.peekContent() : null;
        if (userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    /**
     * 操作用户数据
     */
    private void onUserAction(UserAction action) {
        if (action == null) return;

        // Action 5 gives the identity label the same verified, disabled look that showUserInfo
        // applies when isIdentified is true.
        if (action.action == 5) {
            nameStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_333333));
            nameStatusText.setText(getString(R.string.user_detail_certification));
            nameStatusText.setCompoundDrawables(null, null, null, null);
            nameStatusText.setEnabled(false);
        }
    }

    /**
     * 显示用户资料
     */
    private void showUserInfo(UserInfo userInfo) {
        // 仅女性才显示真人认证
        if (userInfo.isFemale()) {
            // These views are only ever made visible here and are never hidden again, so for other
            // users their visibility comes from the layout.
            realCertText.setVisibility(View.VISIBLE);
            realStatusText.setVisibility(View.VISIBLE);
        }

        phoneText.setText(userInfo.getPhone());

        // 真人认证
        if (userInfo.isRealPersonCer()) {
            // 真人认证
            realStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_333333));
            realStatusText.setText(getString(R.string.user_detail_certification));
            // Clearing the drawables and disabling the view turns the status into a plain,
            // non-clickable label.
            realStatusText.setCompoundDrawables(null, null, null, null);
            realStatusText.setEnabled(false);

        } else if (userInfo.getRealPersonCer() == 3) {
            // 审核中状态
            realStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_333333));
            // While in review the label is disabled too, so no certification flow can be started.
            realStatusText.setText(getString(R.string.in_audit));
            realStatusText.setCompoundDrawables(null, null, null, null);
            realStatusText.setEnabled(false);
        }

        // 实名认证
        if (userInfo.isIdentified()) {
            nameStatusText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_333333));
            nameStatusText.setText(getString(R.string.user_detail_certification));
            nameStatusText.setCompoundDrawables(null, null, null, null);
            nameStatusText.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the superclass behavior.
        super.onDestroy();
    }
}
