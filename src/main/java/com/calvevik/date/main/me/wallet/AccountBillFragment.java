/*
 * Hosts three bill list pages in a swipeable pager linked to a tab strip, plus one month picker
 * shared by all of them. The starting page comes from the "index" argument. initData builds the
 * pages, and a page listener keeps currentPos in step with the visible page. A pick from the
 * picker is turned into a year-month string and handed to the current page only, which then
 * reloads. selectedValues remembers the last picked year and month for each page, so switching
 * pages moves the picker back to that page's row.
 */
package com.calvevik.date.main.me.wallet;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.picker.dialog.BlankPicker;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.NoAnimationViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <p>账单</p>
 */

public class AccountBillFragment extends BaseLazyFragment {
    private TabLayout tabLayout;
    private NoAnimationViewPager viewPager;
    private IncomeFragment incomeFragment;
    private ConsumerFragment consumerFragment;
    private CashWithdrawalDetailFragment cashWithdrawalFragment;
    /**
     * Index of the visible page, 0 to 2 in the order initData adds pages. getCurrentFragment
     * returns null for any other value.
     */
    private int currentPos;
    /**
     * Fetched from the app config on the first picker open, then reused for the fragment's
     * lifetime.
     */
    private PickerSnapshot dateOptions;
    /**
     * Created once in showDatePicker and reused on later opens, so its data, listener and first
     * selection are set only the first time.
     */
    private org.jaaksi.pickerview.picker.OptionPicker picker;
    /**
     * Last picked month as year-MM. onDateSelected overwrites it on each pick, whichever page the
     * pick was for.
     */
    private String selectedMonth;
    // 每个页签选中的值，[0] 年，[1] 月
    private final String[][] selectedValues = new String[3][2];

