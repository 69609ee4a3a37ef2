/*
 * Builds the gift panel: a TabLayout of gift categories kept in step with a ViewPager of one page
 * per category. In gift mode the pager also gets a trailing backpack page that has no tab. The
 * three flags reach the fragment through newInstance and parseArguments. GiftViewModel is taken
 * from the activity scope, so this fragment and its child pages share state. onFirstLoad loads the
 * labels, then the pages and pager are built, the selected gift's page is opened and the user
 * level is fetched. Only after that does observeSelectedGift preview a gift's level gain on the
 * progress bar's secondary progress.
 */
package com.calvevik.date.main.live.gift;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.adapter.CommFragmentAdapter;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.UserLevelInfo;
import com.calvevik.date.main.http.live.model.GiftLabelList;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.main.webview.UserLevelWebViewActivity;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.popup.RealObjectTipsPopup;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 送礼物列表，含愿望礼物模式
 */
public class GiftHomeFragment extends BaseDataFragment {

    /**
     * Wish mode removes the first real-object category, adds no extra backpack page, hides the
     * backpack entry and skips all user-level loading.
     */
    private boolean isWishGift;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Null until labels load. Indexes below the label count match tab indexes one to one; in gift
     * mode the extra last index is the backpack page.
     */
    private List<Fragment> pageFragments;

    /**
     * Activity-scoped instance, assigned in initData; every observer below relies on it being set
     * first.
     */
    private GiftViewModel giftViewModel;
    private TextView userLevelTv, nextLevelDesTv, privilegeTv;
    private UserLevelInfo userLevelInfo;
    private ProgressBar levelProgressBar;

    private ImageView backpackBadgeIv;
    private TextView backpackTv;
    /**
     * Only the latest secondary-progress animator is kept, so onDestroyView can cancel it.
     */
    private ObjectAnimator secondaryAnimator;
    private RealObjectTipsPopup guidePopup;
    /**
     * Set in each onPageSelected; the backpack click and tab reselect compare against it to skip
     * switching to the page already shown.
     */
    private int currentPageIndex;
    /**
     * Level hint text captured after each level update; resetHintRunnable puts it back once a gift
     * price preview expires.
     */
    private String nextLevelHint;

