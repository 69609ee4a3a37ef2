/*
 * Shows the matchmaker level page for the third level entry returned by the matchmaker index API.
 * initData starts the request, and the screen shows its loading page until the request ends. A
 * successful response switches to the content view, stores my_info and the third level_info entry,
 * then bindData fills the views. A failed request switches to the error view. The two help icons
 * open dialogs: one shows the tips text saved by bindData, the other shows a fixed keep-rule
 * string.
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

public class TrumpMatchmakerFragment extends BaseDataFragment {

    public static Fragment newInstance() {
        return new TrumpMatchmakerFragment();
    }

    @Override
    protected View createLoadingView(ViewGroup parent) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, parent, false);
    }

    /**
     * View references are set in onContentReady; bindData writes to all of them, so it must only
     * run after the content view exists.
     */
    private TextView giftPercentageView, keepIncomeView, keepLiveTimeView;
    private TextView teamHintView, durationSubsidyHintView, keepLiveTimeHintView, keepIncomeHintView;
    private ImageView giftDoubtIcon, keepDoubtIcon;
    private TextView durationSubsidyView;
    private CircleImageView userIconView;
    private TextView userNameView;
    private ImageView matchMakerLevelView;
    private TextView authValidityView;
    /**
     * Both beans come from the index response and stay null until a request succeeds; bindData
     * reads them without null checks.
     */
    private MatchMakerLevelBean.LevelInfoBean levelInfo;
    private MatchMakerLevelBean.MyInfoBean myInfo;

    /**
     * Stays null until bindData runs, so tapping the gift help icon before the data arrives passes
     * null to ContentHintDialog.
     */
    private String tips;

    /**
     * One field serves both highlighted texts: it holds the income span first, then is replaced by
     * the live-time span.
     */
    private SpannableString keepMoneySpan;

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateView(requireContext(), parent, R.layout.fragment_trump_match_maker);
    }

    @Override
    protected void onContentReady() {
        giftPercentageView = (TextView) findView(R.id.tv_gift_percentage);
        giftDoubtIcon = (ImageView) findView(R.id.iv_gift_doubt);
        keepDoubtIcon = (ImageView) findView(R.id.iv_keep_doubt);
        teamHintView = (TextView) findView(R.id.tv_team_hint);
        durationSubsidyHintView = (TextView) findView(R.id.tv_duration_subsidy_hint);
        keepLiveTimeHintView = (TextView) findView(R.id.tv_keep_live_time_hint);
        keepIncomeHintView = (TextView) findView(R.id.tv_keep_income_hint);
        durationSubsidyView = (TextView) findView(R.id.tv_duration_subsidy);
        keepIncomeView = (TextView) findView(R.id.tv_keep_income);
        keepLiveTimeView = (TextView) findView(R.id.tv_keep_live_time);
        userIconView = (CircleImageView) findView(R.id.user_icon);
        userNameView = (TextView) findView(R.id.user_name);
        matchMakerLevelView = (ImageView) findView(R.id.iv_match_maker_level);
        authValidityView = (TextView) findView(R.id.tv_auth_period_of_validity);
        // Handlers are attached here rather than in bindData, so the icons respond before any data
        // has loaded.
        keepDoubtIcon.setOnClickListener(v -> {
            onKeepClick(v);
        });
        giftDoubtIcon.setOnClickListener(v -> {
            onGiftDoubtClick(v);
        });
    }


    private void onKeepClick(View v) {
        new UpOrKeepDialog(getResources().getString(R.string.dialog_keep)).show(getChildFragmentManager(), "UpOrKeepDialog");

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onGiftDoubtClick(View v) {
        new ContentHintDialog(tips, "match_maker").show(getChildFragmentManager(), "GiftRewardRateDialog");
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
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
    protected void initData() {
        requestData();
    }


    private void requestData() {
        // Shows the base class's loading page; each outcome of the request replaces it with either
        // the content or the error view.
        showLoading2();
        // The stored access token is the only request parameter; the endpoint is the base URL plus
        // the matchmaker index path.
        String accessToken = PreferenceStore.getString2("access_token");
        LiveDataRequest request =
                (LiveDataRequest) HttpClient.createRequest(ApiUrls.baseUrl + ApiUrls.matchMakerIndexPath)
                        .addParam("access_token", accessToken);
        request.execute(new ApiCallback<MatchMakerLevelBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MatchMakerLevelBean matchMakerLevelBean) {
                handleLevelBean(matchMakerLevelBean);
            }

            @Override
            public void onError(ApiException e) {
                // No retry or message here; the error view shown by the base class is the only
                // signal of failure.
                showError();
            }

            @Override
            public void onCompleted() {

            }

            private void handleLevelBean(MatchMakerLevelBean matchMakerLevelBean) {
                // The content view is shown before binding, so if bindData throws, the page stays
                // on partly filled views.
                showContent();
                Logger.debug("matchMakerLevelBean:" + new Gson().toJson(matchMakerLevelBean));
                // This local list shadows the levelInfo field, which is why the field below is
                // assigned through TrumpMatchmakerFragment.this.
                List<MatchMakerLevelBean.LevelInfoBean> levelInfo =
                        matchMakerLevelBean.getLevel_info();
                myInfo = matchMakerLevelBean.getMy_info();
                // The page always shows index 2 of level_info, so the response needs at least
                // three entries; with fewer, get throws IndexOutOfBoundsException.
                TrumpMatchmakerFragment.this.levelInfo = levelInfo.get(2);
                bindData();
            }
        });
    }

    private void bindData() {
        MatchMakerLevelBean.LevelInfoBean.DetailBean detail = levelInfo.getDetail();
        // The level string must parse as an integer; a non-numeric value throws
        // NumberFormatException before any view is set.
        int level = Integer.parseInt(myInfo.getLevel());
        giftPercentageView.setText(detail.getAuth_reward_rule_matchmaker_gift_reward_rate());
        // The percent sign is added after formatting, so the team_contribution string must not
        // supply its own percent sign.
        teamHintView.setText(String.format(getString(R.string.team_contribution),
                detail.getAuth_attribute()) + "%");
        // The hint shows subsidy hours times subsidy money, truncated to an int. For example,
        // "2.5" hours at "40" gives 100, and "1.5" at "3.3" gives 4.95, shown as 4.
        durationSubsidyHintView.setText(String.format(getString(R.string.duration_susidy_hint),
                (int) (Float.parseFloat(detail.getAuth_subsidy_hour()) * Float.parseFloat(detail.getAuth_subsidy_money()))));
        durationSubsidyView.setText(detail.getAuth_subsidy_money());
        keepLiveTimeHintView.setText(String.format(getString(R.string.keep_live_time_hint),
                detail.getKeep_live_time()));
        keepIncomeHintView.setText(String.format(getString(R.string.keep_income_hint),
                detail.getKeep_income()));
        Glide.with(activity)
                .load(myInfo.getAvatar())
                .into(userIconView);
        userNameView.setText(myInfo.getName());
        // Level 1 picks the auth icon and level 2 the high icon; every other value, including 3, 0
        // or negatives, picks the trump icon.
        matchMakerLevelView.setImageResource(level == 1 ? R.drawable.ic_auth_match_maker : level == 2 ? R.drawable.ic_high_match_maker : R.drawable.ic_trump_match_maker);
        authValidityView.setText(String.format(getString(R.string.auth_period_of_validity), myInfo.getAudit_time()));
        tips = detail.getTips();
        // The keep-progress texts are filled only when the user's own level string equals the
        // shown entry's level; otherwise both views keep their layout text.
        if (myInfo.getLevel().equals(levelInfo.getLevel())) {
            // The second format argument is an empty string, so only the income fills a visible
            // placeholder.
            keepMoneySpan = new SpannableString(String.format(getString(R.string.keep_money),
                    myInfo.getIncome(), ""));
            // The colour covers characters 0 to income length, so it marks the income only when
            // the keep_money string starts with its first placeholder.
            keepMoneySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0,
                    myInfo.getIncome().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            keepIncomeView.setText(keepMoneySpan);

            // The user's live time and the required keep live time fill the keep_hour placeholders
            // in that order; the colour again covers only the leading live-time text.
            keepMoneySpan = new SpannableString(String.format(getString(R.string.keep_hour),
                    myInfo.getLive_time(), detail.getKeep_live_time()));
            keepMoneySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FB446F")), 0,
                    myInfo.getLive_time().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            keepLiveTimeView.setText(keepMoneySpan);
        }
    }
}