    /**
     * Stores the starting page under "index", which parseArguments reads back into currentPos.
     */
    public static AccountBillFragment newInstance(int initPos) {
        Bundle args = new Bundle();
        args.putInt("index", initPos);
        AccountBillFragment fragment = new AccountBillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle data) {
        currentPos = data.getInt("index");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Closes the host activity rather than popping only this fragment.
        findView(R.id.frag_bill_toolbar_back_iv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                finishHostActivity();
            }
        });

        findView(R.id.frag_bill_tab_right_tv).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent131);
                BillSubFragment targetFragment = getCurrentFragment();
                // The picker opens only when the current page's isIdle returns true, that
                // is, while its list is neither scrolling nor computing layout. Before initData
                // has created the pages, there is no current page and the click does nothing.
                if (targetFragment != null && targetFragment.isIdle()) {
                    showDatePicker();
                }
            }
        });

        tabLayout = findView(R.id.frag_bill_tab_layout);
        // Swiping between pages is turned on here. The pager's adapter is attached later, in
        // initData.
        viewPager = findView(R.id.frag_bill_view_page);
        viewPager.setEnabledScroll(true);

        StatusBarUtils.adjustForStatusBar(requireContext(), findView(R.id.frag_bill_header_ll));
        StatusBarUtils.adjustForStatusBar(requireContext(), viewPager);
    }

    /**
     * The first call loads the date options and builds the picker. Later calls only show it. Each
     * page starts with the labels from dateOptions as its remembered selection.
     */
    private void showDatePicker() {
        // When the app config has no date filter yet, buildDateFilter is called once and the
        // filter is fetched again. The result is cached in dateOptions.
        if (dateOptions == null) {
            dateOptions = GlobalConfigManager.getInstance()
                    .getAppConfig().getDateFilter();
            if (dateOptions == null) {
                GlobalConfigManager.getInstance()
                        .getAppConfig().buildDateFilter();

                dateOptions = GlobalConfigManager.getInstance()
                        .getAppConfig().getDateFilter();
            }
        }
        if (picker == null) {
            picker = new BlankPicker()
                    .createPickerView(requireContext(), 2, 5
                            , new org.jaaksi.pickerview.picker.OptionPicker.OnOptionSelectListener() {
                                @Override
                                public void onOptionSelect(org.jaaksi.pickerview.picker.OptionPicker pickerview, int[] indexs, org.jaaksi.pickerview.dataset.OptionDataSet[] items) {
                                    onDateSelected(items);
                                }
                            });
            // The picker gets one list of top-level nodes. onDateSelected reads the year and month
            // back from items[0] and items[1].
            picker.setData(new List[]{dateOptions.nodes});
            List<String> labels = dateOptions.labels;
            // The labels are copied into an array because setSelectedWithValues takes a String[].
            String[] showLabels = new String[labels.size()];
            for (int i = 0; i < labels.size(); i++) {
                showLabels[i] = labels.get(i);
            }
            // Pages 1 and 2 get their own copies, so a pick on one page doesn't overwrite another
            // page's remembered row. Page 0 keeps the array built here.
            selectedValues[0] = showLabels;
            selectedValues[1] = Arrays.copyOf(showLabels, showLabels.length);
            selectedValues[2] = Arrays.copyOf(showLabels, showLabels.length);

            // Starts the picker on the label row. Other pages' rows are applied in onPageSelected
            // when the user switches.
            picker.setSelectedWithValues(showLabels);
        }
        picker.show();
    }

    /**
     * The month is parsed as a number and zero-padded, so year Y with month "3" gives "Y-03". A
     * month that isn't a number makes parseInt throw.
     */
    private void onDateSelected(org.jaaksi.pickerview.dataset.OptionDataSet[] options) {
        String year = options[0].getValue();
        String month = options[1].getValue();
        Logger.debug("year==" + year + "; month=" + month);
        selectedMonth = year + String.format(Locale.ENGLISH, "-%02d", Integer.parseInt(month));
        // Only the visible page receives the month and reloads; the other pages keep whatever
        // month they had. currentPos is within 0..2 inside the if, because getCurrentFragment
        // returned non-null, so the selectedValues index is valid.
        BillSubFragment fragment = getCurrentFragment();
        if (fragment != null) {
            String[] value = selectedValues[currentPos];
            value[0] = year;
            value[1] = month;
            fragment.setMonth(selectedMonth);
            fragment.reload();
        }
    }

    /**
     * The fields are null until initData runs, so this also returns null before the pages exist.
     */
    private BillSubFragment getCurrentFragment() {
        switch (currentPos) {
            case 0:
                return incomeFragment;
            case 1:
                return consumerFragment;
            case 2:
                return cashWithdrawalFragment;
        }
        return null;
    }

    /**
     * The order pages are added here fixes the meaning of currentPos: 0, 1 and 2 map to the same
     * fields getCurrentFragment returns.
     */
    @Override
    protected void initData() {
        List<Fragment> fragments = new ArrayList<>(3);
        fragments.add(incomeFragment = IncomeFragment.newInstance());
        fragments.add(consumerFragment = ConsumerFragment.newInstance());
        fragments.add(cashWithdrawalFragment = CashWithdrawalDetailFragment.newInstance());

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed and the
        // others stay started.
        BillPagerAdapter fragmentAdapter = new BillPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentAdapter.setFragments(fragments);
        // setFragments must come before setAdapter, since the adapter reads the list in getCount.
        viewPager.setAdapter(fragmentAdapter);
        // With three pages, a limit of 3 keeps every page in range, so no page is torn down when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);

        // Listeners are added before setCurrentItem, so the tab strip follows the jump to the
        // starting page. The custom listener then sees position equal to currentPos and changes
        // nothing.
        bindListeners();
        viewPager.setCurrentItem(currentPos, false);
    }

    private void bindListeners() {
        // Tab clicks move the pager, and pager swipes move the tab indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Logger.debug("onPageSelected ==" + position + ": currentPos=" + currentPos);
                // Only a real page change updates currentPos and passes that page's stored row to the
                // picker. Before the picker exists, nothing is passed.
                if (currentPos != position) {
                    currentPos = position;
                    if (picker != null) {
                        // Moves the picker to the row last picked on the new page, or to the
                        // labels if nothing was picked there yet.
                        picker.setSelectedWithValues(selectedValues[currentPos]);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_bill;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }

    /**
     * Serves the fragments built in initData. getItem hands back those same instances rather than
     * creating new ones.
     */
    private final static class BillPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        BillPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
