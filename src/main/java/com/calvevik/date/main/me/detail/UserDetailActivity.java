/*
 * Opens another user's profile screen and hosts the fragment that renders it. The static entry
 * points drop empty ids and then either launch the activity directly, when the signed-in session
 * user has is_super "1", or first ask the server for the target account's state and launch only if
 * that account is not forbidden, cancelled or blacklisted. Once launched, initViews copies the
 * intent extras into the fields, reports an analytics event, and builds NewUserDetailFragment from
 * those fields. onNewIntent re-reads the extras and rebuilds the fragment only when the user id
 * has changed.
 */
package com.calvevik.date.main.me.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.AccountStateBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;

public class UserDetailActivity extends BaseLazyActivity {
    /**
     * Profile id read from the "USER_ID" extra; it is null when the extra is absent.
     */
    private String userId = null;
    private boolean fromLive = false;
    private boolean fromShortVideo = false;
    private boolean isJump = false;
    /**
     * Source code forwarded to the analytics event; it is 0 unless the activity was opened through
     * startFromSensors.
     */
    private int fromSensors;

    /**
     * Always passes false for the short-video flag.
     */
    public static void startFromLive(Context context, String userId, boolean isFromLive) {
        startWithFlags(context, userId, isFromLive, false);
    }

    public static void startWithFlags(Context context, String userId, boolean isFromLive, boolean isFromShortVideo) {
        // A null or empty id ends the call silently, with no request and no toast.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        openDetail(context, userId, isFromLive, isFromShortVideo);
    }

    /**
     * Both source flags are false, so the fragment sees a plain profile open.
     */
    public static void start(Context context, String userId) {
        startFromLive(context, userId, false);
    }

    public static void startFromSensors(Context context, String userId, int fromSensors) {
        // Same empty-id guard as startWithFlags, so no check request is made for a blank id.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        openDetailFromSensors(context, userId, fromSensors);
    }

    @Override
    protected boolean isStatusBarDark() {
        return false;
    }


    @Override
    protected boolean deferInit() {
        return true;
    }

    @Override
    protected boolean requiresUserInfo() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The current id is saved before handleIntent overwrites every field, so it can be
        // compared afterwards. A redelivery for the same profile keeps the existing fragment and
        // its state, but it still reports the analytics event again.
        String oldUserId = userId;
        handleIntent(intent);
        if (!oldUserId.equals(userId)) {
            showDetailFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initViews() {
        // The extras must be read first because showDetailFragment builds the fragment from these
        // fields.
        handleIntent(getIntent());
        showDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDetailFragment() {
        // replace drops any fragment already in the container. commitAllowingStateLoss lets the
        // commit run after the activity state has been saved, for example from onNewIntent,
        // without throwing, at the cost that the change may not survive a state restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.act_use_detail_container, NewUserDetailFragment.newInstance(userId, fromLive, fromShortVideo, isJump))
                .commitAllowingStateLoss();
    }

    private void handleIntent(Intent intent) {
        // A null intent leaves the fields as they were and skips reporting. Missing extras fall
        // back to false for the flags and 0 for the source code.
        if (intent != null) {
            userId = intent.getStringExtra("USER_ID");
            fromLive = intent.getBooleanExtra("from_live", false);
            fromShortVideo = intent.getBooleanExtra("from_short_video", false);
            isJump = intent.getBooleanExtra("is_jump", false);
            fromSensors = intent.getIntExtra("from_sensors", 0);
            reportEnterPersonalCenter();
        }
    }

    /**
     * Reports the signed-in session user, not the profile being viewed. Nothing is sent when there
     * is no session user or that user has no level.
     */
    private void reportEnterPersonalCenter() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user == null || user.getUser_level() == null) {
            return;
        }
        AnalyticsTracker.trackEnterPersonalCenter(
                user.getId(),
                user.getName(),
                user.getSex(),
                Integer.parseInt(user.getUser_level().getLevel()),
                user.getSex(),
                fromSensors
        );
    }

