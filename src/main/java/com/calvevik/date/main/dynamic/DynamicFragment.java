/*
 * Shows two post lists in a ViewPager under a two-TextView tab strip. The pages come from
 * createList, which builds them by class name through the child fragment factory, so the list
 * class is referenced only by its name string. A tab tap moves the pager, and the pager's
 * page-change callback repaints the tabs, so selection flows one way. A tab asked for through
 * scrollToFirstPage before the view exists is parked in pendingTab. onViewStateRestored applies it
 * once the pager has its adapter.
 */
package com.calvevik.date.main.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvevik.date.R;
import com.calvevik.date.main.webview.keys.PageRoutes;

/**
 * MainActivity's page 1 ("square"): two post lists under a tab strip. Tab 0 is the square feed
 * (page type 1, with the top-topic header), tab 1 the feed of followed users (page type 2).
 */
public class DynamicFragment extends Fragment {

    public static final int TAB_SQUARE = 0;
    public static final int TAB_FOLLOW = 1;
    /**
     * This must name the list fragment class exactly. A rename or move is not caught at compile
     * time; instantiate fails at run time instead.
     */
    static final String LIST_FRAGMENT = "com.calvevik.date.main.dynamic.BaseListDynamicFragment";

    private ViewPager viewPager;
    private TextView[] tabViews;
    /**
     * Holds a tab requested before the pager exists; -1 means none. It is reset to -1 once
     * applied.
     */
    private int pendingTab = -1;

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dynamic, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.vp_dynamic);
        tabViews = new TextView[]{view.findViewById(R.id.tv_dynamic_tab_square),
                view.findViewById(R.id.tv_dynamic_tab_follow)};
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT the off-screen list stops at STARTED and only
        // the visible list is RESUMED. Because the pages live in the child fragment manager, they
        // follow this fragment's lifecycle.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets the topic header and top icon with page type 1. Any other
                // position, which with a count of 2 means 1, gets neither, with page type 2.
                if (position == TAB_SQUARE) {
                    return createList(true, true, 1);
                }
                return createList(false, false, 2);
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // index copies i because the lambda needs an effectively final value. Each tab moves the
        // pager to its own position, animated.
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(v -> viewPager.setCurrentItem(index));
        }
        // Tabs are repainted only here, so taps, swipes and setCurrentItem all update them through
        // one path.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onViewCreated, so the pager has its adapter. The jump skips the
        // animation, and pendingTab goes back to -1 so it is applied only once.
        if (pendingTab >= 0) {
            viewPager.setCurrentItem(pendingTab, false);
            pendingTab = -1;
        }
        // Called every time because onPageSelected is not reported when the current page does not
        // change, such as page 0 right after creation. Without it no tab would look selected.
        updateTabs(viewPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        // Drops the view references once the views are gone. This is why getCurrentTab and
        // scrollToFirstPage test viewPager for null.
        super.onDestroyView();
        viewPager = null;
        tabViews = null;
    }

    /**
     * A post list page with the arguments BaseListDynamicFragment.newInstance writes. It is made
     * through the fragment factory by class name (as the fragment manager does on restore), so
     * this host does not need the list's classes to compile.
     */
    private Fragment createList(boolean showTopic, boolean topIcon, int pageType) {
        // These keys must match the ones the list fragment reads. A mismatch compiles and shows up
        // only at run time.
        Bundle args = new Bundle();
        args.putBoolean("key_show_top_topic", showTopic);
        args.putBoolean("key_show_top_icon", topIcon);
        args.putInt("page_type", pageType);
        // The factory creates the fragment by reflection from LIST_FRAGMENT, found through the
        // context's class loader.
        Fragment fragment = getChildFragmentManager().getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), LIST_FRAGMENT);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks only the tab at selected and reads both colors from resources on each call. tabViews
     * must be set, so this may run only between onViewCreated and onDestroyView.
     */
    private void updateTabs(int selected) {
        for (int i = 0; i < tabViews.length; i++) {
            boolean on = i == selected;
            tabViews[i].setSelected(on);
            tabViews[i].setTextColor(ContextCompat.getColor(requireContext(),
                    on ? R.color.dynamic_tab_selected : R.color.dynamic_tab_normal));
        }
    }

    /** The inner tab shown now (0 square, 1 follow); 0 before the view exists. */
    public int getCurrentTab() {
        // Without a pager, a parked tab is reported if there is one; otherwise 0.
        if (viewPager == null) {
            return pendingTab >= 0 ? pendingTab : TAB_SQUARE;
        }
        return viewPager.getCurrentItem();
    }

    /** Moves to the inner tab a page route names (square_dynamic → 0, square_encounter → 1). */
    public void scrollToFirstPage(String route) {
        // Only squareEncounter picks the follow tab. Any other route, null included, picks the
        // square tab, and null cannot throw because equals is called on the constant.
        int tab = PageRoutes.squareEncounter.equals(route) ? TAB_FOLLOW : TAB_SQUARE;
        if (viewPager == null) {
            // The tab is parked until onViewStateRestored; a second call before then overwrites
            // it.
            pendingTab = tab;
        } else {
            viewPager.setCurrentItem(tab);
        }
    }
}
