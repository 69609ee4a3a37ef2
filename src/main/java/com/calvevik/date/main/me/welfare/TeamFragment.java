/*
 * Shows a five-seat team for the welfare flow and drives the join, invite and draw actions from
 * its bottom button. initData fills the grid with five empty seats and disables the button. The
 * lazy first load then asks the activity-scoped WelfareViewModel for the members. Each successful
 * response resets and recomputes the leader and member flags, pads the seats and sets the status
 * text and button label. A button click reads those flags to post page state 4, open the share
 * dialog or reload with join=true, and leaving the page posts -1 through the same ViewModel so the
 * hosting activity steps back.
 */
package com.calvevik.date.main.me.welfare;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.TeamAdapter;
import com.calvevik.date.main.me.bean.TeamMember;
import com.calvevik.date.main.me.bean.TeamMemberData;
import com.calvevik.date.main.me.welfare.viewmodel.WelfareViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.view.dialog.share.TeamShareDialog;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 组队页面
 */
public class TeamFragment extends BaseDataFragment {
    private WelfareViewModel viewModel;
    private RecyclerView memberRecyclerView;
    private TextView numberTextView;
    private TextView submitTextView;
    /**
     * Starts as the argument given to newInstance and is replaced by team_id from each successful
     * response that has data; the share dialog receives whatever value it holds at click time.
     */
    private String teamId;

    private TeamAdapter memberAdapter;
    /**
     * isLeader and isMember are recomputed by updateMembers on every successful response;
     * isComplete and isClosed are only ever set to true here, by status 1 and by a status other
     * than 0 or 1.
     */
    private boolean isLeader;
    private boolean isMember;
    private boolean isComplete;
    private boolean isClosed;

    /**
     * Number of seats in a team: it is the grid's column count, and member lists shorter than this
     * are padded up to it, so five seats fill one row.
     */
    private final int maxMembers = 5;