    /**
     * Both branches put the same extras on the intent. from_sensors is never set, so handleIntent
     * reads 0 for it.
     */
    private static void openDetail(final Context context, final String userId, final boolean fromLive, final boolean fromShortVideo) {
        // Super users open the profile directly; others check the target account's state first.
        if (UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getIs_super().equals("1")) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("from_short_video", fromShortVideo);
            intent.putExtra("from_live", fromLive);
            // NEW_TASK is needed because context may be a non-Activity context, such as the
            // application, and starting an activity from one requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // The stored token and the target id are the only parameters sent to the user-check
            // endpoint.
            String accessToken = PreferenceStore.getString2("access_token");
            LiveData<LiveDataRespData<AccountStateBean>> liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userCheckPath)
                    .addParam("access_token", accessToken)
                    .addParam("user_id", userId))
                    .requestLiveData(AccountStateBean.class, true);
            // When the request yields no LiveData, nothing happens and the caller gets no
            // feedback.
            if (liveData != null) {
                // observeForever needs no lifecycle owner, so this works from any Context. The
                // observer removes itself once it has handled the first value.
                liveData.observeForever(new Observer<LiveDataRespData<AccountStateBean>>() {
                    @Override
                    public void onChanged(LiveDataRespData<AccountStateBean> liveDataRespData) {
                        liveData.removeObserver(this);
                        handleAccountState(liveDataRespData);
                    }

                    // The checks run in order and the first match shows its toast and stops. For
                    // example, status 2 with in_blacklist 1 shows only the cancellation message.
                    // Status 1 with in_blacklist 0 passes every check and opens the profile.
                    public void handleAccountState(LiveDataRespData<AccountStateBean> respData) {
                        if (respData.success) {
                            AccountStateBean bean = respData.mData;
                            if (bean.getStatus() == 0) {
                                String msg = MainApplication.getInstance().getString(R.string.account_forbidden_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            if (bean.getStatus() == 2) {
                                String msg = MainApplication.getInstance().getString(R.string.account_cancellation_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            if (bean.getIn_blacklist() == 1) {
                                String msg = MainApplication.getInstance().getString(R.string.account_blacklist_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            intent.putExtra("USER_ID", userId);
                            intent.putExtra("from_short_video", fromShortVideo);
                            intent.putExtra("from_live", fromLive);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            // On failure the exception message from the response is shown as the
                            // toast.
                            ToastUtils.show(respData.mException.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrors openDetail, but it carries only the from_sensors extra. The live and short-video
     * flags are therefore read as false on arrival, and the account-state checks and toasts are
     * identical.
     */
    private static void openDetailFromSensors(final Context context, final String userId, final int fromSensors) {
        if (UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getIs_super().equals("1")) {
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("from_sensors", fromSensors);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            String accessToken = PreferenceStore.getString2("access_token");
            LiveData<LiveDataRespData<AccountStateBean>> liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userCheckPath)
                    .addParam("access_token", accessToken)
                    .addParam("user_id", userId))
                    .requestLiveData(AccountStateBean.class, true);
            if (liveData != null) {
                liveData.observeForever(new Observer<LiveDataRespData<AccountStateBean>>() {
                    @Override
                    public void onChanged(LiveDataRespData<AccountStateBean> liveDataRespData) {
                        liveData.removeObserver(this);
                        handleAccountState(liveDataRespData);
                    }

                    public void handleAccountState(LiveDataRespData<AccountStateBean> respData) {
                        if (respData.success) {
                            AccountStateBean bean = respData.mData;
                            if (bean.getStatus() == 0) {
                                String msg = MainApplication.getInstance().getString(R.string.account_forbidden_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            if (bean.getStatus() == 2) {
                                String msg = MainApplication.getInstance().getString(R.string.account_cancellation_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            if (bean.getIn_blacklist() == 1) {
                                String msg = MainApplication.getInstance().getString(R.string.account_blacklist_visit);
                                ToastUtils.show(msg);
                                return;
                            }
                            Intent intent = new Intent(context, UserDetailActivity.class);
                            intent.putExtra("USER_ID", userId);
                            intent.putExtra("from_sensors", fromSensors);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            ToastUtils.show(respData.mException.getMessage());
                        }
                    }
                });
            }
        }
    }
}
