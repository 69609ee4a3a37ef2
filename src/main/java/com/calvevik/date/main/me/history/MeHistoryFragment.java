/*
 * Hosts three tabs in a ViewPager: likes-me, recently visited and I-like, opening on the tab given
 * by the "page_position" argument. A single count request shows number badges on the likes-me and
 * visited tabs unless that tab is the one on screen, and selecting a tab clears its badge. On the
 * visited tab, a tip that opens the VIP page is shown unless the user is VIP or female, and a
 * VIP-recharge event hides it again. The first time the likes-me tab is shown, a one-time guide
 * overlay is added over the activity content. The fragment registers on EventBus in preCreate and
 * unregisters in onDestroy.
 */
package com.calvevik.date.main.me.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.home.adapter.CommFragmentAdapter;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.ViewPagerFixed;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeHistoryFragment extends BaseDataFragment {

    private ViewPagerFixed viewPager;
    private TabLayout tabLayout;
    private TextView visitedTipView;
    /**
     * Tracks the selected tab; the count response reads it so it does not badge the tab on screen.
     */
    private int currentPosition;
    private int initialPosition;

    public MeHistoryFragment() {
    }

    public static MeHistoryFragment newInstance(Bundle args) {
        MeHistoryFragment fragment = new MeHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        // Bundle.getInt returns 0 when the key is missing, so the likes-me tab is the default.
        this.initialPosition = arguments.getInt("page_position");
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_me_history_layout);
    }

    @Override
    protected boolean needsUserInfo() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void onContentReady() {
        ImmersionBar.setTitleBar(this, findView(R.id.frag_toolbar_ll));
        ImageButton ibBack = findView(R.id.frag_toolbar_back_iv);
        ibBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                exitPage();
            }
        });

        this.visitedTipView = findView(R.id.frag_me_history_unlock_visited_tv);
        // Starts hidden; initData and the page listener decide when to show it.
        this.visitedTipView.setVisibility(View.GONE);

        this.tabLayout = findView(R.id.frag_tab_layout);
        this.viewPager = findView(R.id.h_vp);
        // The two listeners keep the tab strip and the pager in sync in both directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    @Override
    protected void initData() {

        // Maps page items to fragments: 0 is likes-me, 1 is recently visited, and any other value
        // gives I-like.
        CommFragmentAdapter<Integer> adapter = new CommFragmentAdapter<Integer>(getChildFragmentManager(), new FragmentFactory<Integer>() {
            @Override
            public Fragment createFragment(Integer extra, int position) {
                if (extra == 0) {
                    return LikeFragment.newInstance();
                } else if (extra == 1) {
                    return RecentVisitedFragment.newInstance();
                } else {
                    return ILikeFragment.newILikeInstance();
                }
            }
        });
        // The order of this list fixes the tab order, which the badge and tip logic relies on (0
        // likes-me, 1 visited).
        List<Integer> pageList = new ArrayList<>(3);
        pageList.add(0);
        pageList.add(1);
        pageList.add(2);
        adapter.setItems(pageList);

        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps all three pages alive, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(pageList.size());
        // The selection listener is only attached in onDataLoaded, so the starting page never goes
        // through it; the lines below repeat its visited-tip logic for the starting tab.
        viewPager.setCurrentItem(initialPosition);
        currentPosition = initialPosition;
        if (currentPosition == 1) {
            if (!hideTipIfVip())
                visitedTipView.setVisibility(View.VISIBLE);
        }

        // Asks once for the like and visit counts. For example, opening on tab 1 with likeMeCount
        // 4 and visitMeCount 2 puts a badge of 4 on tab 0 and none on tab 1.
        LiveData liveData = ((LiveDataRequest) HttpClient.request(ApiUrls.anchorUrl("/api/user/recUserLike/getLikeMeCount"))
                .addParam("access_token", UserSession.getInstance().getAccessToken()))
                .requestLiveData(CommonBean.class, true);
        if (liveData != null) {
            liveData.observe(this, new Observer<LiveDataRespData<CommonBean>>() {
                @Override
                public void onChanged(LiveDataRespData<CommonBean> liveDataRespData) {
                    handleResponse(liveDataRespData);
                }

                private void handleResponse(LiveDataRespData<CommonBean> result) {
                    if (result.success) {
                        CommonBean data = result.mData;
                        if (data != null) {
                            int likeMeCount = data.likeMeCount;
                            int visitMeCount = data.visitMeCount;
                            // currentPosition is read when the response arrives, so a tab selected
                            // before then is not badged; counts of 0 or below show no badge.
                            if (currentPosition != 0 && likeMeCount > 0) {
                                showTabBadge(0, likeMeCount);
                            }
                            if (currentPosition != 1 && visitMeCount > 0) {
                                showTabBadge(1, visitMeCount);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 首次进入喜欢我的页面时显示引导浮层，点击后移除。
     */
    private void showLikeMeGuide() {
        // The flag is cleared before the overlay is built, so the guide appears only once even if
        // the user never taps it.
        boolean likeMeGuidePage = AppSettings.getInstance().isLikeMeGuidePage();
        if (!likeMeGuidePage) return;
        AppSettings.getInstance().setLikeMeGuidePage(false);

        FragmentActivity ctx = requireActivity();
        ViewGroup rootView = ctx.findViewById(android.R.id.content);
        // The root supplies layout params but attachToRoot is false; the view is added at the end,
        // once it is configured.
        View guide = LayoutInflater.from(ctx).inflate(R.layout.layout_like_me_guide, rootView, false);

        ImageView bgIv = guide.findViewById(R.id.bg_iv);
        int padding = getResources().getDimensionPixelSize(R.dimen.sw_dp_5);
        ConstraintLayout.LayoutParams bgLP = (ConstraintLayout.LayoutParams) bgIv.getLayoutParams();
        // Sizes the image to one grid cell: the screen width minus four paddings, halved. The
        // padding is the same sw_dp_5 value the likes grid passes to its item decoration. For
        // example, a 1080 px screen with 15 px padding gives (1080 - 60) / 2 = 510.
        bgLP.width = (AppUtils.getScreenWidth(requireContext()) - 4 * padding) / 2;
        bgIv.setLayoutParams(bgLP);
        AppUtils.setRoundCorner(bgIv, padding);

        ImageView starIv = guide.findViewById(R.id.star_iv);
        ConstraintLayout.LayoutParams starLP = (ConstraintLayout.LayoutParams) starIv.getLayoutParams();
        // Places the star below the toolbar and the status bar, plus a fixed extra margin.
        starLP.topMargin = getResources().getDimensionPixelSize(R.dimen.tool_bar_height)
                + StatusBarUtils.getStatusBarHeight(requireContext())
                + getResources().getDimensionPixelSize(R.dimen.sw_dp_23);
        starIv.setLayoutParams(starLP);

        guide.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // A tap detaches the listener and removes the overlay; the cleared flag keeps it
                // from coming back.
                guide.setOnClickListener(null);
                rootView.removeView(guide);
            }
        });
        rootView.addView(guide);
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();

        // The listener is added here, after the starting page has been set, so it only reacts to
        // later tab changes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                clearTabBadge(position);
                currentPosition = position;
                if (position == 1) {
                    // For VIP or female users the tip stays hidden; since this branch is tab 1,
                    // skipping the guide check costs nothing.
                    if (hideTipIfVip()) return;
                    visitedTipView.setVisibility(View.VISIBLE);
                } else {
                    visitedTipView.setVisibility(View.GONE);
                }
                // showLikeMeGuide itself checks the one-time flag, so repeated visits to tab 0 are
                // harmless.
                if (position == 0) {
                    MeHistoryFragment.this.showLikeMeGuide();
                }
            }
        });
        visitedTipView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                CommActivity.startVip(requireContext());
            }
        });

        // Handles the starting tab 0, which the selection listener never sees.
        if (initialPosition == 0) {
            showLikeMeGuide();
        }
    }

    /**
     * Hides the tip and returns true only when a user with VIP info exists and is VIP or female.
     * With no user or no VIP info it returns false and leaves the visibility unchanged, even for a
     * female user.
     */
    private boolean hideTipIfVip() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null && user.mVIPInfo != null) {
            if (user.mVIPInfo.isVIP() || user.isFemale()) {
                visitedTipView.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    /**
     * A maximum of 3 characters makes the badge show 99+ for counts above 99; the offsets nudge it
     * toward the tab title.
     */
    private void showTabBadge(int position, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            BadgeDrawable badgeDrawable = tab.getOrCreateBadge();
            badgeDrawable.setMaxCharacterCount(3);
            badgeDrawable.setVerticalOffset(15);
            badgeDrawable.setHorizontalOffset(5);
            badgeDrawable.setBackgroundColor(getResources().getColor(R.color.color_FF506D));
            badgeDrawable.setVisible(true);
            badgeDrawable.setNumber(count);
        }
    }

    private void clearTabBadge(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.removeBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusEvent(MsgEvent event) {
        switch (event.getType()) {
            // This handler only ever hides the tip when the user has become VIP; it never shows
            // it.
            case 112:
                Logger.debug("RECHARGE_VIP_SUCCESS=============>");
                hideTipIfVip();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in preCreate, so events stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