    /**
     * The bundle keys written here must match the ones parseArguments reads back.
     */
    public static GiftHomeFragment newInstance(boolean isWishGift, boolean isLiveType, boolean isDialog) {
        final GiftHomeFragment fragment = new GiftHomeFragment();
        final Bundle args = new Bundle();
        args.putBoolean("wish_gift", isWishGift);
        args.putBoolean("live_type", isLiveType);
        args.putBoolean("is_dialog", isDialog);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void parseArguments(@NonNull Bundle extras) {
        super.parseArguments(extras);
        isWishGift = extras.getBoolean("wish_gift");
        isLiveType = extras.getBoolean("live_type");
        isDialog = extras.getBoolean("is_dialog");
    }

    private boolean isLiveType;
    /**
     * -1 means no gift is being tracked; the selected-gift observer compares ids against it to
     * ignore repeats of the same gift.
     */
    private int selectedGiftId = -1;
    private boolean isDialog;

    @Override
    protected View createContentView(@NonNull ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_gift_home_layut);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected void onContentReady() {
        tabLayout = findView(R.id.fragment_gift_home_tl);
        viewPager = findView(R.id.fragment_gift_home_vp);

        userLevelTv = findView(R.id.layout_gift_box_user_level_tv);
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            LevelBadgeHelper.setUserLevelBadge(null, userLevelTv, user.getLevel());
        }
        levelProgressBar = findView(R.id.layout_gift_box_level_progress_seek_bar);
        nextLevelDesTv = findView(R.id.layout_gift_box_next_level_des_tv);
        privilegeTv = findView(R.id.layout_gift_box_privilege_tv);

        backpackTv = findView(R.id.fragment_gift_home_backpack_tv);
        backpackBadgeIv = findView(R.id.fragment_gift_home_backpack_badge_iv);
        // The backpack badge starts hidden; handleGiftItem shows it later when the view model
        // reports a change for a position outside the tab range.
        toggleLifecycleObservers(false);

        if (isWishGift) {// 愿望礼物
            findView(R.id.fragment_gift_home_back_iv).setVisibility(View.VISIBLE);
            // 返回
            findView(R.id.fragment_gift_home_back_iv).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // The back button only dismisses the parent when it is a DialogFragment; with
                    // any other parent the click does nothing.
                    final Fragment fragment = getParentFragment();
                    if (fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).dismiss();
                    }
                }
            });

            // onConnected runs in both modes, so the user-level container is hidden whichever
            // branch is taken.
            onConnected();

            // The cast requires the ViewPager's layout params to be LinearLayout params; any other
            // parent type would throw ClassCastException.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.topMargin = 0;
            viewPager.setLayoutParams(layoutParams);

            // 背包
            findView(R.id.fragment_gift_home_knapsack_rl).setVisibility(View.GONE);
            findView(R.id.fragment_gift_home_divide_view).setVisibility(View.GONE);

            // With the backpack entry gone, the tab strip gets a 10dp end margin instead.
            final RelativeLayout.LayoutParams tabLayoutLp = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
            tabLayoutLp.setMarginEnd(AppUtils.dpToPx(requireContext(), 10.0F));
            tabLayout.setLayoutParams(tabLayoutLp);
        } else { // 礼物
            onConnected();
            findView(R.id.fragment_gift_home_back_iv).setVisibility(View.GONE);
            // 背包
            findView(R.id.fragment_gift_home_knapsack_rl).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View v) {
                    // Pages exist only after the labels have loaded, so a click before that is
                    // ignored.
                    if (pageFragments == null || pageFragments.size() <= 0) {
                        return;
                    }
                    // The backpack is always the last page, one index past the last tab.
                    final int toSwitchIndex = pageFragments.size() - 1;
                    if (currentPageIndex == toSwitchIndex) {
                        return;
                    }
                    viewPager.setCurrentItem(toSwitchIndex, false);
                }
            });
        }
    }

    private void onConnected() {
        // Zeros the level container's top margin and sets it GONE; it is called from both branches
        // of onContentReady.
        final ConstraintLayout constraintLayout = findView(R.id.layout_gift_box_user_level_container);
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) constraintLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        constraintLayout.setLayoutParams(layoutParams);
        findView(R.id.layout_gift_box_user_level_container).setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏背包小红点
     */
    private void toggleLifecycleObservers(boolean isConnected) {
        // True shows the backpack badge and false removes it with GONE. Despite the name, this
        // only changes that one view's visibility.
        backpackBadgeIv.setVisibility(isConnected ? View.VISIBLE : View.GONE);
    }


    /**
     * Runs 5 seconds after the guide popup opens, or earlier from onDestroyView. Setting
     * guidePopup to null makes a second run do nothing.
     */
    private final Runnable dismissGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
                guidePopup = null;
            }
        }
    };

    /**
     * 按礼物分类初始化各页面
     */
    private List<Fragment> buildPageFragments(List<GiftLabelList.GiftLabel> list) {
        // The size is read before the removal, and the loop breaks right after removing, so the
        // stale size is never used past that point. Because the removal changes the caller's list,
        // selectInitialPage later sees the shortened list too.
        int listSize = list.size();

        for (int i = 0; i < listSize; i++) {
            if (list.get(i).isRealObject() && isWishGift) {
                list.remove(i);
                break;
            }
        }

        // Reset to -1 so the loop below selects the first label that is not a real-object one. For
        // example, labels [real, A, B] in gift mode give a selected index of 1.
        giftViewModel.setSelectedIndex(-1);

        final int labelCount = list.size();
        // For example, 3 labels give 4 pages in gift mode, the last being the backpack. In wish
        // mode they give 3 pages, and the page for the last label is built as the backpack
        // fragment.
        final int fragmentCount = isWishGift ? labelCount : labelCount + 1;
        final List<Fragment> fragmentList = new ArrayList<>(fragmentCount);
        int index = -1;
        boolean showRealObjectTips = false;
        for (int i = 0; i < fragmentCount; i++) {
            int id = -1;
            if (i < labelCount) {
                final GiftLabelList.GiftLabel label = list.get(i);
                id = list.get(i).id;
                if (giftViewModel.getSelectedIndex() == -1 && !label.isRealObject()) {
                    Logger.log("setRedPacketPagePosition==" + i);
                    giftViewModel.setSelectedIndex(i);
                }

                // A real-object label gets a RealObjectFragment and skips the normal page. index
                // records its position as the anchor for the tip; with several such labels, the
                // last one wins.
                if (label.isRealObject()) {
                    final Fragment fragment = RealObjectFragment.newInstance();
                    fragmentList.add(fragment);
                    showRealObjectTips = true;
                    index = i;
                    continue;
                }
            }

            // In gift mode this index equals the label count, so id is still -1 for the backpack
            // page.
            if (i == fragmentCount - 1) {
                // 添加最后一页
                fragmentList.add(GiftBackpackFragment.newInstance2(isWishGift, id, i, isLiveType));
            } else {
                fragmentList.add(GiftFragment.newInstance(isWishGift, id, i, isLiveType));
            }
        }

        // Tabs are created only for labels, so in gift mode the backpack page has no tab.
        for (int i = 0; i < labelCount; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_tab_layout_gift_custom_view));
        }

        boolean isRealObjectTips = true;
        if (!AppSettings.getInstance().isRealObjectTips()) {
            isRealObjectTips = false;
        }

        // The tip shows only when a real-object tab exists and the stored setting still allows it.
        // The setting is cleared as soon as the tip shows, so it appears at most once.
        if (showRealObjectTips && isRealObjectTips) {
            final TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                final View view = tab.getCustomView();
                if (view != null) {
                    final View finalView = view;
                    // The popup waits for the first layout so the anchor tab view has its final
                    // size and position.
                    view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed first, so later layout passes cannot create
                            // another popup.
                            finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            AppSettings.getInstance().setRealObjectTips(false);
                            guidePopup = new RealObjectTipsPopup(requireActivity(), isDialog);
                            guidePopup.showAtAnchor(finalView);
                            // Posted on viewPager so that onDestroyView can remove the pending
                            // dismissal from the same view.
                            viewPager.postDelayed(dismissGuideRunnable, 5000);
                        }
                    });
                }
            }
        }

        // Tab i is paired with label i, which holds because exactly one tab was added per label
        // above.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final View view = Objects.requireNonNull(tabLayout.getTabAt(i)).getCustomView();
            if (view != null) {
                final GiftLabelList.GiftLabel label = list.get(i);
                final TextView textView = view.findViewById(R.id.item_tab_layout_custom_tv);
                if (isWishGift) {
                    TextViewCompat.setTextAppearance(textView, R.style.Gift_category_wishList_TabLayoutTextStyle);
                }
                final ImageView badgeIv = view.findViewById(R.id.item_tab_layout_custom_badge_iv);
                // An unread label shows a badge. INVISIBLE keeps the badge's space, so the tab
                // width does not jump.
                badgeIv.setVisibility(label.isRead() ? View.INVISIBLE : View.VISIBLE);
                textView.setText(label.name.trim());
            }
        }
        return fragmentList;
    }

    @Override
    protected void initData() {
        // Activity scope lets the child gift pages and this fragment read and write the same
        // LiveData.
        giftViewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);
    }

    @Override
    protected void onFirstLoad() {
        onDisconnected();
    }

    private void onDisconnected() {
        // 礼物分类
        giftViewModel.loadGiftLabels().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleGiftLabels((CommRespData<GiftLabelList>) o);
            }

            void handleGiftLabels(CommRespData<GiftLabelList> houResp) {
                if (houResp.success) {
                    GiftLabelList data = houResp.mData;
                    // With no label data, no pages are built but the user level is still loaded.
                    if (data == null || data.list == null) {
                        // 获取用户等级
                        observeUserLevel();
                        return;
                    }
                    pageFragments = buildPageFragments(data.list);
                    if (!isWishGift) {
                        // The first pass, with true, runs before the pager has an adapter: it only
                        // clears a selected gift whose category is missing. The second pass, with
                        // false, runs after setupPager and actually switches pages, because
                        // setCurrentItem needs the adapter.
                        selectInitialPage(data.list, true);
                    }
                    // 设置pager
                    setupPager();

                    if (!isWishGift) {
                        selectInitialPage(data.list, false);
                    }
                    // 获取用户等级
                    observeUserLevel();
                } else {
                    // The generic failure text is used when the server returns no message.
                    if (TextUtils.isEmpty(houResp.errorMsg)) {
                        ToastUtils.show(getString(R.string.request_fail));
                    } else {
                        ToastUtils.show(houResp.errorMsg);
                    }
                }
            }
        });
    }

    /**
     * 设置 viewPager
     */
    private void setupPager() {
        if (pageFragments != null) {

            CommFragmentAdapter adapter = new CommFragmentAdapter(getChildFragmentManager(), pageFragments);
            viewPager.setAdapter(adapter);
            // The limit equals the page count, so every page stays alive and keeps its state while
            // switching.
            viewPager.setOffscreenPageLimit(pageFragments.size());
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
                @Override
                public void onPageSelected(int position) {
                    if (pageFragments == null) {
                        return;
                    }
                    // Every page change sets the view model's loading flag to true.
                    giftViewModel.setShowLoading(true);
                    currentPageIndex = position;
                    final boolean isBackpack = !isWishGift && position == pageFragments.size() - 1;
                    // The tab selection is read before the sync, so the code can tell whether the
                    // sync changed it.
                    final int previousTabPosition = tabLayout.getSelectedTabPosition();
                    // The tab sync is skipped on the backpack page, which only gift mode has. That
                    // page has no tab, so the previously selected tab stays selected.
                    if (!isBackpack) {
                        super.onPageSelected(position);
                    }

                    final int currentTabPosition = tabLayout.getSelectedTabPosition();
                    final TabLayout.Tab tab = tabLayout.getTabAt(currentTabPosition);
                    if (tab != null) {
                        final View tabCustomView = Objects.requireNonNull(tab.getCustomView());
                        final TextView textView = tabCustomView.findViewById(R.id.item_tab_layout_custom_tv);
                        // A tab that differs from the page only happens on the backpack page;
                        // there its text is deselected. For example, with 3 labels, page 3 leaves
                        // tab 1 selected, so setSelected(false) is applied. Otherwise, if the sync
                        // left the same tab selected, its text is selected explicitly.
                        if (currentTabPosition != position) {
                            textView.setSelected(!isBackpack);
                        } else if (previousTabPosition == currentTabPosition) {
                            textView.setSelected(true);
                        }
                    }

                    // Entering the backpack clears its badge and highlights the backpack label;
                    // any other page removes that highlight.
                    if (isBackpack) {
                        if (backpackBadgeIv.getVisibility() == View.VISIBLE) {
                            toggleLifecycleObservers(false);
                        }
                        backpackTv.setSelected(true);
                    } else {
                        backpackTv.setSelected(false);
                    }
                }
            });

            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (pageFragments == null) {
                        return;
                    }

                    // Wish mode uses the library's default tab-to-page switch, while gift mode
                    // switches without animation.
                    if (isWishGift) {
                        super.onTabSelected(tab);
                        return;
                    }
                    // A tab at the backpack page index is ignored.
                    if (tab.getPosition() == (pageFragments.size() - 1)) {
                        return;
                    }
                    viewPager.setCurrentItem(tab.getPosition(), false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (pageFragments == null) {
                        return;
                    }

                    if (isWishGift) {
                        super.onTabReselected(tab);
                        return;
                    }

                    // While the backpack page is shown, the previous tab stays selected, so
                    // tapping that tab again counts as a reselect and returns to its page.
                    final int pos = tab.getPosition();
                    if (pos != currentPageIndex) {
                        viewPager.setCurrentItem(pos, false);
                    }
                }
            });
        }
    }

    private void selectInitialPage(List<GiftLabelList.GiftLabel> list, boolean isShowRedTips) {
        // 初始化打开礼物界面 选中已选礼物所在的分类页
        final GiftBean.ListBean value = giftViewModel.getSelectedGift().getValue();
        Logger.log("initSelectedGiftPage value =" + value);
        if (value != null) {
            boolean hasTargetTab = false;
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                final GiftLabelList.GiftLabel label = list.get(i);
                // A categoryId of -1 is mapped to the last page, the backpack. This check sits
                // inside the loop, so an empty label list matches nothing.
                if (value.categoryId == -1) {
                    hasTargetTab = true;
                    if (!isShowRedTips) {
                        viewPager.setCurrentItem(pageFragments.size() - 1, false);
                    }
                    break;
                }
                if (label.id == value.categoryId) {
                    hasTargetTab = true;
                    if (!isShowRedTips) {
                        if (i != currentPageIndex) {
                            viewPager.setCurrentItem(i, false);
                        }
                    }
                    break;
                }
            }

            // 没有 找到标签
            if (!hasTargetTab && isShowRedTips) {
                giftViewModel.setSelectedGift((GiftBean.ListBean) null);
            }
        }
    }

    /**
     * Turned off once the top-level state shows, which stops all later secondary-progress
     * previews.
     */
    private boolean autoUpdateProgress = true;
    private boolean maxLevelShown; // 用户最高等级提示是否已经显示

    private void observeUserLevel() {
        // Wish mode never loads or shows the user level.
        if (isWishGift) {
            return;
        }

        // 获取用户等级
        giftViewModel.loadUserLevel().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleUserLevel((CommRespData<UserLevelInfo>) o);
            }

            void handleUserLevel(CommRespData<UserLevelInfo> value) {
                if (value.success && value.mData != null) {
                    final UserLevelInfo userLevelInfo = value.mData;
                    // The view model receives the coin count from each level response.
                    giftViewModel.setGiftCount(userLevelInfo.coin);
                    GiftHomeFragment.this.userLevelInfo = value.mData;
                    // A pending hint reset is cancelled so it cannot overwrite the text set below
                    // with a stale hint.
                    nextLevelDesTv.removeCallbacks(resetHintRunnable);
                    LevelBadgeHelper.setUserLevelBadge(null, userLevelTv, userLevelInfo.level);
                    // Level 46 and above is handled as the top level: the bar is filled to 100 of
                    // 100 once, and later responses leave the bar and text unchanged.
                    if (userLevelInfo.level >= 46) {
                        if (!maxLevelShown) {
                            maxLevelShown = true;
                            autoUpdateProgress = false;
                            levelProgressBar.setMax(100);
                            animateLevelProgress(0, 100);
                            nextLevelDesTv.setText(getString(R.string.user_highest_level_hint));
                        }
                    } else {
                        Logger.log("fetchUserLevelInfo ===>" + userLevelInfo);
                        nextLevelDesTv.setText(getString(R.string.user_next_level_hint,
                                String.valueOf(userLevelInfo.level + 1), String.valueOf(userLevelInfo.next_surplus)));
                        // Example: cur_score 100, next_score 300 and sum 150 give a max of 200 and
                        // a progress of 50. The bar animates from its current progress to that
                        // value.
                        final int finalValue = userLevelInfo.next_score - userLevelInfo.cur_score;
                        levelProgressBar.setMax(finalValue);
                        final int progress = userLevelInfo.sum - userLevelInfo.cur_score;
                        animateLevelProgress(levelProgressBar.getProgress(), progress);
                    }
                    // Captured after the text is set, so later price previews can restore exactly
                    // this hint.
                    nextLevelHint = nextLevelDesTv.getText().toString();

                    if (autoUpdateProgress) {
                        final GiftBean.ListBean selectedGiftItem = giftViewModel.getSelectedGift().getValue();
                        // Only gift-type items that are not red-packet items get a level-gain
                        // preview.
                        if (selectedGiftItem != null && selectedGiftItem.isGiftType()) {
                            if (!selectedGiftItem.isRedPacketItem()) {
                                animateSecondaryProgress(selectedGiftItem.getCoin());
                            }
                        }
                    }
                    // 等级信息回来之后监听礼物选择
                    observeSelectedGift();
                }
            }
        });
    }

    /**
     * Auto-cancel stops any running animation of the same property on the bar before this one
     * starts. The bar moves linearly over 500 ms.
     */
    private void animateLevelProgress(int from, int to) {
        final ObjectAnimator animator = ObjectAnimator.ofInt(levelProgressBar, "progress", from, to);
        animator.setAutoCancel(true);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private boolean observingSelectedGift;

    /**
     * 观察用户选择的礼物
     */
    private void observeSelectedGift() {
        // observeUserLevel can run each time the panel opens, so this flag keeps a single
        // selected-gift observer.
        if (observingSelectedGift) {
            return;
        }
        observingSelectedGift = true;
        // A gift that was already selected gets its price hint right away.
        if (!maxLevelShown) {
            final GiftBean.ListBean selectedGiftItem = giftViewModel.getSelectedGift().getValue();
            if (selectedGiftItem != null && selectedGiftItem.isGiftType()) {
                showGiftPriceHint(selectedGiftItem);
            }
        }

        giftViewModel.getSelectedGift().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleSelectedGift((GiftBean.ListBean) o);
            }

            void handleSelectedGift(GiftBean.ListBean selectedGiftItem) {
                Logger.log("selectedGift===>" + selectedGiftItem);
                // A null or red-packet item resets the tracked id, so choosing the same gift again
                // later is handled as new.
                if (selectedGiftItem == null || selectedGiftItem.isRedPacketItem()) {
                    selectedGiftId = -1;
                    return;
                }

                if (selectedGiftId != selectedGiftItem.getId()) {
                    selectedGiftId = selectedGiftItem.getId();
                    if (maxLevelShown) {
                        return;
                    }
                    // A non-gift-type item clears the preview: secondary progress goes to 0 and
                    // the level hint is restored at once.
                    if (!selectedGiftItem.isGiftType()) {
                        if (autoUpdateProgress) {
                            animateSecondaryProgress(0);
                            nextLevelDesTv.removeCallbacks(resetHintRunnable);
                            resetHintRunnable.run();
                        }
                        return;
                    }

                    showGiftPriceHint(selectedGiftItem);

                    if (autoUpdateProgress) {
                        animateSecondaryProgress(selectedGiftItem.getCoin());
                    }
                }
            }
        });
    }

    /**
     * Shows "+coin" in selected style for 3 seconds, then resetHintRunnable restores the level
     * hint. Any earlier pending reset is cancelled first, so only the latest timer runs.
     */
    private void showGiftPriceHint(GiftBean.ListBean selectedGiftItem) {
        nextLevelDesTv.setSelected(true);
        nextLevelDesTv.setText("+" + selectedGiftItem.getCoin());
        nextLevelDesTv.removeCallbacks(resetHintRunnable);
        nextLevelDesTv.postDelayed(resetHintRunnable, 3000L);
    }

    private final Runnable resetHintRunnable = new Runnable() {
        @Override
        public void run() {
            nextLevelDesTv.setSelected(false);
            nextLevelDesTv.setText(nextLevelHint);
        }
    };

    /**
     * 在等级进度条上显示送出所选礼物后的进度
     */
    private void animateSecondaryProgress(int giftVal) {
        // Requires userLevelInfo, which both callers set or wait for first. Example: base 50, gift
        // 30 and max 200 give 80; a gift of 500 is clamped to 200. The animation starts from 0
        // when the base is 0, otherwise from the current secondary progress, and takes no time
        // when the start equals giftVal.
        final int baseVal = userLevelInfo.sum - userLevelInfo.cur_score;
        int currVal = baseVal + giftVal;
        if (currVal > levelProgressBar.getMax()) {
            currVal = levelProgressBar.getMax();
        }
        final int secondaryProgress = levelProgressBar.getSecondaryProgress();
        Logger.log("updateSecondProgress ==" + giftVal + ": currVal=" + currVal + ": secondaryProgress=" + secondaryProgress);
        final boolean isFirst = baseVal == 0;
        final int startValue = isFirst ? 0 : secondaryProgress;
        final long duration = startValue == giftVal ? 0 : 500;

        final ObjectAnimator animator2 = ObjectAnimator.ofInt(levelProgressBar, "secondaryProgress", startValue, currVal);
        secondaryAnimator = animator2;
        animator2.setDuration(duration);
        animator2.setAutoCancel(true);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.start();
    }

    @Override
    protected void onDataLoaded() {
        // 我的特权
        privilegeTv.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // Opens the user-level web page built from the two URL parts.
                UserLevelWebViewActivity.start(requireActivity(), ApiUrls.inviteBaseUrl + ApiUrls.levelUserUrl, 1);
            }
        });

        // Each time the panel reports it is shown, the user level is reloaded.
        giftViewModel.getShowGiftPanel().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleGiftPanelVisible((Boolean) o);
            }

            void handleGiftPanelVisible(Boolean shown) {
                if (shown) {
                    observeUserLevel();
                }
            }
        });

        giftViewModel.getGiftItem().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleGiftItem((GiftNumChoice) o);
            }

            void handleGiftItem(GiftNumChoice choice) {
                // num is read as a tab index; any value outside the tab range updates the backpack
                // badge instead.
                final int position = choice.num;
                final int tabCount = tabLayout.getTabCount();
                if (position >= 0 && position < tabCount) { // 更新某个小红点
                    final View tabCustomView = Objects.requireNonNull(tabLayout.getTabAt(position)).getCustomView();
                    if (tabCustomView != null) {
                        final ImageView imageView = tabCustomView.findViewById(R.id.item_tab_layout_custom_badge_iv);
                        imageView.setVisibility(choice.selected ? View.VISIBLE : View.INVISIBLE);
                    }
                } else { // 更新背包小红点
                    toggleLifecycleObservers(choice.selected);
                }
            }
        });


        giftViewModel.getComboShown().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResetSelection((Boolean) o);
            }

            void handleResetSelection(Boolean value) {
                Logger.log("getResetSelectedGiftData===>" + value);
                // When combo shown is true, the pager moves to the first GiftFragment page and
                // calls that page's onConnected.
                if (value && viewPager != null && pageFragments != null) {
                    final int size = pageFragments.size();
                    for (int i = 0; i < size; i++) {
                        final Fragment fragment = pageFragments.get(i);
                        if (fragment instanceof GiftFragment) {
                            viewPager.setCurrentItem(i);
                            ((GiftFragment) fragment).onConnected();
                            return;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 清除定时任务
        if (viewPager != null) {
            viewPager.removeCallbacks(dismissGuideRunnable);
        }
        // Runs the dismissal directly, so a guide popup that is still open closes with the view.
        dismissGuideRunnable.run();
        Logger.log("onDestroyView===>");
        // The level-progress animator is not kept, so only the secondary one can be cancelled
        // here.
        if (secondaryAnimator != null) {
            secondaryAnimator.cancel();
        }
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }
}
