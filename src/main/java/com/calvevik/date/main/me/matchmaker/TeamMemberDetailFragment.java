/*
 * Shows one team member's contribution: an avatar and name card, the total contributed money and a
 * list of income entries, fetched for the uid passed in the arguments. initView finds the views,
 * and initData attaches the adapter and sends the request. A non-empty list shows the card and
 * rows; an empty one shows only the empty view. An error shows its message as a toast.
 */
package com.calvevik.date.main.me.matchmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.TeamMemberDetailBean;
import com.calvevik.date.main.me.adapter.TeamMemberIncomeAdapter;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CircleImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberDetailFragment extends BaseLazyFragment
{
	private RecyclerView incomeRecycler;
	/**
	 * Owned here and shared with TeamMemberIncomeAdapter, so rows are added to this same object.
	 */
	private List<TeamMemberDetailBean.ListBean> incomes = new ArrayList<>();
	private TeamMemberIncomeAdapter incomeAdapter;
	private TextView contributeMoneyText;
	private TextView nameText;
	private CircleImageView avatarImage;
	private ConstraintLayout cardContainer;
	private LinearLayout emptyView;
	
	/**
	 * The uid is stored in the arguments, so it survives re-creation and requestDetail can read
	 * it.
	 */
	public static Fragment newInstance(String uid)
	{
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		TeamMemberDetailFragment teamMemberDetailFragment = new TeamMemberDetailFragment();
		teamMemberDetailFragment.setArguments(bundle);
		return teamMemberDetailFragment;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState)
	{
		setTopBarTitle(getString(R.string.team_member_detail));
		setTopBarLeftIconResource(R.drawable.back_black);
		setTopBarBottomLineVisible(true);
		avatarImage = findView(R.id.user_icon);
		nameText = findView(R.id.tv_name);
		contributeMoneyText = findView(R.id.tv_contribute_money);
		cardContainer = findView(R.id.container_card);
		emptyView = findView(R.id.ll_empty);
		incomeRecycler = findView(R.id.recycle_income);
	}
	
	@Override
	protected void initData()
	{
		incomeRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		incomeAdapter = new TeamMemberIncomeAdapter(activity, incomes);
		incomeRecycler.setAdapter(incomeAdapter);
		requestDetail();
	}
	
	@Override
	protected boolean hasTopBar()
	{
		return true;
	}
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_team_member_detail;
	}
	
	/**
	 * Sends uid and access token to the group-user endpoint; the uid comes from the arguments set
	 * in newInstance.
	 */
	private void requestDetail()
	{
		
		String uid = getArguments().getString("uid");
		String accessToken = PreferenceStore.getString2("access_token");
		((LiveDataRequest) HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.matchMakerGroupUserInfoPath).addParam("uid", uid).addParam("access_token", accessToken)).execute(new ApiCallback<TeamMemberDetailBean>()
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
				// Failures leave the views unchanged and only show the error message as a toast.
				ToastUtils.show((Object) e.getMessage());
			}
			
			@Override
			public void onSuccess(TeamMemberDetailBean response)
			{
				handleDetail((TeamMemberDetailBean) response);
			}
			
			public void handleDetail(TeamMemberDetailBean teamMemberDetailBean)
			{
				// The response can arrive after the view is gone, and returning early avoids
				// touching views that no longer belong to a layout.
				if (getView() == null)
				{
					return;
				}
				// With no income rows the whole card is hidden too, so name, avatar and total are
				// not shown even if the response carries them.
				if (teamMemberDetailBean.getList().size() == 0)
				{
					emptyView.setVisibility(View.VISIBLE);
					incomeRecycler.setVisibility(View.GONE);
					cardContainer.setVisibility(View.GONE);
				} else
				{
					emptyView.setVisibility(View.GONE);
					incomeRecycler.setVisibility(View.VISIBLE);
					cardContainer.setVisibility(View.VISIBLE);
					Logger.debug("teamMemberDetailBean:" + new Gson().toJson(teamMemberDetailBean));
					Glide.with((Activity) activity).load(teamMemberDetailBean.getAvatar()).into(avatarImage);
					contributeMoneyText.setText(teamMemberDetailBean.getTotal_attribute_money());
					nameText.setText(teamMemberDetailBean.getUser_name());
					// Rows are appended to the existing list, and notifyDataSetChanged redraws all
					// of them.
					incomes.addAll(teamMemberDetailBean.getList());
					incomeAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
