/*
 * Withdrawal screen that inflates its layout under a top bar and, while it exists, listens on the
 * default EventBus for real-name identification results. An event that reports the user as
 * identified triggers a user-info fetch, and the fetch's LiveData result is observed with this
 * fragment as lifecycle owner.
 */
package com.calvevik.date.main.me.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.ApiRepository;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.RealNameEvent;
import com.calvevik.date.main.http.user.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新提现界面
 */
public class NewCashWithdrawalFragment extends BaseDataFragment {

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_new_cashwithdrawal_layout);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onContentReady() {

    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy keeps the subscriber below active
        // for the fragment's whole life, and the default bus drops its reference to the fragment
        // afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, and events whose identified flag is
     * false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getIsIdentified(RealNameEvent realNameEvent) {
        if (realNameEvent.isIdentified()) {
            fetchUserInfo();
        }
    }

    /**
     * The request uses the session's current access token.
     */
    private void fetchUserInfo() {
        ApiRepository.getInstance()
                .fetchUserInfo(UserSession.getInstance().getAccessToken(), false)
                .observe(this, NewCashWithdrawalFragment::onUserInfoLoaded);
    }

    private static void onUserInfoLoaded(UserInfo userInfo) {
    }
}
