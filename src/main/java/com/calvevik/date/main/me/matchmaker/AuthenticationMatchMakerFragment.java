/*
 * Shows the user's matchmaker certification page. One request fetches level data, and the response
 * fills the headline texts, the user's profile block and, when the user is at that level, the
 * highlighted progress lines. onFirstLoad calls loadMatchMakerLevel, which shows the loading view
 * and on success passes the bean to onLevelLoaded. onLevelLoaded stores myInfo and the first
 * levelInfo entry before fillLevelDetails reads both. The three question-mark icons open hint
 * dialogs, and the gift-rate dialog reads tips, which is set only once fillLevelDetails has run.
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
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.dialog.ContentHintDialog;
import com.calvevik.date.dialog.UpOrKeepDialog;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.main.bean.MatchMakerLevelBean;
import com.calvevik.date.view.CircleImageView;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class AuthenticationMatchMakerFragment extends BaseDataFragment {
    private TextView teamHintText, giftPercentageText, durationSubsidyHintText, durationSubsidyText, keepLiveTimeHintText, upFemaleConditionHintText, upSingleLiveIncomeHintText, threeConnectHintText, inviteUserHintText;
    private TextView keepLiveTimeText, upFemaleConditionText, upSingleLiveIncomeText, upThreeConnectTimeText, upInviteUserNumText;
    private ImageView levelIcon, giftDoubtIcon, keepDoubtIcon, upDoubtIcon;
    private TextView validityText;
    private CircleImageView userIcon;
    private TextView userNameText;
    /**
     * Hint text for the gift-rate dialog, taken from the level detail; it stays null until the
     * first successful load, so a tap before then passes null to the dialog.
     */
    private String tips;
    /**
     * First entry of the response's level list; fillLevelDetails reads its detail and compares its
     * level with myInfo's level.
     */
    private MatchMakerLevelBean.LevelInfoBean levelInfo;
    private MatchMakerLevelBean.MyInfoBean myInfo;
    /**
     * Reused holder for each highlighted progress line; every line builds a new SpannableString
     * before handing it to its TextView.
     */
    private SpannableString spannableText;

    public AuthenticationMatchMakerFragment() {
    }

    public static Fragment newInstance() {
        return new AuthenticationMatchMakerFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_auth_match_maker);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    /**
     * Loading is triggered from onFirstLoad below, and initData does nothing in this fragment.
     */
    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    /**
     * Binds every view that fillLevelDetails writes to; fillLevelDetails uses these fields without
     * null checks, so this must have run before a load completes.
     */
    @Override
    protected void onContentReady() {
        giftPercentageText = findView(R.id.tv_gift_percentage);
        giftDoubtIcon = findView(R.id.iv_gift_doubt);
        keepDoubtIcon = findView(R.id.iv_keep_doubt);
        upDoubtIcon = findView(R.id.iv_up_doubt);
        durationSubsidyHintText = findView(R.id.tv_duration_subsidy_hint);
        durationSubsidyText = findView(R.id.tv_duration_subsidy);
        keepLiveTimeText = findView(R.id.tv_keep_live_time);
        teamHintText = findView(R.id.tv_team_hint);
        keepLiveTimeHintText = findView(R.id.tv_keep_live_time_hint);
        upFemaleConditionHintText = findView(R.id.tv_up_female_condition_num_hint);
        upSingleLiveIncomeHintText = findView(R.id.tv_up_single_live_income_hint);
        threeConnectHintText = findView(R.id.tv_up_three_connect_time_hint);
        inviteUserHintText = findView(R.id.tv_up_invite_user_num_hint);
        upFemaleConditionText = findView(R.id.tv_up_female_condition_num);
        upSingleLiveIncomeText = findView(R.id.tv_up_single_live_income);
        upThreeConnectTimeText = findView(R.id.tv_up_three_connect_time);
        upInviteUserNumText = findView(R.id.tv_up_invite_user_num);
        userIcon = findView(R.id.user_icon);
        userNameText = findView(R.id.user_name);
        levelIcon = findView(R.id.iv_match_maker_level);
        validityText = findView(R.id.tv_auth_period_of_validity);

        // Each icon passes the tapped view on so the dialog method can also report the click to
        // the analytics tracker.
        keepDoubtIcon.setOnClickListener(v -> showKeepDialog(v));
        upDoubtIcon.setOnClickListener(v -> showUpDialog(v));
        giftDoubtIcon.setOnClickListener(v -> showGiftRateDialog(v));
    }

    private void showKeepDialog(View clickView) {
        UpOrKeepDialog upOrKeepDialog = new UpOrKeepDialog(getResources().getString(R.string.dialog_keep));
        upOrKeepDialog.show(getChildFragmentManager(), "UpOrKeepDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
    }

    private void showUpDialog(View clickView) {
        UpOrKeepDialog upOrKeepDialog = new UpOrKeepDialog(getResources().getString(R.string.dialog_up));
        upOrKeepDialog.show(getChildFragmentManager(), "UpOrKeepDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
    }

    /**
     * Shows the tips string from the last successful load, which is still null if no load has
     * finished.
     */
    private void showGiftRateDialog(View clickView) {
        ContentHintDialog contentHintDialog = new ContentHintDialog(tips, "match_maker");
        contentHintDialog.show(getChildFragmentManager(), "GiftRewardRateDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(clickView);
    }

    @Override
    protected void onFirstLoad() {
        loadMatchMakerLevel();
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows the loading view, then posts the stored access token to the matchmaker index endpoint.
     * Success renders the content and an error switches to the error view. onStart and onCompleted
     * are empty, so only onSuccess or onError replaces the loading view.
     */
    private void loadMatchMakerLevel() {
        showLoading2();
        String access_token = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.matchMakerIndexPath)
                .params("access_token", access_token)
                .requestResult(new ApiCallback<MatchMakerLevelBean>() {
                    @Override
                    public void onSuccess(MatchMakerLevelBean result) {
                        onLevelLoaded(result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        showError();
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
     * Switches to the content view before filling it and logs the raw response as JSON. Only the
     * first level entry is used, so the response must hold at least one; with an empty list,
     * get(0) throws IndexOutOfBoundsException.
     */
    public void onLevelLoaded(MatchMakerLevelBean matchMakerLevelBean) {
        showContent();
        Logger.log("matchMakerLevelBean:" + new Gson().toJson(matchMakerLevelBean));
        List<MatchMakerLevelBean.LevelInfoBean> levelInfoBeans = matchMakerLevelBean.getLevel_info();
        myInfo = matchMakerLevelBean.getMy_info();
        levelInfo = levelInfoBeans.get(0);

        fillLevelDetails();
    }

    private void fillLevelDetails() {
        MatchMakerLevelBean.LevelInfoBean.DetailBean detail = levelInfo.getDetail();
        // The level arrives as a string, and a non-numeric value throws NumberFormatException here
        // before any view is filled.
        int my_level = Integer.parseInt(myInfo.getLevel());

        // The percent sign is appended after formatting, so the format resource does not have to
        // escape it.
        teamHintText.setText(String.format(getString(R.string.team_contribution), detail.getAuth_attribute()) + "%");
        giftPercentageText.setText(detail.getAuth_reward_rule_matchmaker_gift_reward_rate());
        // Total subsidy is hours times money per hour, truncated to an int for the hint. For
        // example, hours "2.5" and money "1.5" give 3.75, which is shown as 3.
        float totalSubsidy = Float.parseFloat(detail.getAuth_subsidy_hour()) * Float.parseFloat(detail.getAuth_subsidy_money());
        durationSubsidyHintText.setText(String.format(getString(R.string.duration_susidy_hint), (int) totalSubsidy));
        durationSubsidyText.setText(detail.getAuth_subsidy_money());

        keepLiveTimeHintText.setText(String.format(getString(R.string.keep_live_time_hint), detail.getKeep_live_time()));
        upFemaleConditionHintText.setText(String.format(getString(R.string.up_female_condition_num_hint), detail.getUp_female_condition_num(), detail.getUp_female_condition_time()));
        upSingleLiveIncomeHintText.setText(String.format(getString(R.string.up_single_live_income_hint), detail.getUp_single_live_income()));
        threeConnectHintText.setText(String.format(getString(R.string.up_three_connect_time_hint), detail.getUp_three_connect_time()));
        inviteUserHintText.setText(String.format(getString(R.string.up_invite_user_num_hint), detail.getUp_invite_user_num()));

        Glide.with(activity).load(myInfo.getAvatar()).into(userIcon);
        userNameText.setText(myInfo.getName());
        // Level 1 picks the authenticated icon, level 2 the high icon, and any other value, such
        // as 0 or 4, the top-tier icon.
        levelIcon.setImageResource(my_level == 1 ? R.drawable.ic_auth_match_maker : my_level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
        validityText.setText(String.format(getString(R.string.auth_period_of_validity), myInfo.getAudit_time()));

        tips = detail.getTips();

        // Progress lines are only filled for the user's own level; the current value is highlighted
        if (myInfo.getLevel().equals(levelInfo.getLevel())) {
            // Each line formats the user's current value and the level target into one string,
            // then colours characters 0 up to the value's length. The highlight covers the value
            // only while the format resource begins with that placeholder; a live time of "12",
            // for example, colours the first two characters.
            spannableText = new SpannableString(String.format(getString(R.string.keep_hour), myInfo.getLive_time(), detail.getKeep_live_time()));
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getLive_time().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            keepLiveTimeText.setText(spannableText);

            spannableText = new SpannableString(String.format(getString(R.string.keep_person), myInfo.getFemale_condition(), detail.getUp_female_condition_num()));
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getFemale_condition().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upFemaleConditionText.setText(spannableText);

            // The income line passes an empty string as its second argument, so only the user's
            // maximum live income is filled in.
            spannableText = new SpannableString(String.format(getString(R.string.keep_money), myInfo.getMax_live_income(), ""));
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getMax_live_income().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upSingleLiveIncomeText.setText(spannableText);

            // Connect time reuses the hour format, paired with the three-connect target from the
            // detail.
            spannableText = new SpannableString(String.format(getString(R.string.keep_hour), myInfo.getThree_connect_time(), detail.getUp_three_connect_time()));
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getThree_connect_time().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upThreeConnectTimeText.setText(spannableText);

            spannableText = new SpannableString(String.format(getString(R.string.keep_person), myInfo.getInvite_user_num(), detail.getUp_invite_user_num()));
            spannableText.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0, myInfo.getInvite_user_num().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upInviteUserNumText.setText(spannableText);
        }
    }
}