    public static TeamFragment newInstance(String teamId) {
        Bundle args = new Bundle();
        TeamFragment fragment = new TeamFragment();
        args.putString("team_id", teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void parseArguments(@NonNull Bundle args) {
        teamId = args.getString("team_id");
    }

    @Override
    protected View createLoadingView(@Nullable ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.loading_comm_layout);
    }

    @Override
    protected View createContentView(@Nullable ViewGroup parent) {
        return inflateView(parent, R.layout.fragment_team_layout);
    }

    @Override
    protected void exitPage() {
        if (viewModel != null) {
            // Posting -1 asks WelfareActivity to go back one page, so the fragment does not remove
            // itself.
            viewModel.postResult(-1);
        }
    }

    @Override
    protected void onContentReady() {
        initTopBarViews();
        ImmersionBar.setTitleBar(this, findView(R.id.top_bar_container_fl));
        findView(R.id.base_top_bar_root).setClickable(true);
        // The top bar and its container are made transparent so the page background shows behind
        // them, and ImmersionBar above places the bar below the status bar.
        setTopBarBackgroundColor(getResources().getColor(R.color.transparent));
        findView(R.id.top_bar_container_fl).setBackgroundColor(getResources().getColor(R.color.transparent));
        setTopBarLeftIconResource(R.drawable.back_white);

        memberRecyclerView = (RecyclerView) findView(R.id.frag_team_member_rv);
        numberTextView = (TextView) findView(R.id.frag_team_number_tv);
        submitTextView = (TextView) findView(R.id.frag_team_submit_tv);
    }

    @Override
    protected void initData() {
        showContent();
        // Scoped to the activity, so this is the same instance WelfareActivity observes and
        // WelfareFragment posts to.
        viewModel = ViewModelProviders.of(requireActivity()).get(WelfareViewModel.class);
        memberAdapter = new TeamAdapter();
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), maxMembers);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        memberRecyclerView.setLayoutManager(layoutManager);
        memberRecyclerView.setAdapter(memberAdapter);
        // Five empty seats are shown until the first response arrives, and the button stays
        // disabled with no text so it can't be used before the flags are known.
        List<TeamMember> emptyData = new ArrayList<>(maxMembers);
        for (int i = 0; i < maxMembers; i++) {
            emptyData.add(new TeamMember());
        }
        memberAdapter.setList(emptyData);
        submitTextView.setEnabled(false);
        submitTextView.setText("");
    }

    @Override
    protected void onDataLoaded() {
        submitTextView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(@NonNull View v) {
                UserInfo account = UserSession.getInstance().getUser();
                // Without a cached user, a refresh is requested and this click is dropped, so the
                // user has to tap again afterwards.
                if (account == null) {
                    UserSession.getInstance().refreshUser(false);
                    return;
                }
                // A closed team ignores every click.
                if (!checkNetwork() || isClosed) {
                    return;
                }
                Logger.debug("team ==" + isLeader + " =" + isMember + "; =" + isComplete);
                // A complete team the user belongs to posts 4, which makes the activity swap this
                // page for the draw page. Example: status 1 with the user in the list sets
                // isMember, so the button reads to_draw and leads here.
                if (isComplete && isMember) {
                    viewModel.postResult(4);
                } else if (isLeader) {
                    showShareDialog(account);
                } else {
                    if (!isMember) {
                        showLoading(true);
                        // A non-member joins by reloading with join=true, which shows the
                        // join-success toast on success.
                        joinTeam();
                    } else {
                        // A member who is not the leader can also share the team.
                        showShareDialog(account);
                    }
                }
            }
        });
    }

    private void showShareDialog(UserInfo account) {
        TeamShareDialog shareDialog = TeamShareDialog.newInstance(teamId, account.getName(), account.getAvatar());
        shareDialog.show(getChildFragmentManager(), "TeamShareDialog");
    }

    private void joinTeam() {
        loadTeamMembers(true);
    }

    @Override
    protected void onFirstLoad() {
        // The first lazy load does not join. When offline nothing is requested and the button
        // stays disabled.
        if (checkNetwork()) {
            loadTeamMembers(false);
        }
    }

    private void loadTeamMembers(boolean join) {
        // Each call observes the LiveData returned for this request, tied to this fragment's
        // lifecycle.
        viewModel.loadTeamMembers(teamId, join).observe(this, new Observer<CommRespData<TeamMemberData>>() {
            @Override
            public void onChanged(CommRespData<TeamMemberData> data) {
                handleResponse(data);
            }

            public void handleResponse(@NonNull CommRespData<TeamMemberData> data) {
                // Runs on both success and failure, closing the loading shown by a join click.
                dismissLoading();
                if (data.success) {
                    if (join) {
                        ToastUtils.show(getString(R.string.join_success));
                    }
                    // The button is enabled on any success, even when mData is null and the labels
                    // stay as they were.
                    submitTextView.setEnabled(true);
                    //团队成员数据
                    if (null != data.mData) {
                        TeamMemberData teamData = data.mData;
                        teamId = teamData.team_id;
                        //团队状态
                        int status = teamData.status;

                        // Cleared first because updateMembers only ever sets them to true; without
                        // this, a user no longer in the list would keep the old flags.
                        isLeader = false;
                        isMember = false;

                        // Must run before showTeamComplete and updateSubmitText, which both read
                        // isMember and isLeader.
                        updateMembers(teamData);
                        if (status == 1) {
                            // A full team clears the shared teamId, so a later state 3 or 5 in the
                            // activity creates TeamFragment with a null id.
                            viewModel.setTeamId(null);
                            showTeamComplete();
                        } else if (status == 0) {
                            //未填充满座位
                            if (null != teamData.list) {
                                // Seats left. Example: with 3 members listed, 5 - 3 = 2, and the
                                // first "2" found in the formatted text is coloured red.
                                int number = maxMembers - teamData.list.size();
                                String content = getString(R.string.dt_team_complete_condition, number);
                                SpannableString spanString = new SpannableString(content);
                                String numberStr = String.valueOf(number);
                                int start = content.indexOf(numberStr);
                                int end = start + numberStr.length();
                                spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF0808)), start, end, 33);
                                numberTextView.setText(spanString);
                            }
                            updateSubmitText();
                        } else {
                            // Any other status marks the team closed; the labels keep their last
                            // values and clicks are ignored from then on.
                            isClosed = true;
                        }
                    }
                } else {
                    // On failure, only these two error codes clear the shared teamId; any other
                    // error leaves all state as it was.
                    if (data.errorCode == 900304 || data.errorCode == 900303) {
                        viewModel.setTeamId(null);
                    }
                }
            }
        });
    }

    private void showTeamComplete() {
        numberTextView.setText(getString(R.string.dt_team_success));
        Drawable redDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_red_complete, null);
        numberTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(redDrawable, null, null, null);
        if (isMember) {
            submitTextView.setText(getString(R.string.to_draw));
        } else {
            submitTextView.setText(getString(R.string.join_now));
        }
        isComplete = true;
    }

    /**
     * Sets isMember when an entry's mUserId equals the signed-in account, and isLeader when that
     * entry is also the leader, stopping once both are true. It then shows the list padded with
     * empty members. A null list returns before touching the adapter, so the previous seats stay.
     * Example: two members, one of them the user without leader status, gives isMember true,
     * isLeader false and two real seats plus three empty ones.
     */
    private void updateMembers(TeamMemberData data) {
        List<TeamMember> list = data.list;
        if (null == list) {
            return;
        }
        // 判断自己是否是团长
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TeamMember member = list.get(i);
            if (member.mUserId.equals(UserSession.getInstance().getAccount())) {
                isMember = true;
                if (member.isLeader()) {
                    isLeader = true;
                }
            }
            if (isMember && isLeader) {
                break;
            }
        }
        List<TeamMember> finalList = new ArrayList<>(maxMembers);
        if (list.size() > 0) {
            finalList.addAll(list);
        }
        // Lists of five or more members are shown as they are.
        if (finalList.size() < maxMembers) {
            int addSize = maxMembers - finalList.size();
            for (int i = 0; i < addSize; i++) {
                finalList.add(new TeamMember());
            }
        }
        memberAdapter.setList(finalList);
    }

    /**
     * Members and leaders get the invite label; anyone else gets the join label.
     */
    private void updateSubmitText() {
        if (isLeader || isMember) {
            submitTextView.setText(getString(R.string.invite_friends_join_team));
        } else {
            submitTextView.setText(getString(R.string.join_now));
        }
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected boolean hasBackHandler() {
        return true;
    }
}
