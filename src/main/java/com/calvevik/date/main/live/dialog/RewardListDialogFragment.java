/*
 * A bottom dialog fragment with three tabs for a live room: online users, our list and
 * contribution. newInstance packs the arguments and handleArguments reads them back. initView
 * finds the views and prepares a hidden rules panel. initData then builds the tabs, the pager and
 * their listeners. The colour scheme switches between red and white according to the shown page,
 * driven by page selection and by LiveData tab events. initData registers with EventBus, and
 * onDestroyView undoes that registration together with both listeners.
 */
package com.calvevik.date.main.live.dialog;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.BusLiveDataManager;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.eventbus.RewardListTabEvent;
import com.calvevik.date.main.live.adapter.LiveCommPagerAdapter;
import com.calvevik.date.main.live.fragment.LiveOnLineUserFragment;
import com.calvevik.date.main.live.rewardlist.RewardContributionFragment;
import com.calvevik.date.main.live.rewardlist.RewardOurListFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：礼物榜弹框
 */
public class RewardListDialogFragment extends BaseDialogFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView questionIcon;
    private String uId;
    private String anchorId;
    private String isSuper;
    private String memberCount;
    private String roomId;
    private String chatRoomId;
    private boolean isRedStyle = true; //true:红色皮肤,false:白色皮肤
    /**
     * Both listeners are kept in fields so onDestroyView can detach the same instances that
     * initData attached.
     */
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;

    /**
     * The fragments are held so the page-change listener can ask pages 1 and 2 for onConnected()
     * when choosing the tab style.
     */
    private LiveOnLineUserFragment onlineUserFragment;
    private RewardOurListFragment ourListFragment;
    private RewardContributionFragment contributionFragment;

    //当前选中的页面
    private int currentPage;

    // 规则弹窗
    private FrameLayout introRoot;
    // 规则内容布局实际高度（通过OnGlobalLayoutListener监听获取）
    private int introHeight;
    // 控制展开/隐藏时的位移偏移量（初始为屏幕高度，隐藏状态）
    private int introHiddenOffset;

    /**
     * The keys written here must match those read in handleArguments. memberCount travels as a
     * string and is later formatted into the first tab title.
     */
    public static RewardListDialogFragment newInstance(String roomId, String anchorId, String uId, String isSuper, String memberCount, String chatRoomId) {
        Bundle bundle = new Bundle();
        bundle.putString("room_id", roomId);
        bundle.putString("anchor_id", anchorId);
        bundle.putString("u_id", uId);
        bundle.putString("is_super", isSuper);
        bundle.putString("member_count", memberCount);
        bundle.putString("chatRoomId", chatRoomId);
        RewardListDialogFragment fragment = new RewardListDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads back the six values newInstance stored. Bundle.getString returns null for any key that
     * is absent.
     */
    @Override
    protected void handleArguments(Bundle arguments) {
        roomId = arguments.getString("room_id");
        uId = arguments.getString("u_id");
        anchorId = arguments.getString("anchor_id");
        isSuper = arguments.getString("is_super");
        memberCount = arguments.getString("member_count");
        chatRoomId = arguments.getString("chatRoomId");
    }

    @Override
    public void onStart() {
        super.onStart();
        //(float widthRatio, float heightRatio)
        setDialogSize(1f, 0.7f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_live_reward_list_layout;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected boolean isBottomWindowEnabled() {
        return true;
    }

    @Override
    protected void initView(View contentView) {
        tabLayout = findView(contentView, R.id.live_reward_list_tl);
        viewPager = findView(contentView, R.id.live_reward_list_vp);
        questionIcon = findView(contentView, R.id.live_reward_list_question_iv);
        // The question icon starts hidden. It is still tinted in updateTabStyle, and
        // observeTabEvents gives it a click handler.
        questionIcon.setVisibility(View.GONE);

        initIntro(contentView);


    }

    /**
     * introHiddenOffset is set before the layout callback below, because that callback reads it to
     * park the panel off screen.
     */
    private void initIntro(View contentView) {

        // 2. 获取屏幕高度，用于隐藏时的初始位移（完全移出屏幕下方）
        introHiddenOffset = AppUtils.getScreenHeight(requireContext());

        // 3. 初始化规则布局并隐藏
        introRoot = findView(contentView, R.id.reward_list_intro_root_fl);
        introRoot.setVisibility(View.INVISIBLE); // 初始不可见（仍参与布局，便于测量高度）
        // This runs after the first layout pass, when getMeasuredHeight is valid. Until then
        // introHeight stays 0, and setupKeyListener does nothing.
        introRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 移除监听器，防止重复调用
                introRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 测量规则布局的实际高度
                introHeight = introRoot.getMeasuredHeight();
                // 初始偏移量：隐藏状态（位移至屏幕下方外）
                introRoot.setTranslationY(introHiddenOffset);
                introRoot.setVisibility(View.GONE); // 设为GONE，避免占用空间
            }
        });

        View ivBack = findView(contentView, R.id.reward_list_intro_iv);
        ivBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // 隐藏规则，显示原有界面
                hideIntro();
            }
        });
    }

    /** 显示规则：从屏幕下方弹出 */
    private void setupKeyListener() {
        // 1. 确保高度已测量（避免首次点击时高度未计算）
        if (introHeight > 0) {
            // 2. 显示规则布局
            introRoot.setVisibility(View.VISIBLE);
            // 3. 执行位移动画：从屏幕下方移至原位（translationY=0）
            introRoot.animate()
                    .translationY(0)
                    .setDuration(300) // 动画时长
                    .start();
        }
    }

    /** 隐藏规则：从当前位置移至屏幕下方 */
    private void hideIntro() {
        // 执行位移动画：从当前位置移至屏幕下方外
        introRoot.animate()
                .translationY(introHiddenOffset)
                .setDuration(300)
                .start();
    }

    /**
     * Registers with EventBus, then adds tabs and pages in the same order so their indices match:
     * 0 is online users, 1 is our list and 2 is contribution.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // onMsgEvent later rewrites this title with the same string resource.
        tabLayout.addTab(tabLayout.newTab().setText(String.format(getString(R.string.personal_online_user), memberCount)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.live_reward_our_list)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.live_reward_contribution_list)));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        LiveCommPagerAdapter adapter = new LiveCommPagerAdapter(getChildFragmentManager());
        List<Fragment> fragmentList = new ArrayList<>(3);
        fragmentList.add(onlineUserFragment = LiveOnLineUserFragment.newInstance(chatRoomId, roomId, isSuper));
        fragmentList.add(ourListFragment = RewardOurListFragment.newInstance(roomId, anchorId,uId,isSuper));
        fragmentList.add(contributionFragment = RewardContributionFragment.newInstance(roomId, anchorId,isSuper));
        adapter.setFragments(fragmentList);
        // Chooses the style per page. Page 0 is always red. Pages 1 and 2 are red only when their
        // fragment's onConnected() returns true.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {
                // currentPage is stored first, so tab events from observeTabEvents are matched
                // against the page now shown.
                currentPage = position;
                // The superclass keeps the selected tab in step with the swiped page.
                super.onPageSelected(position);

                switch (position) {
                    case 0:
                        updateTabStyle(true, false);
                        break;
                    case 1:
                        updateTabStyle(ourListFragment.onConnected(), false);
                        break;
                    case 2:
                        updateTabStyle(contributionFragment.onConnected(), false);
                        break;
                    default:
                        break;
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Tapping a tab moves the pager. Together with pageChangeListener, this links the two in
        // both directions.
        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // A limit of 3 keeps all three pages loaded rather than dropping pages away from the
        // current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);

        // 初始化样式
        updateTabStyle(isRedStyle, true);
        observeTabEvents();
    }


    /**
     * Observes the live_reward_list_tab LiveData with this fragment as lifecycle owner, so
     * delivery stops once the fragment is destroyed. The question icon's click opens the rules
     * panel.
     */
    private void observeTabEvents() {
        BusLiveDataManager.getInstance().<RewardListTabEvent>getLiveData("live_reward_list_tab").observe(
                this, new Observer<RewardListTabEvent>() {
                    @Override
                    public void onChanged(RewardListTabEvent event) {
                        // Example: with page 2 shown, an event for page 1 with result false
                        // changes nothing. The same event for page 2 turns the style white if it
                        // is currently red.
                        if (event.pageIndex == currentPage) {
                            updateTabStyle(event.result, false);
                        }
                    }
                });

        questionIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                setupKeyListener();
            }
        });
    }

    /**
     * Skips all work when the requested style equals the current one, unless isInit forces the
     * first pass. Example: if the style is red, requesting red changes nothing, while requesting
     * white recolours the indicator, the tab texts and the icon tint.
     */
    private void updateTabStyle(boolean isRed, boolean isInit) {
        if (isRedStyle != isRed || isInit) {
            isRedStyle = isRed;

            if (tabLayout != null) {
                tabLayout.setSelectedTabIndicator(isRed ?
                        R.drawable.live_reward_list_indicator_red : R.drawable.live_reward_list_indicator_white);

                tabLayout.setSelectedTabIndicatorColor(isRed ?
                        getResources().getColor(R.color.red_rose) : getResources().getColor(R.color.white));

                // The first colour is for unselected tab text and the second is for the selected
                // tab.
                tabLayout.setTabTextColors(
                        isRed ? getResources().getColor(R.color.gray_text) : getResources().getColor(R.color.white_70),
                        isRed ? getResources().getColor(R.color.color_1e) : getResources().getColor(R.color.white));
            }

            questionIcon.setColorFilter(isRed ?
                    getResources().getColor(R.color.color_33) : getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * EventBus delivers this on the main thread, so it may update views directly. Only type 49 is
     * handled, and its amount becomes the count in the first tab title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // 在线人数变化时更新第一个标签的标题
        if (msgEvent.getType() == 49) {
            int count = msgEvent.getAmount();
            if (null != tabLayout && tabLayout.getTabCount() > 1) {
                tabLayout.getTabAt(0).setText(String.format(getString(R.string.personal_online_user), "" + count));
            }
        }
    }

    /**
     * Removes the listeners added in initData and unregisters from EventBus, so no callbacks reach
     * this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.removeOnPageChangeListener(pageChangeListener);
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        EventBus.getDefault().unregister(this);
    }
}
