/*
 * Extends BaseUserInfoFragment to show profile details inside the user detail screen. It hides the
 * base layout's avatar area and takes its data from the activity-scoped UserDetailsViewModel
 * instead of fetching on its own. Each non-null user info from that view model is bound. Session
 * user actions either reload the info through the view model or hide the identity section. The
 * identity section is set up only when userId equals the session user's id.
 */
package com.calvevik.date.main.me.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.fragment.BaseUserInfoFragment;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.realIdentity.RealIdentityActivity;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.utils.AnalyticsUtils;

public class NewUserInfoFragment extends BaseUserInfoFragment {

    //用户 用户id
    private String userId;
    //从那个页面跳转过来
    private boolean fromLive;
    //用户身份
    private TextView authText;
    //点击身份认证文字
    private TextView authActionText;
    //用户认证icon
    private ImageView identityIcon;
    //真实身份背景
    private View authLayout;


    public static NewUserInfoFragment newInstance(String userId, boolean fromLive) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putBoolean("from_live", fromLive);
        NewUserInfoFragment fragment = new NewUserInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        //隐藏原有的头像区域
        findView(R.id.top_container_rl).setVisibility(View.GONE);
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // A missing id becomes an empty string, which the isEmpty checks in handleUserAction then
        // reject; a missing from_live flag defaults to true.
        userId = bundle.getString("user_id", "");
        fromLive = bundle.getBoolean("from_live", true);
    }

    @Override
    protected void initData() {
        super.initData();
        //这里需要关联主界面ViewModel
        UserDetailsViewModel viewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);
        // Null values are skipped, so the last bound info stays on screen.
        viewModel.getUserInfo().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onUserInfoChanged((UserInfo) o);
            }

            public void onUserInfoChanged(UserInfo userInfo) {
                if (userInfo != null) {
                    bindUserInfo(userInfo);
                }
            }
        });

        // The view model is passed in because it is a local here and not a field.
        UserSession.getInstance().getUserActionLive().observe(this, action -> handleUserAction(viewModel, action));

        // Read once here; handleUserAction never calls bindFriendsCondition again, so later
        // session changes do not rebuild the identity section.
        UserInfo userInfo = UserSession.getInstance().getUser();
        //只有当前用户的身份信息在这里展示
        if (userInfo != null && TextUtils.equals(userInfo.getId(), userId)) {
            bindFriendsCondition(userInfo);
        }
    }

    /**
     * Codes 1, 2 and 9 reload the info only when userId is non-empty and equals the session user's
     * id. Codes 5 and 10 hide the identity section if bindFriendsCondition has set it up. Other
     * codes do nothing.
     */
    private void handleUserAction(UserDetailsViewModel viewModel, UserAction userAction) {
        if (userAction == null) {
            return;
        }
        switch (userAction.action) {
            case 1:
            case 2:
                UserInfo userInfo = UserSession.getInstance().getUser();
                //如果是当前用户刷新详细信息
                if (!TextUtils.isEmpty(userId) && userInfo != null && userId.equals(userInfo.getId())) {
                    viewModel.loadUserInfo(userId, true);
                }
                break;
                case 9:
                    UserInfo u = UserSession.getInstance().getUser();
                    //如果是当前用户刷新详细信息
                    if (!TextUtils.isEmpty(userId) && u != null && userId.equals(u.getId())) {
                        viewModel.loadUserInfo(userId, true);
                    }
                    break;

            case 5:
            case 10:
                if (authLayout != null) {
                    authLayout.setVisibility(View.GONE);
                }
                break;
            
        }
    }


    /**
     * For a female user, the certification icon and title are used and isRealPersonCer is the
     * verified flag. For any other user, the identity icon and title are used, and
     * getIs_identified() == 1 is the flag. The icon's selected state mirrors that flag.
     */
    private void bindFriendsCondition(UserInfo userInfo) {
        authLayout = findView(R.id.user_auth_cl);
        authLayout.setVisibility(View.VISIBLE);
        // The listener captures the userInfo passed in from initData, so which branch runs follows
        // that snapshot.
        authLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (userInfo.isFemale()) {
                    CommActivity.startRealCertification(requireActivity());
                } else {
                    // In debug mode the click does nothing for non-female users, and those users
                    // also have the whole section hidden below.
                    if (FeatureFlags.isDebugMode) {
                        return;
                    }
                    AnalyticsUtils.trackEvent(MobEventIds.realIdentityClick);
                    RealIdentityActivity.start(requireActivity());
                }
            }
        });
        authText = (TextView) findView(R.id.user_auth_tv);
        authActionText = (TextView) findView(R.id.user_auth_action_tv);
        identityIcon = (ImageView) findView(R.id.iv_user_info_real_identity);
        boolean isRealPerson;
        if (userInfo.isFemale()) {
            identityIcon.setImageResource(R.drawable.selector_female_auth_bg);
            isRealPerson = userInfo.isRealPersonCer();
            authText.setText(R.string.real_certification_title);
        } else {
            identityIcon.setImageResource(R.drawable.selector_male_auth_bg);
            isRealPerson = userInfo.getIs_identified() == 1;
            authText.setText(R.string.real_identity);
            if (FeatureFlags.isDebugMode) {
                authLayout.setVisibility(View.GONE);
                authLayout.setEnabled(false);
            }
        }
        identityIcon.setSelected(isRealPerson);
        // For example, a male user whose getIs_identified() returns 0 keeps the section visible
        // and clickable, while a value of 1 hides and disables it and makes the action text
        // invisible.
        if (isRealPerson) {
            authLayout.setVisibility(View.GONE);
            authLayout.setEnabled(false);
            authActionText.setVisibility(View.INVISIBLE);
        }
    }
}
