/*
 * Shows a two-page pager, a recommended list and an online list, under a text tab indicator, plus
 * an exposure button whose visibility and label follow the signed-in user's sex and VIP state.
 * getLifecycleObservers creates the TV wall and match modules. onContentReady looks up the views
 * and binds both modules to the root view. initData then wires the pager, the tabs and the user
 * observer using those views, so it relies on onContentReady having run first. A loading page
 * stays up until the first lazy load swaps in the content.
 */
package com.calvevik.date.main.home.recommend;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.viewpager2.widget.ViewPager2;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.home.adapter.CommFragmentStateAdapter;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.home.recommend.viewmodel.TvWallModule;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.adapter.TextIndicatorAdapter;
import com.calvevik.date.main.viewmodel.RecommendMatchModel;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.calvevik.date.view.dialog.VipExposureDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class RecommendFragment extends BaseDataFragment {

    /**
     * Tab titles in page order; the pager's two keys line up with these, index 0 recommended and
     * index 1 online.
     */
    private final int[] tabTitles = new int[]{R.string.recommend, R.string.on_line};
    private RecommendMatchModel recommendMatchModel;
    private TvWallModule tvWallModule;
    private ViewPager2 viewPager;
    private MagicIndicator magicIndicator;
    private TextView exposureTv;
    private View exposureFlag;
    /**
     * Last VIP state the button was drawn for: -1 not drawn yet, 0 non-VIP, 1 VIP, so
     * updateExposure redraws only on the first call or on a change.
     */
    private int vipState = -1;

    public static RecommendFragment newInstance() {
        Bundle args = new Bundle();
        RecommendFragment fragment = new RecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        // Each module is created only once, and the same instances are returned on every later
        // call.
        List<LifecycleObserver> observers = new ArrayList<>(1);
        if (recommendMatchModel == null) {
            recommendMatchModel = new RecommendMatchModel(this);
        }
        if(tvWallModule == null) {
            // Needs the hosting activity, so this must run while the fragment is attached.
            tvWallModule = new TvWallModule(requireActivity(), this);
        }
        observers.add(tvWallModule);
        observers.add(recommendMatchModel);
        return observers;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_recommend_layout);
    }

    @Override
    protected void onContentReady() {
        if (FeatureFlags.isPushEnabled) {
            StatusBarUtils.fitStatusBarPadding(requireContext(), findView(R.id.re_content_container));
        }
        StatusBarUtils.fitStatusBarHeight(requireContext(), findView(R.id.hr_content_cl));

        viewPager = (ViewPager2) findView(R.id.frag_vp);
        exposureTv = (TextView) findView(R.id.recommend_exposure_tv);
        exposureFlag = findView(R.id.recommend_exposure_flag);
        magicIndicator = (MagicIndicator) findView(R.id.re_list_mgt);
        // Binding is skipped for a module that has not been created.
        if(tvWallModule != null) {
            tvWallModule.bindViews(rootView);
        }
        if (recommendMatchModel != null) {
            recommendMatchModel.bindViews(rootView);
        }
    }

    @Override
    protected void initData() {
        initNavigator();

        // The key is ignored and position alone picks the page: 0 gives the recommended list and
        // any other position gives the online list.
        CommFragmentStateAdapter<Integer> fragmentStateAdapter = new CommFragmentStateAdapter<>(this, new FragmentFactory<Integer>() {
            @Override
            public Fragment createFragment(Integer key, int position) {
                return position == 0 ? ReListFragment.newInstance() : ReOnlineFragment.newOnlineInstance();
            }
        });

        List<Integer> keys = new ArrayList<>(2);
        keys.add(0);
        keys.add(1);
        fragmentStateAdapter.setItems(keys);
        viewPager.setAdapter(fragmentStateAdapter);
        // A limit equal to the page count keeps both pages alive while the other tab is shown.
        viewPager.setOffscreenPageLimit(keys.size());

        // The loading page stays until onFirstLoad calls showContent.
        showLoading2();

        // The cached user is applied at once, so the button does not wait for the live data to
        // emit.
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            updateExposure(user);
        }
        UserSession.getInstance().getUserInfoLive().observe(this, new Observer<Event<UserInfo>>() {
            @Override
            public void onChanged(Event<UserInfo> event) {
                if (event != null) {
                    UserInfo user = event.peekContent();
                    if (user != null) {
                        // For a female user the button is hidden for good, so the observer
                        // detaches itself; passing this removes this anonymous observer.
                        if (user.isFemale()) {
                            UserSession.getInstance().getUserInfoLive().removeObserver(this);
                        }
                        updateExposure(user);
                    }
                }
            }
        });
        exposureTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                UserInfo user = UserSession.getInstance().getUser();
                if (user != null) {
                    // Missing VIP info counts as non-VIP.
                    VipExposureDialog dialog = VipExposureDialog.newInstance(user.mVIPInfo != null ? user.mVIPInfo.isVIP() : false);
                    dialog.show(getChildFragmentManager(), "VipExposureDialog");

                    // Clearing the stored flag hides the marker once the dialog has been opened.
                    AppSettings.getInstance().setKeyExposureState(false);
                    updateExposureFlag();
                }
            }
        });
    }

    private void updateExposureFlag() {
        // The marker shows only while the stored flag is true.
        boolean isKeyExposureState = AppSettings.getInstance().isKeyExposureState();
        exposureFlag.setVisibility(isKeyExposureState ? View.VISIBLE : View.GONE);
    }

    private void updateExposure(UserInfo userInfo) {
        if (userInfo.isFemale()) {
            exposureFlag.setVisibility(View.GONE);
            exposureTv.setVisibility(View.GONE);
        } else {
            boolean isVip = false;
            if (userInfo.mVIPInfo != null) {
                isVip = userInfo.mVIPInfo.isVIP();
            }
            // Example: on the first call for a non-VIP user, vipState moves from -1 to 0 and the
            // super exposure label shows. A later VIP update moves it to 1 and switches the label
            // to triple exposure. A repeat with the same state changes nothing.
            if (vipState == -1 || vipState != (isVip ? 1 : 0)) {
                vipState = isVip ? 1 : 0;
                // The marker is made visible here, but updateExposureFlag right after sets its
                // final visibility from the stored flag.
                exposureFlag.setVisibility(View.VISIBLE);
                exposureTv.setVisibility(View.VISIBLE);
                updateExposureFlag();
                if (isVip) {
                    exposureTv.setText(getString(R.string.triple_exposure));
                } else {
                    exposureTv.setText(getString(R.string.super_exposure));
                }
            }
        }
    }

    private void initNavigator() {
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator navigator = new CommonNavigator(requireContext());
        navigator.setSkimOver(true);
        navigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_10));
        navigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_9));
        navigator.setScrollPivotX(0.8f);

        TextIndicatorAdapter indicatorAdapter = new TextIndicatorAdapter(requireContext(), tabTitles);
        navigator.setAdapter(indicatorAdapter);
        indicatorAdapter.setOnItemClickListener(new TextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {

                // Tapping a tab moves the pager; the bind call below moves the tabs when the pager
                // is swiped.
                viewPager.setCurrentItem(position);
            }
        });
        magicIndicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * With lazy loading on, the loading page shown in initData gives way to the content here.
     */
    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();

        showContent();
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }
}
