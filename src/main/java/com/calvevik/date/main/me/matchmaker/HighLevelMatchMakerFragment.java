/*
 * Shows one matchmaker tier page. It fetches the matchmaker index with the stored access token,
 * takes the second entry of the returned level list as this page's tier, and fills the reward,
 * subsidy, keep and upgrade texts from it, along with the user's own profile and progress.
 * onContentReady must have found every view before the response reaches bindLevelInfo, which reads
 * levelInfo, myInfo and those views and writes tips. Because the page loads lazily, the request
 * starts once, from onFirstLoad, and a failed request switches to the error page. The three
 * question-mark icons open explanation dialogs; the gift one shows the tips text from the last
 * response.
 */
package com.calvevik.date.main.me.matchmaker;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.ContentHintDialog;
import com.calvevik.date.dialog.UpOrKeepDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.MatchMakerLevelBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.view.CircleImageView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class HighLevelMatchMakerFragment extends BaseDataFragment
{
	private TextView durationSubsidyHint;
	private TextView teamHint;
	private TextView keepLiveTimeHint;
	private TextView keepIncomeHint;
	private TextView upFemaleConditionNumHint;
	private TextView upSingleLiveIncomeHint;
	private TextView upThreeConnectTimeHint;
	private TextView upInviteUserNumHint;
	
	private CircleImageView userIcon;
	private TextView userName;
	private ImageView matchMakerLevelIcon;
	private TextView authPeriodOfValidity;
	/**
	 * Reused scratch holder for each coloured progress line built in bindLevelInfo; it keeps only
	 * the last one.
	 */
	private SpannableString highlightText;
	/**
	 * The tier this page describes, always entry 1 of the response's level_info list.
	 */
	private MatchMakerLevelBean.LevelInfoBean levelInfo;
	/**
	 * The signed-in user's own level, profile and progress values, as strings from the response.
	 */
	private MatchMakerLevelBean.MyInfoBean myInfo;
	private TextView keepIncome;
	private TextView keepLiveTime;
	private TextView upFemaleConditionNum;
	private TextView upSingleLiveIncome;
	private TextView upThreeConnectTime;
	private TextView upInviteUserNum;
	private ImageView keepDoubtIcon;
	private ImageView upDoubtIcon;
	private ImageView giftDoubtIcon;
	/**
	 * Text for the gift-rate dialog; it stays null until a response has been bound, so an early
	 * tap passes null to the dialog.
	 */
	private String tips;
	
	public static Fragment newInstance()
	{
		return new HighLevelMatchMakerFragment();
	}
	
	@Override
	protected View createContentView(ViewGroup parent)
	{
		return inflateView(requireContext(), parent, R.layout.fragment_high_match_maker);
	}
	
	@Override
	protected View createLoadingView(ViewGroup parent)
	{
		return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
	}
	
	@Override
	protected boolean hasTopBar()
	{
		return false;
	}
	
	@Override
	protected boolean hasLoadingPage()
	{
		return true;
	}
	
	/**
	 * With lazy loading the request waits for onFirstLoad rather than running when the fragment is
	 * created.
	 */
	@Override
	protected boolean isLazyLoad()
	{
		return true;
	}
	
	@Override
	protected void initData()
	{
	
	}
	
	/**
	 * Only looks up views and wires the click listeners; no data is shown until requestLevelInfo's
	 * callback calls bindLevelInfo.
	 */
	@Override
	protected void onContentReady()
	{
		teamHint = findView(R.id.tv_team_hint);
		giftPercentage = findView(R.id.tv_gift_percentage);
		giftDoubtIcon = findView(R.id.iv_gift_doubt);
		keepDoubtIcon = findView(R.id.iv_keep_doubt);
		upDoubtIcon = findView(R.id.iv_up_doubt);
		durationSubsidyHint = findView(R.id.tv_duration_subsidy_hint);
		durationSubsidy = findView(R.id.tv_duration_subsidy);
		keepLiveTimeHint = findView(R.id.tv_keep_live_time_hint);
		keepLiveTime = findView(R.id.tv_keep_live_time);
		keepIncomeHint = findView(R.id.tv_keep_income_hint);
		keepIncome = findView(R.id.tv_keep_income);
		upFemaleConditionNumHint = findView(R.id.tv_up_female_condition_num_hint);
		upFemaleConditionNum = findView(R.id.tv_up_female_condition_num);
		upSingleLiveIncomeHint = findView(R.id.tv_up_single_live_income_hint);
		upSingleLiveIncome = findView(R.id.tv_up_single_live_income);
		upThreeConnectTimeHint = findView(R.id.tv_up_three_connect_time_hint);
		upThreeConnectTime = findView(R.id.tv_up_three_connect_time);
		upInviteUserNumHint = findView(R.id.tv_up_invite_user_num_hint);
		upInviteUserNum = findView(R.id.tv_up_invite_user_num);
		userIcon = findView(R.id.user_icon);
		userName = findView(R.id.user_name);
		matchMakerLevelIcon = findView(R.id.iv_match_maker_level);
		authPeriodOfValidity = findView(R.id.tv_auth_period_of_validity);
		// The keep and up icons show fixed string resources, while the gift icon depends on the
		// downloaded tips.
		keepDoubtIcon.setOnClickListener(v -> showKeepDialog(v));
		upDoubtIcon.setOnClickListener(v -> showUpDialog(v));
		giftDoubtIcon.setOnClickListener(v -> showGiftRateDialog(v));
	}
	
	private void showKeepDialog(View view)
	{
		new UpOrKeepDialog(getResources().getString(R.string.dialog_keep)).show(getChildFragmentManager(), "UpOrKeepDialog");
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	private void showUpDialog(View view)
	{
		new UpOrKeepDialog(getResources().getString(R.string.dialog_up)).show(getChildFragmentManager(), "UpOrKeepDialog");
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	private void showGiftRateDialog(View view)
	{
		// The tag differs from the one the other two dialogs share.
		new ContentHintDialog(tips, "match_maker").show(getChildFragmentManager(), "GiftRewardRateDialog");
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
	
	@Override
	protected void onFirstLoad()
	{
		requestLevelInfo();
	}
	
	private TextView giftPercentage;
	private TextView durationSubsidy;
	
	/**
	 * Shows the loading page, then posts the access token to the matchmaker index endpoint;
	 * success swaps to content and binds, and error swaps to the error page.
	 */
	private void requestLevelInfo()
	{
		showLoading2();
		String accessToken = PreferenceStore.getString2("access_token");
		((LiveDataRequest) HttpClient.newRequest(ApiUrls.baseUrl + ApiUrls.matchMakerIndexPath).addParam("access_token", accessToken)).execute(new ApiCallback<MatchMakerLevelBean>()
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
			public void onSuccess(MatchMakerLevelBean response)
			{
				handleLevelBean((MatchMakerLevelBean) response);
			}
			
			public void handleLevelBean(MatchMakerLevelBean matchMakerLevelBean)
			{
				showContent();
				Logger.debug("matchMakerLevelBean:" + new Gson().toJson(matchMakerLevelBean));
				// The list must hold at least two entries, because index 1 is read
				// unconditionally; this page is the second tier of the three shown by
				// MatchMakerFragment.
				List<MatchMakerLevelBean.LevelInfoBean> level_info = matchMakerLevelBean.getLevel_info();
				myInfo = matchMakerLevelBean.getMy_info();
				levelInfo = level_info.get(1);
				bindLevelInfo();
			}
		});
	}
	
	
	/**
	 * Pushes levelInfo and myInfo into the views; both fields must already be set, and every
	 * numeric string it parses must be well formed, or parseInt or parseFloat throws.
	 */
	private void bindLevelInfo()
	{
		MatchMakerLevelBean.LevelInfoBean.DetailBean detail = levelInfo.getDetail();
		// The level arrives as a string and is parsed to pick the badge icon; the raw string is
		// still used for the equality test further down.
		int level = Integer.parseInt(myInfo.getLevel());
		// The percent sign is appended after formatting, so the resource itself holds no trailing
		// percent.
		teamHint.setText(String.format(getString(R.string.team_contribution), detail.getAuth_attribute()) + "%");
		giftPercentage.setText(detail.getAuth_reward_rule_matchmaker_gift_reward_rate());
		// The hint shows hours times money per hour, truncated toward zero: for example "2.5" and
		// "40" give 100.0 and print 100, while "1.5" and "3" give 4.5 and print 4.
		durationSubsidyHint.setText(String.format(getString(R.string.duration_susidy_hint), ((int) (Float.parseFloat(detail.getAuth_subsidy_hour()) * Float.parseFloat(detail.getAuth_subsidy_money())))));
		durationSubsidy.setText(detail.getAuth_subsidy_money());
		keepLiveTimeHint.setText(String.format(getString(R.string.keep_live_time_hint), detail.getKeep_live_time()));
		keepIncomeHint.setText(String.format(getString(R.string.keep_income_hint), detail.getKeep_income()));
		upFemaleConditionNumHint.setText(String.format(getString(R.string.up_female_condition_num_hint), detail.getUp_female_condition_num(), detail.getUp_female_condition_time()));
		upSingleLiveIncomeHint.setText(String.format(getString(R.string.up_single_live_income_hint), detail.getUp_single_live_income()));
		upThreeConnectTimeHint.setText(String.format(getString(R.string.up_three_connect_time_hint), detail.getUp_three_connect_time()));
		upInviteUserNumHint.setText(String.format(getString(R.string.up_invite_user_num_hint), detail.getUp_invite_user_num()));
		Glide.with(this.activity).load(myInfo.getAvatar()).into(userIcon);
		userName.setText(myInfo.getName());
		// Level 1 picks the authentication badge, level 2 the high badge, and any other value,
		// including 0 or 4, the trump badge.
		matchMakerLevelIcon.setImageResource(level == 1 ? R.drawable.ic_auth_match_maker : level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
		authPeriodOfValidity.setText(String.format(getString(R.string.auth_period_of_validity), myInfo.getAudit_time()));
		// Saved for showGiftRateDialog, which reads it only when tapped.
		tips = detail.getTips();
		
		// Progress rows are filled only when the user's level string equals this page's tier
		// string; otherwise those six views keep whatever the layout gives them.
		if (myInfo.getLevel().equals(levelInfo.getLevel()))
		{
			// The empty second argument fills the format's second slot, so only the income value
			// is inserted.
			highlightText = new SpannableString(String.format(getString(R.string.keep_money), myInfo.getIncome(), ""));
			// Colours characters 0 up to the value's length, so the highlight covers exactly the
			// value only when the format string starts with it; an income of "350" colours the
			// first three characters.
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getIncome().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			keepIncome.setText(highlightText);
			
			// Each remaining row pairs the user's current value with the tier's target, and again
			// colours only the leading current value.
			highlightText = new SpannableString(String.format(getString(R.string.keep_hour), myInfo.getLive_time(), detail.getKeep_live_time()));
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getLive_time().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			keepLiveTime.setText(highlightText);
			
			highlightText = new SpannableString(String.format(getString(R.string.keep_person), myInfo.getFemale_condition(), detail.getUp_female_condition_num()));
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getFemale_condition().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			upFemaleConditionNum.setText(highlightText);
			
			highlightText = new SpannableString(String.format(getString(R.string.keep_money), myInfo.getMax_live_income(), ""));
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getMax_live_income().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			upSingleLiveIncome.setText(highlightText);
			
			highlightText = new SpannableString(String.format(getString(R.string.keep_hour), myInfo.getThree_connect_time(), detail.getUp_three_connect_time()));
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getThree_connect_time().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			upThreeConnectTime.setText(highlightText);
			
			highlightText = new SpannableString(String.format(getString(R.string.keep_person), myInfo.getInvite_user_num(), detail.getUp_invite_user_num()));
			highlightText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getInvite_user_num().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			upInviteUserNum.setText(highlightText);
		}
	}
}
