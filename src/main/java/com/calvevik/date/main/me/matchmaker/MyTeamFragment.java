/*
 * Shows the matchmaker's team: summary figures at the top and a list of members below, loaded from
 * the team endpoint with the stored access token. onContentReady finds the views, initData
 * attaches the adapter and starts the request, and the callback fills members and the summary
 * texts or shows the empty state. onDataLoaded then wires the tips dialog, the invite dialog and
 * the two per-row actions, which open pages for the member's uid. The members list object is
 * shared with the adapter, so it is filled in place.
 */
package com.calvevik.date.main.me.matchmaker;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.ContentHintDialog;
import com.calvevik.date.dialog.InviteJoinTeamDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.MyTeamBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.adapter.TeamMembersAdapter;
import com.calvevik.date.main.me.detail.UserDetailActivity;
import com.calvevik.date.storage.PreferenceStore;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class MyTeamFragment extends BaseDataFragment
{
	private TextView attributeRate;
	private TextView yesterdayIncome;
	private TextView totalIncome;
	private TextView totalCount;
	private Button inviteFriendButton;
	private RecyclerView teamMembersRecycler;
	/**
	 * Created once and handed to TeamMembersAdapter; the adapter reads this same object, so it
	 * must be mutated, not reassigned.
	 */
	private List<MyTeamBean.ListBean> members = new ArrayList<>();
	private TeamMembersAdapter teamMembersAdapter;
	private ImageView attributeRateDoubtIcon;
	/**
	 * Tips text from the last response, shown by the attribute-rate question icon.
	 */
	private String tips;
	private LinearLayout emptyView;
	private TextView topBarRightText2;
	
	public static Fragment newInstance()
	{
		return new MyTeamFragment();
	}
	
	@Override
	protected View createLoadingView(ViewGroup container)
	{
		return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
	}
	
	@Override
	protected boolean hasLoadingPage()
	{
		return true;
	}
	
	@Override
	protected View createContentView(ViewGroup container)
	{
		return inflateView(requireContext(), container, R.layout.fragment_my_team);
	}
	
	/**
	 * Needs teamMembersRecycler, which onContentReady assigns, so it must run after
	 * onContentReady.
	 */
	@Override
	protected void initData()
	{
		teamMembersRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		teamMembersAdapter = new TeamMembersAdapter(activity, members);
		teamMembersRecycler.setAdapter(teamMembersAdapter);
		UserInfo user = UserSession.getInstance().getUser();
		// With no signed-in user the host activity is closed and no request is made.
		if (user == null)
		{
			finishHostActivity();
			return;
		}
		// The avatar string's bytes are Base64 encoded and only written to the log, together with
		// a download link built from it and the user's name.
		String code = Base64.encodeToString(user.getAvatar().getBytes(), Base64.DEFAULT);
		Logger.log(user + "***" + code);
		Logger.log("download_url", ApiUrls.downloadPrefixUrl + String.format("code={%s}&nickName={%s}&tx=dengta", code, user.getName()));
		requestTeamData();
	}
	
	private void requestTeamData()
	{
		showLoading2();
		String accessToken = PreferenceStore.getString2("access_token");
		// The call is added to the fragment's disposables, which lets it be cancelled together
		// with the fragment's other work.
		getDisposables().add(((LiveDataRequest) HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.matchMakerMyGroupInfoPath).addParam("access_token", accessToken)).execute(new ApiCallback<MyTeamBean>()
		{
			@Override
			public void onStart()
			{
			
			}
			
			@Override
			public void onCompleted()
			{
			
			}
			
			@Override
			public void onError(ApiException e)
			{
				showError();
			}
			
			@Override
			public void onSuccess(MyTeamBean response)
			{
				handleTeamData((MyTeamBean) response);
			}
			
			public void handleTeamData(MyTeamBean response)
			{
				showContent();
				// An empty list hides the recycler and shows the empty view; the summary figures
				// below are still set in both cases.
				if (response.getList().size() == 0)
				{
					emptyView.setVisibility(View.VISIBLE);
					teamMembersRecycler.setVisibility(View.GONE);
				} else
				{
					emptyView.setVisibility(View.GONE);
					teamMembersRecycler.setVisibility(View.VISIBLE);
					// Appends to the existing list without clearing it, then tells the adapter to
					// redraw everything.
					members.addAll(response.getList());
					teamMembersAdapter.notifyDataSetChanged();
				}
				attributeRate.setText(response.getAttribute_rate());
				totalCount.setText(response.getCount());
				totalIncome.setText(response.getTotal_income());
				yesterdayIncome.setText(response.getYesterday_income());
				// Stored for showTipsDialog; it remains null until a response arrives.
				tips = response.getTips();
			}
		}));
	}
	
	@Override
	protected void onContentReady()
	{
		setTopBarTitle(getString(R.string.me_team));
		setTopBarLeftIconResource(R.drawable.back_black);
		setTopBarRightText(getString(R.string.violation_record));
		setTopBarBottomLineVisible(true);
		totalCount = findView(R.id.tv_number);
		attributeRate = findView(R.id.tv_attribute_rate);
		yesterdayIncome = findView(R.id.tv_yesterday_income);
		totalIncome = findView(R.id.tv_total_income);
		teamMembersRecycler = findView(R.id.recycle_team_members);
		inviteFriendButton = findView(R.id.btn_invitation_friend);
		// This reference to the top bar's right text is only stored; clicks on it arrive through
		// onTopBarRightTextClick.
		topBarRightText2 = findView(R.id.top_bar_right_tv);
		attributeRateDoubtIcon = findView(R.id.iv_doubt_rate);
		emptyView = findView(R.id.ll_empty);
	}
	
	@Override
	protected void onTopBarRightTextClick()
	{
		CommActivity.startViolationRecord(requireActivity());
	}
	
	@Override
	protected void onDataLoaded()
	{
		// The tips dialog reads whatever tips holds at tap time.
		attributeRateDoubtIcon.setOnClickListener(v -> showTipsDialog(v));
		inviteFriendButton.setOnClickListener(v -> showInviteDialog(v));
		// Both row callbacks pass an adapter position, which indexes members, the same list the
		// adapter shows.
		teamMembersAdapter.setTeamMemberDetailListener(position -> openMemberChat(position));
		teamMembersAdapter.setUserDetailListener(position -> openMemberDetail(position));
	}
	
	private void showTipsDialog(View view)
	{
		// Unlike the other dialogs here, this one is shown through showDialog with only the child
		// fragment manager.
		new ContentHintDialog(tips, "suration_subsidy").showDialog(getChildFragmentManager());
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	private void showInviteDialog(View view)
	{
		InviteJoinTeamDialog inviteJoinTeamDialog = new InviteJoinTeamDialog();
		inviteJoinTeamDialog.show(getChildFragmentManager());
		inviteJoinTeamDialog.setFriendsListener(() -> onInviteDismissed());
		inviteJoinTeamDialog.setWechatListener(() -> onInviteSent());
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	private static void onInviteSent()
	{
	}
	
	private static void onInviteDismissed()
	{
	}
	
	private void openMemberChat(int position)
	{
		// Opens the member detail page for that member's uid.
		CommActivity.startTeamMemberDetail(requireActivity(), members.get(position).getUid());
	}
	
	private void openMemberDetail(int position)
	{
		//Ta的主页
		UserDetailActivity.start(requireActivity(), members.get(position).getUid());
	}
}
