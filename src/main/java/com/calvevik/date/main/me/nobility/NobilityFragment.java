/*
 * Shows the six noble ranks as tabs over a swipeable pager, with one NobleClassFragment per rank,
 * and fills the pages' prices from one shared network request. initData builds the custom title
 * bar, links tabs and pager so each follows the other, adds the tabs, attaches the pages and then
 * jumps to the rank passed in as nobleId. onFirstLoad then requests the rank data, and
 * bindNobilityData hands list entry i to page i. The tab list, the page list and the data list
 * must stay in the same order, because tab position, page index and data index are the same
 * number.
 */
package com.calvevik.date.main.me.nobility;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.LoadingDialog;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.main.adapter.CommFragmentAdapter;
import com.calvevik.date.main.bean.NobilityDataBean;
import com.calvevik.date.main.bean.NobilityResultBean;
import com.calvevik.date.main.dynamic.view.TopBarHolder;
import com.calvevik.date.view.SideViewPager;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class NobilityFragment extends BaseDataFragment {

    private SideViewPager viewPager;
    private TabLayout tabLayout;
    private TopBarHolder titleBar;

    /**
     * 1-based rank to open first, read from the arguments; it is 0 when the argument is absent,
     * which leaves the first tab selected.
     */
    private int nobleId;

    /**
     * Parallel lists: index i holds the title and the page of the same rank, and bindNobilityData
     * relies on that same index for the data list.
     */
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();


    /**
     * Keeps the starting rank in the arguments so that it survives fragment recreation and reaches
     * parseArguments.
     */
    public static NobilityFragment newInstance(int nobleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_noble_id", nobleId);
        NobilityFragment fragment = new NobilityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The page draws its own title bar from the layout instead of the base class's top bar.
     */
    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_nobility, container, false);
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected void onContentReady() {
        tabLayout = (TabLayout) findView(R.id.tab_layout_nobility);
        viewPager = (SideViewPager) findView(R.id.vp_nobility);
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        nobleId = bundle.getInt("key_noble_id", 0);
    }

    /**
     * Order matters. Listeners go in before the tabs so the tab that TabLayout auto-selects on the
     * first add gets its bold style. selectTab runs after initPages because the pager can only
     * move once it has an adapter.
     */
    @Override
    protected void initData() {
        initTitleBar();
        initTabListeners();
        initTabs();
        initPages();
        selectTab(nobleId);
    }

    @Override
    protected void onFirstLoad() {
        loadNobilityData();
    }

    /**
     * ImmersionBar pads the layout's title bar for the status bar. The left icon leaves the page
     * and the right text opens the user's own nobility screen.
     */
    private void initTitleBar() {
        ImmersionBar.setTitleBar(this, new View[]{this.findView(R.id.fl_nobility_title_bar)});
        titleBar = new TopBarHolder(this.findView(R.id.fl_nobility_title_bar));
        titleBar.setTitle(getString(R.string.nobility));
        titleBar.setTitleColor(Color.WHITE);
        titleBar.setLeftIcon(R.drawable.back_white);
        titleBar.setRightText(getString(R.string.my_nobility));
        titleBar.setRightTextColor(ContextCompat.getColor(requireContext(), R.color.white_forty));
        titleBar.setRightTextSize(getResources().getDimensionPixelSize(R.dimen.sw_dp_9));
        titleBar.setBottomLineVisible(false);
        titleBar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_1c2029));
        titleBar.setLeftClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                exitPage();
            }
        });
        titleBar.setRightClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                MyNobilityActivity.start(requireContext());
            }
        });
    }

    /**
     * One tab per rank title in rank order; this order must match the pages built in initPages.
     */
    private void initTabs() {
        tabTitles.add(getText(R.string.knight).toString());
        tabTitles.add(getText(R.string.viscount).toString());
        tabTitles.add(getText(R.string.earl).toString());
        tabTitles.add(getText(R.string.marquis).toString());
        tabTitles.add(getText(R.string.duke).toString());
        tabTitles.add(getText(R.string.king).toString());
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(i)));
        }
    }

    /**
     * Page i gets nobleId i + 1, so selectTab and the data binding can use plain index math. With
     * six pages, an offscreen limit of 5 keeps all of them in memory rather than destroying the
     * off-screen ones.
     */
    private void initPages() {
        fragments.add(NobleClassFragment.newInstance(3, 1));
        fragments.add(NobleClassFragment.newInstance(5, 2));
        fragments.add(NobleClassFragment.newInstance(7, 3));
        fragments.add(NobleClassFragment.newInstance(9, 4));
        fragments.add(NobleClassFragment.newInstance(10, 5));
        fragments.add(NobleClassFragment.newInstance(11, 6));
        CommFragmentAdapter pageAdapter = new CommFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Pager swipes select the matching tab. Tab taps move the pager without animation, switch the
     * bold styling from the old tab to the new one and report the selection to analytics.
     */
    private void initTabListeners() {
        // 设置tab和page页关联
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                viewPager.setCurrentItem(tab.getPosition(), false);
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Rebuilds the tab text as a SpannableString with one bold or normal span over the whole text.
     * toString drops any earlier span, so styles never stack. Null text becomes an empty string
     * with a zero-length span.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelect) {
        String text = tab.getText() == null ? "" : tab.getText().toString();
        SpannableString spannableString = new SpannableString(text);

        StyleSpan styleSpan = new StyleSpan(isSelect ? Typeface.BOLD : Typeface.NORMAL);
        spannableString.setSpan(styleSpan, 0, TextUtils.isEmpty(text) ? 0 : text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tab.setText(spannableString);
    }

    /**
     * Fetches the rank data, sending the stored access token. A loading dialog is supplied through
     * the provider, the subscription is kept in the fragment's disposable set, and success goes
     * through bindResult into bindNobilityData. Errors are left to the callback's default
     * handling.
     */
    private void loadNobilityData() {
        getCompositeDisposable().add(
                HttpClient
                    .request(ApiUrls.API_BASE_URL + ApiUrls.PATH_NOBLE_INDEX)
                    .params("access_token", PreferenceStore.getString("access_token"))
                    .requestResult(new ResponseCallback<NobilityResultBean>(new DialogProvider() {
                        @Override
                        public Dialog getDialog() {
                            return new LoadingDialog(requireContext());
                        }
                    },
                        false,
                        false) {

                        @Override
                        public void onError(ApiException exception) {
                            super.onError(exception);
                        }

                        @Override
                        public void onSuccess(NobilityResultBean data) {
                            bindResult((NobilityResultBean) data);
                        }

                        public void bindResult(NobilityResultBean result) {
                            bindNobilityData(result);
                        }
                    })
        );
    }

    /**
     * Pairs data entry i with page i. For example, 4 entries bind pages 1 to 4, and pages 5 and 6
     * keep their empty price lists; 8 entries bind all six pages and the last two are ignored. A
     * null or empty list changes nothing.
     */
    private void bindNobilityData(NobilityResultBean result) {
        List<NobilityDataBean> dataList = result.getList();
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            if (i < dataList.size()) {
                ((NobleClassFragment) fragments.get(i)).bindData(dataList.get(i));
            }
        }
    }

    /**
     * Converts a 1-based nobleId to a page index, so 3 selects page 2, the third tab; the pager's
     * listener then selects the matching tab. Values outside 1 to the tab count leave the current
     * page.
     */
    public void selectTab(int nobleId) {
        if (nobleId > 0 && nobleId <= tabLayout.getTabCount()) {
            viewPager.setCurrentItem(nobleId - 1, false);
        }
    }

}
