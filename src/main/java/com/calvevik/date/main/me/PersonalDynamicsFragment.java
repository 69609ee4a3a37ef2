/*
 * Shows one user's list of posted dynamics, using the list, loading, empty and publish handling it
 * inherits from BaseListDynamicFragment. The two factory methods put different argument keys into
 * the Bundle, and parseArguments turns those keys into flags. The flags then decide which layout
 * is inflated, whether the top bar and pull-to-refresh appear, and the extra margins and padding
 * used when showFollowButton is set. UserSession.isAccountChanged(userId) is checked both when the
 * empty view is built and when data finishes loading, and it switches the empty hint and the
 * publish icons.
 */
package com.calvevik.date.main.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.dynamic.BaseListDynamicFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.StatusBarUtils;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import androidx.core.content.ContextCompat;

/**
 * @description 个人主页动态列表
 */
public class PersonalDynamicsFragment extends BaseListDynamicFragment {

    /**
     * Defaults to true, and parseArguments also reads it with a default of true, so fragments
     * built by submitReport, which never sets "show_tool_bar", keep a top bar.
     */
    private boolean showToolBar = true;
    /**
     * Also passed to toggleLifecycleObservers, and it makes startPublish show a toast instead of
     * publishing.
     */
    private boolean fromLiveRoom;

    private String nickname;
    private boolean showPersonPost;

    private final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean hasScrolled = false;

    public static PersonalDynamicsFragment newInstance(boolean showToolBar, String userId, boolean fromLiveRoom, boolean isMomentsList) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_tool_bar", showToolBar);
        bundle.putBoolean("from_live_room", fromLiveRoom);
        bundle.putString("user_id", userId);
        bundle.putBoolean("from_user_detail_page", isMomentsList);
        PersonalDynamicsFragment fragment = new PersonalDynamicsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Sets only the user id, nickname and showPersonPost, so after parsing showToolBar is true,
     * fromLiveRoom is false and showFollowButton is false.
     */
    public static PersonalDynamicsFragment submitReport (String userId, String nickname, boolean showPersonPost) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("key_nickname", nickname);
        bundle.putBoolean("key_show_person_post", showPersonPost);
        PersonalDynamicsFragment fragment = new PersonalDynamicsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The tag is set before delegating, so it is already present while super.onViewCreated
        // runs.
        view.setTag(1);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void parseArguments(Bundle bundle) {

        nickname = bundle.getString("key_nickname");
        showPersonPost = bundle.getBoolean("key_show_person_post");

        // Filled by newInstance from its isMomentsList argument; bundles from submitReport lack
        // the key, so it reads as false.
        showFollowButton = bundle.getBoolean("from_user_detail_page");

        // A missing id becomes an empty string rather than null, and that value is what
        // isAccountChanged receives later.
        userId = bundle.getString("user_id", "");
        showToolBar = bundle.getBoolean("show_tool_bar", true);
        fromLiveRoom = bundle.getBoolean("from_live_room", false);

        toggleLifecycleObservers(fromLiveRoom);

    }

