/*
 * Hosts a user profile screen assembled from four lifecycle-observing modules (header, content
 * list, bottom bar and menu), which share userId and an activity-scoped UserDetailsViewModel. The
 * modules are built in getLifecycleObservers and bound to the root view in onContentReady, and
 * onFirstLoad asks the view model to fetch the user. The isStranger flag, worked out in
 * parseArguments, decides whether the bottom container, the right action icon and the list margin
 * appear, and whether refreshContent does anything. The screen reacts to session user actions and
 * to EventBus events received between preCreate and onDestroy, and it restyles its own toolbar as
 * the app bar collapses or expands.
 */
package com.calvevik.date.main.me.detail;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.dynamic.state.PostState;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.detail.module.MenuModule;
import com.calvevik.date.main.me.detail.module.UserDetailBottomModule;
import com.calvevik.date.main.me.detail.module.UserDetailContentModule;
import com.calvevik.date.main.me.detail.module.UserDetailHeaderModule;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.AppBarStateChangeListener;
import com.calvevik.date.utils.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class NewUserDetailFragment extends BaseDataFragment {
    /**
     * Owned by the host activity, so any fragment in the same activity that asks for
     * UserDetailsViewModel gets this same instance.
     */
    private UserDetailsViewModel viewModel;
    private UserDetailHeaderModule headerModule;
    private UserDetailContentModule contentModule;
    private UserDetailBottomModule bottomModule;
    private MenuModule menuModule;
    private boolean isStranger; // 是否是陌生人
    private String userId;
    private AppBarLayout appBarLayout;
    private ImageView backIv;
    private ImageView rightActionIv;
    private TextView titleText;
    private FrameLayout toolBarLayout;

    /**
     * Packs the user id and flags into the arguments bundle; USER_ID is the key that
     * parseArguments reads back into userId.
     */
    public static NewUserDetailFragment newInstance(String userId, boolean fromLive, boolean fromShortVideo, boolean isJump) {
        Bundle bundle = new Bundle();
        NewUserDetailFragment detailFragment = new NewUserDetailFragment();
        bundle.putString("USER_ID", userId);
        bundle.putBoolean("from_live", fromLive);
        bundle.putBoolean("from_short_video", fromShortVideo);
        bundle.putBoolean("is_jump", isJump);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        // Paired with the unregister call in onDestroy; the two @Subscribe methods below receive
        // events only between these two calls.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Each module is built once and then reused, so repeated calls return the same four instances
     * in the same order. userId is handed to each constructor as it stands when the module is
     * first built, so it must already be parsed by then.
     */
    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        if (headerModule == null) {
            headerModule = new UserDetailHeaderModule(requireActivity(), this, userId);
        }

        if (contentModule == null) {
            contentModule = new UserDetailContentModule(requireActivity(), this, userId);
        }

        if (bottomModule == null) {
            bottomModule = new UserDetailBottomModule(requireActivity(), this, userId);
        }

        if (menuModule == null) {
            menuModule = new MenuModule(requireActivity(), this, userId);
        }

        List<LifecycleObserver> observers = new ArrayList<>(4);
        observers.add(headerModule);
        observers.add(contentModule);
        observers.add(bottomModule);
        observers.add(menuModule);
        return observers;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        bundle.getBoolean("from_live");
        userId = bundle.getString("USER_ID");
        bundle.getBoolean("from_short_video");
        //判断是不是 陌生人
        isStranger = !UserSession.getInstance().isAccountChanged(userId);
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(container, R.layout.fragment_new_user_detail_layout);
    }

    @Override
    protected void onContentReady() {
        // Lets ImmersionBar adjust the toolbar for the status bar height, because the fragment
        // draws its own toolbar instead of the base top bar.
        ImmersionBar.setTitleBar(this, findView(R.id.user_detail_tool_bar_rl));
        //给标题栏区域添加可点击性
        findView(R.id.user_detail_tool_bar_rl).setClickable(true);
        FrameLayout bottomContainerLayout = (FrameLayout) findView(R.id.frag_detail_bottom_container_fl);
        LinearLayout editLayout = (LinearLayout) findView(R.id.ll_user_detail_edit);
        // The bottom container shows only when isStranger is true. The same flag hides the right
        // action icon, and when it is false the list gets a bottom margin further down.
        bottomContainerLayout.setVisibility(isStranger ? View.VISIBLE : View.GONE);

        backIv = (ImageView) findView(R.id.back_iv);
        rightActionIv = (ImageView) findView(R.id.right_action_iv);
        titleText = (TextView) findView(R.id.title_tv);
        titleText.setVisibility(View.GONE);
        backIv.setImageResource(R.drawable.back_white);
        toolBarLayout = (FrameLayout) findView(R.id.user_detail_tool_bar_rl);
        // Starts transparent, with a white back icon and no title, which matches the look that
        // offsetListener restores in state 2.
        toolBarLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));
        if (isStranger) {
            rightActionIv.setVisibility(View.GONE);
        } else {
            rightActionIv.setVisibility(View.VISIBLE);
            rightActionIv.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.chat_more));
        }
        setTopBarVisible(false);

        appBarLayout = (AppBarLayout) findView(R.id.frag_user_detail_abl);
        // Every module receives the same root view to find its own views; the content and menu
        // modules also receive isStranger.
        headerModule.bindViews(rootView);
        contentModule.initRecyclerView(rootView, isStranger);
        bottomModule.bindViews(rootView);
        menuModule.bindRightAction(rootView, isStranger);
        //点击返回
        backIv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finishHostActivity();
            }
        });

        editLayout.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                //编辑资料
                AnalyticsUtils.trackEvent(MobEventIds.editProfileClick);
                CommActivity.startBasicInfo(requireContext());
            }
        });

        // When isStranger is false, the bottom container is hidden and the list gets a sw_dp_39
        // bottom margin. The cast assumes the list is a direct child of a CoordinatorLayout.
        if (!isStranger) {
            RecyclerView recyclerView = (RecyclerView) findView(R.id.frag_user_detail_content_rv);
            CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) recyclerView.getLayoutParams();
            parms.bottomMargin = getResources().getDimensionPixelSize(R.dimen.sw_dp_39);
            recyclerView.setLayoutParams(parms);
        }
    }

    @Override
    protected void initData() {
        // Using the activity as owner shares the info fetched in onFirstLoad with other fragments
        // of this activity, such as NewUserInfoFragment.
        viewModel = ViewModelProviders.of(requireActivity()).get(UserDetailsViewModel.class);
        // offsetListener is a field initialised at construction, so it already exists here; it is
        // removed again in onDestroy.
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        // Observed with the fragment as lifecycle owner, so, as with any LiveData, actions are
        // delivered only while the fragment is at least started.
        UserSession.getInstance().getUserActionLive().observe(this, action -> handleUserAction(action));
    }

    /**
     * Codes 1, 2, 5 and 10 call refreshContent, which does nothing unless isStranger is true.
     * Codes 3, 8, 12 and 13 rebind the header from the session user and call scrollToEdge with
     * false for 3 and 8 and true for 12 and 13. Code 14 refreshes only the like state. Other codes
     * are ignored.
     */
    private void handleUserAction(UserAction action) {
        if (action == null) {
            return;
        }
        switch (action.action) {
            case 1:
            case 2:
            case 5:
            case 10:
                refreshContent();
                break;
            case 3:
            case 8:
            case 12:
            case 13:
                if (headerModule != null) {
                    headerModule.resetBinding();
                    headerModule.bindUserInfo(UserSession.getInstance().getUser());
                    headerModule.scrollToEdge(!(action.action == 3 || action.action == 8));
                }
                break;
            case 14:
                // Unlike the header branch, there is no null check here, so this relies on
                // getLifecycleObservers having built bottomModule.
                bottomModule.refreshLikeState();
                break;
            default:
                break;
        }
    }

    /**
     * refreshContent also calls this after resetting the modules, so each refresh issues a new
     * fetch through the view model.
     */
    @Override
    protected void onFirstLoad() {
        super.onFirstLoad();
        // 获取用户详情信息  这里没有监听
        viewModel.fetchUserInfo(userId, true, true);
    }

    /**
     * Only MsgEvent type 50 triggers a refresh; it runs on the main thread because the modules
     * touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshTags(MsgEvent event) {
        if (event.getType() == 50) {
            refreshContent();
        }
    }

    /**
     * Refreshes for a PostState whose accessLevel is 1, only when isStranger is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dynamicEvent(PostState event) {
        if (event.accessLevel == 1
                && isStranger) { // 是否是陌生人
            refreshContent();
        }
    }

    /**
     * Returns at once unless isStranger is true. The headerModule check stands in for all four
     * modules, which getLifecycleObservers builds together. Each module is reset before
     * onFirstLoad so that it binds again from the new fetch.
     */
    public void refreshContent() {
        if (!isStranger) return;
        if (headerModule != null) {
            headerModule.resetBinding();
            bottomModule.resetLoaded();
            contentModule.resetLoaded();
            menuModule.resetLoaded();

            onFirstLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment that is destroyed before its content view was bound.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Together with setTopBarVisible(false), this leaves the toolbar from the layout as the only
     * top bar.
     */
    @Override
    protected boolean hasTopBar() {
        return false;
    }

    /**
     * State 1 turns the toolbar white, shows the title, switches to the black back icon and calls
     * setStatusBarDark with true. State 2 restores the transparent toolbar, the white icon and the
     * hidden title. Other states change nothing. The right action icon is only re-tinted when
     * isStranger is false, because it is hidden otherwise.
     */
    private final AppBarStateChangeListener offsetListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, int state) {
            Logger.debug("onStateChanged====" + state);
            // Skips restyling once the fragment is detached or being removed, because
            // requireContext and requireActivity throw when it is not attached.
            if (isDetached() || isRemoving()) {
                return;
            }
            if (state == 1) {
                toolBarLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
                backIv.setImageResource(R.drawable.back_black);
                StatusBarUtils.setStatusBarDark(requireActivity(), true);
                titleText.setVisibility(View.VISIBLE);
                if (!isStranger) {
                    rightActionIv.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.chat_more));
                    rightActionIv.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black), PorterDuff.Mode.SRC_IN);
                }

            } else if (state == 2) {
                toolBarLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));

                StatusBarUtils.setStatusBarDark(requireActivity(), false);
                backIv.setImageResource(R.drawable.back_white);
                titleText.setVisibility(View.GONE);
                if (!isStranger) {
                    rightActionIv.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.chat_more));
                    rightActionIv.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    };
}
