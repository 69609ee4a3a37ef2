/*
 * Lets a matchmaker see their team leader, or find and bind one. newInstance stores has_leader and
 * the current leader in the arguments, and initView shows the leader card when has_leader is 1 and
 * the search layout otherwise. A search request fills searchResults, the list shared with
 * LeaderInfoAdapter. The adapter's bind callback posts the chosen id to the bind endpoint, and its
 * reply replaces the search views with the leader card. leaderId, set from the arguments or from
 * the bind reply, is the user that the contact button and avatar open.
 */
package com.calvevik.date.main.me.matchmaker;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.BindLeaderBean;
import com.calvevik.date.main.bean.SearchLeaderBean;
import com.calvevik.date.main.bean.TeamLeaderBean;
import com.calvevik.date.main.me.adapter.LeaderInfoAdapter;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.view.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BindLeaderFragment extends BaseLazyFragment {
    private LinearLayout searchLayout;
    private ConstraintLayout leaderContainer;
    private EditText searchEdit;
    private Button searchButton;
    private RecyclerView leaderRecycler;
    private LeaderInfoAdapter leaderAdapter;
    private CircleImageView userIcon;
    private ImageView labelIcon;
    private TextView nameText;
    private TextView cityText;
    private TextView ageText;
    private Button contactButton;
    private LinearLayout noSearchLayout;
    /**
     * Leader passed in through the arguments; it is read only when has_leader is 1.
     */
    private TeamLeaderBean.LeaderInfoBean leaderInfo;

    /**
     * Same list instance the adapter was built with, so it is cleared and refilled in place.
     * Assigning a new list would leave the adapter showing the old one.
     */
    private List<SearchLeaderBean.ListBean> searchResults = new ArrayList<>();
    /**
     * Id of the bound leader. It is null until a leader is known, and the contact and avatar
     * clicks do nothing while it is null.
     */
    private String leaderId;

    public BindLeaderFragment() {

    }

    /**
     * A has_leader of 1 means a leader is already bound, and leaderInfoBean must then be non-null
     * because initView reads its fields directly; any other value opens the search view.
     */
    public static Fragment newInstance(int has_leader, TeamLeaderBean.LeaderInfoBean leaderInfoBean) {
        Bundle args = new Bundle();
        args.putInt("has_leader", has_leader);
        args.putParcelable("leaderInfoBean", leaderInfoBean);
        Fragment fragment = new BindLeaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopBarLeftIconResource(R.drawable.back_black);
        setTopBarBottomLineVisible(true);

        searchLayout = findView(R.id.ll_search);
        searchEdit = findView(R.id.edt_account);
        searchButton = findView(R.id.btn_search);
        leaderRecycler = findView(R.id.recycle_leader);
        userIcon = findView(R.id.user_icon);
        nameText = findView(R.id.tv_name);
        cityText = findView(R.id.tv_city);
        ageText = findView(R.id.tv_age);
        labelIcon = findView(R.id.iv_label);
        noSearchLayout = findView(R.id.ll_no_search);
        contactButton = findView(R.id.btn_contact_leader);
        leaderContainer = findView(R.id.container_leader);

        // Arguments are read without a null check, so the fragment has to be created through
        // newInstance.
        int has_leader = getArguments().getInt("has_leader");
        if (has_leader == 1) {
            searchLayout.setVisibility(View.GONE);
            leaderContainer.setVisibility(View.VISIBLE);
            leaderInfo = getArguments().getParcelable("leaderInfoBean");
            leaderId = leaderInfo.getId();
            Logger.log("leaderInfoBean:" + new Gson().toJson(leaderInfo));
            // Level and sex arrive as strings and are parsed, so non-numeric values throw
            // NumberFormatException.
            int my_level = Integer.parseInt(leaderInfo.getLevel());

            nameText.setText(leaderInfo.getName());
            ageText.setText(leaderInfo.getAge());
            // Sex 2 gets the woman icon and background, and every other value gets the man's.
            ageText.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(leaderInfo.getSex()) == 2 ? getResources().getDrawable(R.drawable.user_info_gender_woman) : getResources().getDrawable(R.drawable.user_info_gender_man), null, null, null);
            ageText.setBackgroundResource(Integer.parseInt(leaderInfo.getSex()) == 2 ? R.drawable.tv_age_woman_shape : R.drawable.tv_age_man_shape);
            Glide.with(requireActivity()).load(leaderInfo.getAvatar()).into(userIcon);
            labelIcon.setImageResource(my_level == 1 ? R.drawable.ic_auth_match_maker : my_level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean hasTopBar() {
        return true;
    }

    @Override
    protected void initData() {
        // searchResults is handed to the adapter here, so later searches only need to call
        // notifyDataSetChanged.
        leaderRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        leaderAdapter = new LeaderInfoAdapter(activity, searchResults);
        leaderRecycler.setAdapter(leaderAdapter);
    }

    @Override
    protected void onDataLoaded() {
        // The search text is trimmed and sent as it is; an empty string is not filtered out and
        // still sends a request.
        searchButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                String s = searchEdit.getText().toString().trim();

                searchLeader(s);
            }
        });

        // Adapter callbacks report a position, which indexes searchResults directly because it is
        // the adapter's own list.
        leaderAdapter.setBindListener(this::onLeaderBindClick);
        leaderAdapter.setUserIconListener(this::onLeaderDetailClick);

        contactButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (leaderId != null)
                    UserDetailActivity.startFromLive(requireActivity(), leaderId, false);
            }
        });

        userIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                if (leaderId != null)
                    UserDetailActivity.startFromLive(requireActivity(), leaderId, false);
            }
        });
    }

    private void onLeaderBindClick(int position) {
        SearchLeaderBean.ListBean listBean = searchResults.get(position);
        String id = listBean.getId();

        bindLeader(id);
    }

    private void onLeaderDetailClick(int position) {
        SearchLeaderBean.ListBean listBean = searchResults.get(position);

        UserDetailActivity.startFromLive(requireActivity(), listBean.getId(), false);
    }

    /**
     * Shows a loading view, then posts the chosen leader's uid with the access token. On error the
     * loading view is dismissed and the server message is shown as a toast.
     */
    private void bindLeader(String uid) {
        showLoading(false);
        String access_token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.levelBindGroupPath)
                .params("uid", uid)
                .params("access_token", access_token)
                .requestResult(new ApiCallback<BindLeaderBean>() {
                    @Override
                    public void onSuccess(BindLeaderBean result) {
                        handleBindLeader((BindLeaderBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                        ToastUtils.show((Object) e.getMessage());
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Hides the search views and the result list, then fills the leader card from the reply the
     * same way initView does from the arguments. Setting leaderId here lets the contact button and
     * the avatar open the newly bound leader.
     */
    public void handleBindLeader(BindLeaderBean bindLeaderBean) {
        dismissLoading();
        ToastUtils.show((Object) "");

        BindLeaderBean.LeaderInfoBean leaderInfoBean = bindLeaderBean.getLeader_info();

        searchLayout.setVisibility(View.GONE);
        leaderRecycler.setVisibility(View.GONE);
        leaderContainer.setVisibility(View.VISIBLE);
        int my_level = Integer.parseInt(leaderInfoBean.getLevel());
        leaderId = leaderInfoBean.getId();

        nameText.setText(leaderInfoBean.getName());
        ageText.setText(leaderInfoBean.getAge());
        ageText.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(leaderInfoBean.getSex()) == 2 ? getResources().getDrawable(R.drawable.user_info_gender_woman) : getResources().getDrawable(R.drawable.user_info_gender_man), null, null, null);
        ageText.setBackgroundResource(Integer.parseInt(leaderInfoBean.getSex()) == 2 ? R.drawable.tv_age_woman_shape : R.drawable.tv_age_man_shape);
        Glide.with(requireActivity()).load(leaderInfoBean.getAvatar()).into(userIcon);
        labelIcon.setImageResource(my_level == 1 ? R.drawable.ic_auth_match_maker : my_level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_leader;
    }

    private void searchLeader(String search_text) {
        // The loading view is shown only when a network is available, yet the request is sent
        // either way, and both handlers still call dismissLoading.
        if (NetworkUtils.isNetworkAvailable(requireContext())) {
            showLoading(false);
        }
        String access_token = PreferenceStore.getString2("access_token");

        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.matchMakerSearchLeaderPath)
                .params("access_token", access_token)
                .params("search", search_text)
                .requestResult(new ApiCallback<SearchLeaderBean>() {
                    @Override
                    public void onSuccess(SearchLeaderBean result) {
                        handleSearchResult((SearchLeaderBean) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                        ToastUtils.show((Object) e.getMessage());
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    /**
     * Both branches clear searchResults before notifying, so a new search never keeps rows from an
     * earlier one; two results, for instance, replace whatever was listed before.
     */
    public void handleSearchResult(SearchLeaderBean searchLeaderBean) {
        dismissLoading();

        // An empty result shows the no-results layout. The previous results are cleared and the
        // recycler is hidden.
        if (searchLeaderBean.getList().size() == 0) {
            noSearchLayout.setVisibility(View.VISIBLE);
            leaderRecycler.setVisibility(View.GONE);
            searchResults.clear();
            leaderAdapter.notifyDataSetChanged();
        } else {
            noSearchLayout.setVisibility(View.GONE);
            leaderRecycler.setVisibility(View.VISIBLE);
            searchResults.clear();
            searchResults.addAll(searchLeaderBean.getList());
            leaderAdapter.notifyDataSetChanged();
        }
    }
}