    protected @Override
    boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        // Only showToolBar true with showPersonPost false uses the base layout. For example,
        // newInstance(false, …) or submitReport(…, true) both inflate fragment_base_list_dynamic.
        if (!showToolBar || showPersonPost) {
            return inflateView(requireContext(), parent, R.layout.fragment_base_list_dynamic);
        } else {
            return super.createContentView(parent);
        }
    }

    protected @Override
    boolean hasTopBar() {
        // Kept consistent with onContentReady, which configures the bar under the same condition.
        return showToolBar || showPersonPost;
    }

    protected @Override
    boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();

        if (showToolBar || showPersonPost) {
            // TextUtils.isEmpty treats null as empty. Since newInstance never sets a nickname, its
            // fragments always show the p_dynamics title.
            if (TextUtils.isEmpty(nickname)) {
                setTopBarTitle(getString(R.string.p_dynamics));
            } else {
                setTopBarTitle(nickname);
            }
            setTopBarLeftIconResource(R.drawable.back_black);
            setTopBarBottomLineVisible(true);
        } else {
            // Without a top bar the page is embedded, and pull-to-refresh is switched off.
            refreshLayout.setEnableRefresh(false);
        }

        // These margin and padding changes assume the parent of frag_base_dynamic_root_cl uses
        // FrameLayout.LayoutParams; with any other parent the cast throws ClassCastException.
        if (showFollowButton) {
            View publishSrl = findView(R.id.frag_base_list_dynamic_publish_srl);
            View dynamicRootCl = findView(R.id.frag_base_dynamic_root_cl);
            int padding = getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.sw_dp_53);
            ViewGroup.LayoutParams layoutParams = dynamicRootCl.getLayoutParams();
            ((FrameLayout.LayoutParams) layoutParams).bottomMargin = bottomMargin;
            dynamicRootCl.setLayoutParams(layoutParams);
            // The publish refresh layout gets 10dp horizontal padding and is fitted under the
            // status bar with a 7dp value, and the list gets a divider decoration.
            publishSrl.setPadding(padding, 0, padding, 0);
            StatusBarUtils.fitStatusBar(requireContext(), getResources().getDimensionPixelSize(R.dimen.sw_dp_7), publishSrl);
            dynamicRecyclerView.addItemDecoration(new VerticalDividerItemDecoration(requireContext(), ContextCompat.getDrawable(requireContext(), R.drawable.divider_transpant_drawable)));
        }
    }

    protected @Override
    boolean isPublishEnabled() {
        return false;
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after the base initData, so the second loading page is shown once the base setup is
        // done.
        showLoading2();
    }


    protected @Override
    void onEmptyViewReady() {
        // When this returns true, the base empty setup is skipped entirely: the hint becomes
        // dynamic_no_post_hint and the publish icons are hidden.
        if (UserSession.getInstance().isAccountChanged(userId)) {
            ((TextView) findView(R.id.frag_consumer_records_hint_tv)).setText(R.string.dynamic_no_post_hint);
            findView(R.id.dynamic_empty_publish_indicator_iv).setVisibility(View.GONE);
            findView(R.id.dynamic_empty_publish_iv).setVisibility(View.GONE);
            // publishImageView may not exist yet at this point, so it is null-checked, unlike the
            // views found by id.
            if (publishImageView != null) publishImageView.setVisibility(View.GONE);
        } else {
            // Otherwise the base empty view is prepared first, then its bottom margin is raised to
            // 45dp in follow-button mode and the normal empty hint is restored.
            super.onEmptyViewReady();
            if (showFollowButton) {
                View emptyCl = findView(R.id.dynamic_empty_cl);
                ViewGroup.LayoutParams emptyClLayoutParams = emptyCl.getLayoutParams();
                ((FrameLayout.LayoutParams) emptyClLayoutParams).bottomMargin = getResources().getDimensionPixelSize(R.dimen.sw_dp_45);
                emptyCl.setLayoutParams(emptyClLayoutParams);
            }
            findView(R.id.dynamic_empty_publish_indicator_iv).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.frag_consumer_records_hint_tv)).setText(getString(R.string.dynamic_empty_hint));
        }
    }


    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // Same account check as onEmptyViewReady. When it is true, no scroll listener is attached.
        if (UserSession.getInstance().isAccountChanged(userId)) return;
        dynamicRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if ((dy <= 5 || hasScrolled || publishImageView.getVisibility() != View.VISIBLE) && dy < -5) {
                    publishImageView.getVisibility();
                }
            }
        });
    }

    @Override
    protected void startPublish() {
        // Publishing is blocked for fragments created from a live room.
        if (fromLiveRoom) {
            ToastUtils.show(getString(R.string.unable_to_jump_to_live_room));
        } else {
            super.startPublish();
        }
    }

    protected @Override
    void refreshOnResume() {
        // The first resume only clears the flag. Later resumes call dynamicRecyclerView.markPageVisible().
        if (!firstResume) {
            dynamicRecyclerView.markPageVisible(); // calls player.onResume()
        } else {
            firstResume = false;
        }
    }
}
