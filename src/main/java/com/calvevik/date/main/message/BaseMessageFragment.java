/*
 * Hosts the message tab: a pager holding MessageHomeFragment and OftenContactFragment under a text
 * tab indicator, with toolbar buttons. onContentReady finds the views, registers with EventBus and
 * waits for the first layout pass before building the indicator; initData sets up the pager;
 * onDataLoaded wires the buttons. selectPage keeps currentPage in step with the pager for both
 * swipes and tab taps, and tapping the tab already shown posts a MsgEvent instead of switching
 * pages. MsgEvents received on the main thread change the switch icon or jump to the first page,
 * and each onResume reports entry to analytics.
 */
package com.calvevik.date.main.message;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LifecycleObserver;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.message.adapter.TextIndicatorAdapter;
import com.calvevik.date.main.message.dialog.UnreadMessageClearDialog;
import com.calvevik.date.main.message.viewmodel.MsgMenuModel;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.ViewPagerFixed;
import com.calvevik.date.view.adapter.CommonNavigator;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMessageFragment extends BaseDataFragment {

    private ViewPagerFixed viewPager;
    private FrameLayout toolbarLayout;

    private ImageView switchButton;
    private MagicIndicator magicIndicator;
    private ImageView clearButton;
    private View clearRedPoint;
    /**
     * Created lazily in getLifecycleObservers, so the same instance is registered as a lifecycle
     * observer and later binds the add button in onContentReady.
     */
    private MsgMenuModel menuModel;

    /**
     * Tab titles in page order; each index matches a pager position and the pageTypes entry built
     * in initViewPager.
     */
    private final int[] titleResIds = new int[]{
            R.string.message_title, R.string.dt_intimacy
    };
    /**
     * Index of the page shown. It is compared with the tapped tab to tell a repeat tap from a
     * switch.
     */
    private int currentPage = 0;

    public static BaseMessageFragment newInstance() {
        return new BaseMessageFragment();
    }

    @Override
    protected List<LifecycleObserver> getLifecycleObservers() {
        List<LifecycleObserver> observers = new ArrayList<>(1);
        // Reuses the existing model if the observers are requested again, so only one instance is
        // ever registered.
        if (menuModel == null) {
            menuModel = new MsgMenuModel(requireActivity(), this);
        }
        observers.add(menuModel);
        return observers;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container,
                R.layout.fragment_base_message);
    }

    @Override
    protected void onContentReady() {
        viewPager = (ViewPagerFixed) findView(R.id.frag_square_page_vp);
        toolbarLayout = (FrameLayout) findView(R.id.frag_square_page_toolbar_rl);
        switchButton = (ImageView) findView(R.id.iv_message_home_change);
        magicIndicator = (MagicIndicator) findView(R.id.magic_indicator);
        clearButton = (ImageView) findView(R.id.iv_message_home_clear);
        clearRedPoint = findView(R.id.view_message_home_clear_redpoint);

        // Registered after the views are found, because onMsgEvent uses switchButton and
        // viewPager; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Pushes the toolbar down by the status bar height.
        StatusBarUtils.adjustTopForStatusBar(requireContext(), toolbarLayout);

        // Builds the indicator after the first layout, when sizes are measured. The listener
        // removes itself so the build runs once per registration.
        magicIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                magicIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onDisconnected();
            }
        });

        // The model exists only if getLifecycleObservers ran before this.
        if (menuModel != null) {
            menuModel.bindAddButton(rootView);
        }
    }

    private void onDisconnected() {
        // Makes the indicator background transparent, takes tab titles from titleResIds and
        // padding from dimension resources, then binds the indicator to viewPager so page scrolls
        // move it.
        magicIndicator.setBackgroundColor(Color.TRANSPARENT);
        CommonNavigator indicatorNavigator = new CommonNavigator(requireContext());
        indicatorNavigator.setSkimOver(true);
        indicatorNavigator.setLeftPadding((int) getResources().getDimension(R.dimen.sw_dp_10));
        indicatorNavigator.setTitleMarginEnd((int) getResources().getDimension(R.dimen.sw_dp_9));
        indicatorNavigator.setScrollPivotX(0.8f);
        TextIndicatorAdapter indicatorAdapter = new TextIndicatorAdapter(requireContext(), titleResIds);
        indicatorNavigator.setAdapter(indicatorAdapter);
        indicatorAdapter.setOnItemClickListener(new TextIndicatorAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                if (viewPager != null) {
                    // On a repeat tap of the current tab, posts an event typed by page (page 0
                    // gives 75, page 1 gives 105) instead of selecting the page again.
                    if (currentPage == position) {
                        MsgEvent msgEvent = new MsgEvent();
                        if (currentPage == 0) {
                            msgEvent.setType(75);
                        } else if (currentPage == 1) {
                            msgEvent.setType(105);
                        } else if (currentPage == 2) {
                            msgEvent.setType(76);
                        }
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        selectPage(position);
                    }
                }
            }
        });
        magicIndicator.setNavigator(indicatorNavigator);
        // Links the indicator to the pager so swipes update the highlighted tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Moves the pager and records currentPage in one place; it is called from tab taps, from
     * onPageSelected on swipes, and for event 60.
     */
    private void selectPage(int page) {
        viewPager.setCurrentItem(page);
        currentPage = page;
    }

    @Override
    protected void initData() {
        initViewPager();
    }

    @Override
    protected void onDataLoaded() {
        switchButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
            }
        });
        // Asks for confirmation only while the red dot is visible. Confirming, which arrives
        // through onStop, clears every unread count through the NIM MsgService and shows a toast;
        // otherwise a toast says there is nothing to read.
        clearButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (clearRedPoint.getVisibility() == View.VISIBLE) {
                    UnreadMessageClearDialog messageClearDialog = new UnreadMessageClearDialog(requireActivity());
                    messageClearDialog.setOnSureListener(new AnimationCallback() {
                        @Override
                        public void onStop() {
                            NIMClient.getService(MsgService.class).clearAllUnreadCount();
                            ToastUtils.show((Object) getString(R.string.all_have_been_read_with_one_click));
                        }

                        @Override
                        public void onStart() {

                        }
                    });
                    messageClearDialog.show();
                } else {
                    ToastUtils.show((Object) getString(R.string.no_readable_information));
                }
            }
        });
    }

    private void initViewPager() {
        // Types 0 and 1 decide the pages in MessageFragmentAdapter; type 0 gives
        // MessageHomeFragment and any other value gives OftenContactFragment.
        List<Integer> pageTypes = new ArrayList<>(2);
        pageTypes.add(0);
        pageTypes.add(1);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible child page reach the resumed
        // state.
        viewPager.setAdapter(new MessageFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes));
        // An offscreen limit equal to the page count keeps both pages alive while switching
        // between them.
        viewPager.setOffscreenPageLimit(pageTypes.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    private static final class MessageFragmentAdapter extends FragmentPagerAdapter {

        private final List<Integer> pageTypes;

        MessageFragmentAdapter(FragmentManager fm, int behavior, List<Integer> pageTypes) {
            super(fm, behavior);
            this.pageTypes = pageTypes;
        }

        @Override
        public Fragment getItem(int position) {
            // The position indexes pageTypes, so getCount must match that list's size.
            int type = pageTypes.get(position);
            if (type == 0) {
                return MessageHomeFragment.newInstance();
            } else {
                return OftenContactFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return pageTypes.size();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Events 58 and 59 swap the switch icon between two drawables with 4 px padding. Event 60
        // returns to the first page.
        if (msgEvent.getType() == 58) {
            switchButton.setImageResource(R.drawable.message_switch_point);
            switchButton.setPadding(4, 4, 4, 4);
        } else if (msgEvent.getType() == 59) {
            switchButton.setImageResource(R.drawable.message_switch);
            switchButton.setPadding(4, 4, 4, 4);
        } else if (msgEvent.getType() == 60) {
            selectPage(0);
            // Repeats the move to page 0 without smooth scrolling.
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onContentReady.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserLevel();
    }

    private void updateUserLevel() {
        UserInfo user = UserSession.getInstance().getUser();
        // Reports only when both the user and their level exist; the level string is parsed to an
        // int before it is sent.
        if (user != null && user.getUser_level() != null) {
            AnalyticsTracker.trackEnterMessageList(user.getId(), user.getName(), user.getSex(),
                    Integer.parseInt(user.getUser_level().getLevel()), user.getSex());
        }
    }
}
