/*
 * Supplies the pager's fragments and builds its bottom tab views, using titles and icons for five
 * tabs. Fragments arrive through addFragment, and their list order must match the five-entry title
 * and icon arrays, because getItem and createTabView both index by the same position. applyTheme
 * swaps the shared icon ids, icon size, colors and overlay drawable between a default look and an
 * overlay look. createTabView reads those fields when it builds each BottomTabView, so a theme
 * change reaches only tabs built afterward. Pages leaving the pager are hidden rather than
 * destroyed, and instantiateItem shows them again.
 */
package com.calvevik.date.main.adapter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvevik.date.R;
import com.calvevik.date.bottomnav.BottomTabView;
import com.calvevik.date.bottomnav.TabViewFactory;

import java.util.ArrayList;
import java.util.List;

public class MainViewPagerAdapter extends FragmentPagerAdapter implements TabViewFactory {

    /**
     * Pages in tab order; getCount returns its size, and every index must stay below five or
     * createTabView throws ArrayIndexOutOfBoundsException on the title and icon arrays.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final AppCompatActivity activity;
    private final int[] titleResIds;
    /**
     * Not final because applyTheme replaces both icon arrays on each call.
     */
    private int[] normalIconResIds;
    private int[] selectedIconResIds;
    private int normalColor;
    private int selectedColor;
    private int iconWidth;
    private int iconHeight;

    /**
     * Null in the default theme and set only by applyTheme(true); every tab receives this same
     * drawable.
     */
    private Drawable overlayDrawable;

    public MainViewPagerAdapter(@NonNull FragmentManager fm, int behavior, AppCompatActivity activity) {
        super(fm, behavior);
        this.activity = activity;

        titleResIds = new int[]{
                R.string.recommend,
                R.string.user_detail_tab_dynamic,
                R.string.dt_speed_match,
                R.string.message_title,
                R.string.mine,
        };
        normalIconResIds = new int[]{
                R.drawable.main_recommend_normal,
                R.drawable.main_moment_normal,
                R.drawable.icon_speed_match_unchecked,
                R.drawable.main_message_normal,
                R.drawable.main_mine_normal,
        };
        selectedIconResIds = new int[]{
                R.drawable.main_recommend_select,
                R.drawable.main_moment_select,
                R.drawable.icon_speed_match_checked,
                R.drawable.main_message_select,
                R.drawable.main_mine_select,
        };
        selectedColor = ResourcesCompat.getColor(activity.getResources(), R.color.color_FF008A, null);
        normalColor = ResourcesCompat.getColor(activity.getResources(), R.color.black_pale, null);

        // Running the default branch also fills iconWidth and iconHeight from the 18dp dimension,
        // which would otherwise stay at 0.
        applyTheme(false);
    }

    /**
     * Both branches overwrite the same set of fields, so switching back and forth leaves no value
     * from the other theme; a field set in only one branch would keep its old value. Tab views
     * already built keep the values they were given.
     */
    public void applyTheme(boolean needOverlay) {
        if (needOverlay) {
            overlayDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.bg_tabbg_fireworks, null);

            iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_22);
            iconHeight = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_22);
            normalIconResIds = new int[]{
                    R.drawable.ico_index_normal,
                    R.drawable.ico_dynamic_normal,
                    R.drawable.ico_zj_tiger,
                    R.drawable.ico_message_normal,
                    R.drawable.ico_mine_normal,
            };
            // The overlay theme uses identical normal and selected icons, so a selected tab
            // differs from the others only by its color.
            selectedIconResIds = new int[]{
                    R.drawable.ico_index_normal,
                    R.drawable.ico_dynamic_normal,
                    R.drawable.ico_zj_tiger,
                    R.drawable.ico_message_normal,
                    R.drawable.ico_mine_normal,
            };
            normalColor = ResourcesCompat.getColor(activity.getResources(), R.color.color_999999, null);
            selectedColor = ResourcesCompat.getColor(activity.getResources(), R.color.color_E70101, null);
        } else {
            overlayDrawable = null;

            iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_18);
            iconHeight = activity.getResources().getDimensionPixelSize(R.dimen.sw_dp_18);
            normalIconResIds = new int[]{
                    R.drawable.main_recommend_normal,
                    R.drawable.main_moment_normal,
                    R.drawable.icon_speed_match_unchecked,
                    R.drawable.main_message_normal,
                    R.drawable.main_mine_normal,
            };
            selectedIconResIds = new int[]{
                    R.drawable.main_recommend_select,
                    R.drawable.main_moment_select,
                    R.drawable.icon_speed_match_checked,
                    R.drawable.main_message_select,
                    R.drawable.main_mine_select,
            };
            normalColor = ResourcesCompat.getColor(activity.getResources(), R.color.black_pale, null);
            selectedColor = ResourcesCompat.getColor(activity.getResources(), R.color.color_FF008A, null);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // No fragment is created here, only taken from the list filled by addFragment;
        // FragmentPagerAdapter calls getItem only when no fragment for that position is already in
        // the FragmentManager. The position goes into a fresh bundle as text, e.g. position 2
        // becomes "2" under key "id".
        Fragment fragment = fragments.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("id", "" + position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The position argument is not consulted, so every tab gets the same overlay, or null in the
     * default theme.
     */
    public Drawable getOverlayDrawable(int position) {
        return overlayDrawable;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public View createTabView(String identity, int position, int offset) {
        BottomTabView view = new BottomTabView(activity);
        view.setLabel(activity.getString(titleResIds[position]));
        view.setTag(position);
        view.setOverlayDrawable(getOverlayDrawable(position));
        // offset is passed on as the tab's maximum width.
        view.setMaxTabWidth(offset);
        view.setSelectedColor(selectedColor);
        view.setNormalColor(normalColor);
        view.setIconSize(iconWidth, iconHeight);
        // Icons are resolved when the tab is built, from whichever theme arrays are current at
        // that moment, so both arrays need an entry at this position.
        view.setSelectedDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                selectedIconResIds[position], null));
        view.setNormalDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                normalIconResIds[position], null));
        return view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super adds or re-attaches the fragment; the extra show transaction undoes the hide that
        // destroyItem applied when the page scrolled away. commitAllowingStateLoss lets this
        // commit even after state is saved, and that change can then be lost on restore.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Takes the fragment from the list rather than from object and hides it without calling
        // super, so it stays added to the FragmentManager with its view, and a later
        // instantiateItem only needs to show it.
        Fragment fragment = fragments.get(position);
        activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // PagerAdapter returns null by default; tab labels come from createTabView instead.
        return super.getPageTitle(position);
    }


    /**
     * The order of calls sets each fragment's position, which must line up with the title and icon
     * arrays.
     */
    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }
}
