/*
 * Shows a bottom-anchored dialog with a live room's hourly gift ranking, a countdown to the end of
 * the current hour and the current user's own standing. The constructor builds the window, binds
 * views, creates the list adapter, then starts the countdown and a single ranking request whose
 * callback fills the header (top three), the list (fourth place onward) and the standing panel.
 * The countdown is an Rx interval that restarts itself through a shared Runnable each hour, and
 * dismiss stops both. Clicks on the top three or list rows either follow an anchor or try to enter
 * that anchor's live room.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.DecimalFormatUtils;
import com.calvevik.date.R;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.PersonalLiveHourListAdapter;
import com.calvevik.date.main.bean.IsEnterLiveBean;
import com.calvevik.date.main.bean.PersonalLiveHourListBean;
import com.calvevik.date.main.live.DetaLiveListActivity;
import com.calvevik.date.main.live.room2.NimChatRoomManager;
import com.calvevik.date.main.live.room.LiveEnterRepository;
import com.calvevik.date.model.CommRespData;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.utils.StreamUtils;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.CircleImageView;
import com.calvevik.date.view.LiveStatusView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Clicks on the dialog's own buttons and on the header's follow labels and avatars all arrive at
 * one onClick, which branches on the view id.
 */
public class LiveHourListDialog extends Dialog implements View.OnClickListener {
    private TextView moreListText, rewardRulesText, countdownText;
    private RecyclerView rankingList;
    private TextView rankingText, anchorName, helpAnchorText;
    private CircleImageView anchorAvatar;
    private TextView distanceText1, distanceText2, distanceText3;
    private View emptyView;

    /**
     * When true, the help button is hidden, the own entry in the top three gets no follow label,
     * and entering any live room is refused with a toast.
     */
    private boolean isOwnProfile;
    private String currentUserId;
    private int roomId;

    /**
     * Kept as a FragmentActivity because checkEnterRoom uses it as the lifecycle owner for the
     * LiveData it observes.
     */
    private FragmentActivity activity;

    /**
     * These header fields stay null until addHeaderView runs, which happens only after a ranking
     * with at least one entry has loaded.
     */
    private LinearLayout topRewardLayout;
    private ViewFlipper rewardFlipper;
    private RelativeLayout avatar1Container, avatar2Container, avatar3Container, blindDateView1, blindDateView2, blindDateView3;
    private CircleImageView avatar1, avatar2, avatar3;
    private LiveStatusView liveStatus1, liveStatus2, liveStatus3;
    private TextView top1Name, top2Name, top3Name, top1GiftCount, top2GiftCount, top3GiftCount;
    private TextView top1FollowText, top2FollowText, top3FollowText;
    private ImageView rewardBg;

    /**
     * The same list instance is handed to the adapter, so clearing it or adding to it and then
     * calling notifyDataSetChanged is how the list rows change. It holds only entries from the
     * fourth place onward.
     */
    private List<PersonalLiveHourListBean.ListBean> rankList = new ArrayList<>();
    /**
     * Set by bindTopThree and read later by onClick for follow and room entry; each stays null
     * when the ranking has fewer entries than its place.
     */
    private PersonalLiveHourListBean.ListBean top1Bean, top2Bean, top3Bean;
    private View top1EmptyView, top2EmptyView, top3EmptyView, top1RewardView, top2RewardView, top3RewardView;

    private PersonalLiveHourListAdapter adapter;

    private io.reactivex.disposables.Disposable countdownDisposable;

    /**
     * A single Runnable instance is kept so that removeCallbacks in dismiss can cancel any restart
     * posted with postDelayed.
     */
    private final Runnable countdownRestartTask = this::startCountdown;

    private HelpListener helpListener;
    /**
     * Holds only the result of the most recent formatCoin call and is overwritten on every call.
     */
    private String formattedCoin;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. The call
     * order matters: initWindow sets the content view that bindViews searches, and initList
     * creates the adapter that initListeners attaches a click listener to.
     */
    public LiveHourListDialog(Context context, String userId, int rid, boolean isOwn) {
        super(context, R.style.BottomPopupDialog);
        currentUserId = userId;
        roomId = rid;
        activity = (FragmentActivity) context;
        isOwnProfile = isOwn;
        initWindow();
        bindViews();
        initList();
        initListeners();
    }


    /**
     * Sets the layout on the window and stretches it to full width, wrapping its height, pinned to
     * the bottom edge. If the window is null the layout is never set, and the lookups in bindViews
     * have nothing to find.
     */
    private void initWindow() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setContentView(R.layout.dialog_live_hour_list_layout);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(params);
        }
    }


    /**
     * Only views from the dialog's own layout are bound here; the top-three views live in the list
     * header and are bound in addHeaderView.
     */
    private void bindViews() {
        moreListText = findViewById(R.id.tv_more_list);
        rewardRulesText = findViewById(R.id.tv_reward_rules);
        countdownText = findViewById(R.id.tv_reward_tips);
        rankingList = findViewById(R.id.recycle_ranking);
        rankingText = findViewById(R.id.tv_hour_list_ranking);
        anchorAvatar = findViewById(R.id.iv_anchor_avatar);
        anchorName = findViewById(R.id.tv_anchor_name);
        helpAnchorText = findViewById(R.id.tv_help_anchor);
        distanceText1 = findViewById(R.id.tv_distance1);
        distanceText2 = findViewById(R.id.tv_distance2);
        distanceText3 = findViewById(R.id.tv_distance3);
        emptyView = findViewById(R.id.ll_hour_list_empty);
        helpAnchorText.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
    }

    /**
     * Starts the countdown and the ranking request right away, so both run as soon as the dialog
     * is constructed, before show is called.
     */
    private void initList() {
        RecyclerView.LayoutManager layoutManger = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rankingList.setLayoutManager(layoutManger);
        adapter = new PersonalLiveHourListAdapter(getContext(), rankList, currentUserId, isOwnProfile);
        rankingList.setAdapter(adapter);
        startCountdown();
        loadRanking();
    }

    /**
     * Inflates the header into the adapter and binds every top-three view from it. The follow
     * labels and avatars route their clicks to onClick, where each is matched to top1Bean,
     * top2Bean or top3Bean.
     */
    private void addHeaderView(RecyclerView recyclerView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_hour_list_header, recyclerView, false);
        adapter.setHeaderView(view);
        topRewardLayout = view.findViewById(R.id.ll_top_reward);
        rewardFlipper = view.findViewById(R.id.viewflipper);
        avatar1Container = view.findViewById(R.id.rl_anchor_avatar1);
        avatar1 = view.findViewById(R.id.iv_anchor_avatar1);
        blindDateView1 = view.findViewById(R.id.rl_blind_date_view1);
        liveStatus1 = view.findViewById(R.id.tv_item_living_status1);
        avatar2Container = view.findViewById(R.id.rl_anchor_avatar2);
        avatar2 = view.findViewById(R.id.iv_anchor_avatar2);
        blindDateView2 = view.findViewById(R.id.rl_blind_date_view2);
        liveStatus2 = view.findViewById(R.id.tv_item_living_status2);
        avatar3Container = view.findViewById(R.id.rl_anchor_avatar3);
        avatar3 = view.findViewById(R.id.iv_anchor_avatar3);
        blindDateView3 = view.findViewById(R.id.rl_blind_date_view3);
        liveStatus3 = view.findViewById(R.id.tv_item_living_status3);
        top1Name = view.findViewById(R.id.tv_top1_anchor_name);
        top1GiftCount = view.findViewById(R.id.tv_top1_gift_count);
        top1FollowText = view.findViewById(R.id.tv_top1_follow);
        top2Name = view.findViewById(R.id.tv_top2_anchor_name);
        top2GiftCount = view.findViewById(R.id.tv_top2_gift_count);
        top2FollowText = view.findViewById(R.id.tv_top2_follow);
        top3Name = view.findViewById(R.id.tv_top3_anchor_name);
        top3GiftCount = view.findViewById(R.id.tv_top3_gift_count);
        top3FollowText = view.findViewById(R.id.tv_top3_follow);
        rewardBg = view.findViewById(R.id.iv_hour_list_reward_bg);
        top1EmptyView = view.findViewById(R.id.ll_top1_empty);
        top2EmptyView = view.findViewById(R.id.ll_top2_empty);
        top3EmptyView = view.findViewById(R.id.ll_top3_empty);
        top1RewardView = view.findViewById(R.id.ll_top1_reward);
        top2RewardView = view.findViewById(R.id.ll_top2_reward);
        top3RewardView = view.findViewById(R.id.ll_top3_reward);
        top1FollowText.setOnClickListener(this);
        top2FollowText.setOnClickListener(this);
        top3FollowText.setOnClickListener(this);
        avatar1.setOnClickListener(this);
        avatar2.setOnClickListener(this);
        avatar3.setOnClickListener(this);
    }

    /**
     * Runs once from initList. The result is handled in the callback below, which splits the
     * ranking between the header and the list.
     */
    private void loadRanking() {
        rankList.clear();
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.topRealPath)
                .addParam("access_token", accessToken)
                .addParam("rid", String.valueOf(roomId))
                .execute(new HttpCallback2<PersonalLiveHourListBean>() {
                    @Override
                    public void onSuccess(PersonalLiveHourListBean data) {
                        // The server's list is in rank order: indexes 0 to 2 go to the header and
                        // the rest go to rankList.
                        handleResult(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // A failure only shows the error message; the list, header and standing
                        // panel stay as the layout left them.
                        ToastUtils.show((Object) e.getMessage());
                    }

                    public void handleResult(PersonalLiveHourListBean bean) {
                        PersonalLiveHourListBean.CurBean curBean = bean.getCur();
                        List<PersonalLiveHourListBean.ListBean> rankingList = bean.getList();
                        List<PersonalLiveHourListBean.ActBean> rewardList = bean.getAct();
                        // The first three entries are shown in the header, the rest in the list
                        if (rankingList.size() > 3) {
                            rankList.addAll(rankingList.subList(3, rankingList.size()));
                            adapter.notifyDataSetChanged();
                        }
                        // Passes the reward and current-standing data out over EventBus as event
                        // type 86, so subscribers elsewhere get the same data this dialog shows.
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(86);
                        msgEvent.setAct(rewardList);
                        msgEvent.setCur(curBean);
                        EventBus.getDefault().post(msgEvent);
                        bindCurrentUser(curBean);
                        if (rankingList.size() > 0) {
                            // The header must be added before bindTopThree and the reward views
                            // are touched, because those fields are assigned only inside
                            // addHeaderView. On an empty ranking no header exists.
                            addHeaderView(LiveHourListDialog.this.rankingList);
                            bindTopThree(rankingList);
                            // A null reward list hides the reward strip and its background; a
                            // non-null one, even if empty, makes them visible.
                            if (rewardList != null) {
                                startRewardFlipper(rewardList);
                                topRewardLayout.setVisibility(View.VISIBLE);
                                rewardBg.setVisibility(View.VISIBLE);
                            } else {
                                topRewardLayout.setVisibility(View.GONE);
                                rewardBg.setVisibility(View.GONE);
                            }
                            // The empty placeholder is shown only when the ranking has no entries
                            // at all, which is also the only case with no header.
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Fills the bottom panel with the current user's avatar, rank, shortened name and up to three
     * gaps to nearby places.
     */
    private void bindCurrentUser(PersonalLiveHourListBean.CurBean curBean) {
        Glide.with(getContext()).load(curBean.getAvatar()).into(anchorAvatar);
        // Rank 0 means the user is not ranked: the text shrinks to size 12 and shows the
        // not-on-the-list string. Any other rank uses size 19 and is padded to two digits, so rank
        // 5 shows as "05" and rank 12 as "12".
        rankingText.setTextSize(curBean.getRank() == 0 ? 12 : 19);
        rankingText.setText(curBean.getRank() == 0 ?
                getContext().getString(R.string.not_on_the_list) : (curBean.getRank() > 9 ? String.valueOf(curBean.getRank()) : ("0" + curBean.getRank())));
        if (curBean.getName() != null) {
            // Names longer than two characters are cut and "..." is added. The cut keeps two
            // characters when containsInvalidChar is true and one otherwise, so a plain "Alice"
            // becomes "A...".
            if (StreamUtils.containsInvalidChar(curBean.getName())) {
                anchorName.setText(curBean.getName().length() > 2 ? (curBean.getName().substring(0, 2) + "...") : curBean.getName());
            } else {
                anchorName.setText(curBean.getName().length() > 2 ? (curBean.getName().substring(0, 1) + "...") : curBean.getName());
            }
        }

        List<PersonalLiveHourListBean.CurBean.DetailBean> detailBeans = curBean.getDetail();
        // Each entry becomes one line. Type 1 picks the distance_top1 format and any other type
        // picks distance_top2, and both get the entry's rank and formatted coin. Lists longer than
        // three are treated like three, so extra entries are ignored. An empty list leaves the
        // three lines untouched.
        if (detailBeans.size() > 0) {
            if (detailBeans.size() == 1) {
                distanceText1.setText(String.format(detailBeans.get(0).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(0).getRank(), formatCoin(detailBeans.get(0).getCoin())));
                // Color is applied after setText, because highlightDistance finds its range inside
                // the text that was just set.
                highlightDistance(formatCoin(detailBeans.get(0).getCoin()), distanceText1.getText().toString(), distanceText1);
            } else if (detailBeans.size() == 2) {
                distanceText1.setText(String.format(detailBeans.get(0).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(0).getRank(), formatCoin(detailBeans.get(0).getCoin())));
                distanceText2.setText(String.format(detailBeans.get(1).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(1).getRank(), formatCoin(detailBeans.get(1).getCoin())));
                highlightDistance(formatCoin(detailBeans.get(0).getCoin()), distanceText1.getText().toString(), distanceText1);
                highlightDistance(formatCoin(detailBeans.get(1).getCoin()), distanceText2.getText().toString(), distanceText2);
            } else if (detailBeans.size() == 3) {
                distanceText1.setText(String.format(detailBeans.get(0).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(0).getRank(), formatCoin(detailBeans.get(0).getCoin())));
                distanceText2.setText(String.format(detailBeans.get(1).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(1).getRank(), formatCoin(detailBeans.get(1).getCoin())));
                distanceText3.setText(String.format(detailBeans.get(2).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(2).getRank(), formatCoin(detailBeans.get(2).getCoin())));
                highlightDistance(formatCoin(detailBeans.get(0).getCoin()), distanceText1.getText().toString(), distanceText1);
                highlightDistance(formatCoin(detailBeans.get(1).getCoin()), distanceText2.getText().toString(), distanceText2);
                highlightDistance(formatCoin(detailBeans.get(2).getCoin()), distanceText3.getText().toString(), distanceText3);
            } else {
                distanceText1.setText(String.format(detailBeans.get(0).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(0).getRank(), formatCoin(detailBeans.get(0).getCoin())));
                distanceText2.setText(String.format(detailBeans.get(1).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(1).getRank(), formatCoin(detailBeans.get(1).getCoin())));
                distanceText3.setText(String.format(detailBeans.get(2).getType() == 1 ?
                        getContext().getString(R.string.distance_top1) : getContext().getString(R.string.distance_top2), detailBeans.get(2).getRank(), formatCoin(detailBeans.get(2).getCoin())));
                highlightDistance(formatCoin(detailBeans.get(0).getCoin()), distanceText1.getText().toString(), distanceText1);
                highlightDistance(formatCoin(detailBeans.get(1).getCoin()), distanceText2.getText().toString(), distanceText2);
                highlightDistance(formatCoin(detailBeans.get(2).getCoin()), distanceText3.getText().toString(), distanceText3);
            }

            // Only as many lines are shown as there are entries, capped at three.
            distanceText1.setVisibility(detailBeans.size() >= 1 ? View.VISIBLE : View.GONE);
            distanceText2.setVisibility(detailBeans.size() >= 2 ? View.VISIBLE : View.GONE);
            distanceText3.setVisibility(detailBeans.size() >= 3 ? View.VISIBLE : View.GONE);

        }
    }


    // Values with 5 to 8 digits are shown in units of ten thousand ("W")
    private String formatCoin(String coin) {
        // Parses the string even when it is returned unchanged, so non-numeric input throws
        // NumberFormatException. For example, "25000" (5 digits) becomes 2.5f and goes to
        // DecimalFormatUtils.formatOneDecimal with "W" added. "9999" and "123456789" come back as
        // they are.
        int coins = Integer.parseInt(coin);
        if (coin.length() < 9 && coin.length() >= 5) {
            this.formattedCoin = DecimalFormatUtils.formatOneDecimal(coins * 1.0f / 10000) + "W";
        } else {
            this.formattedCoin = coin;
        }
        return this.formattedCoin;
    }


    /**
     * Colors coin.length() characters starting two places after the first occurrence of the
     * distance string in content. The format string must therefore put the coin text exactly
     * there. If the distance string is missing, indexOf returns -1 and the span starts at index 1.
     */
    private void highlightDistance(String coin, String content, TextView textView) {
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_F55F4E)),
                content.indexOf(getContext().getString(R.string.distance)) + 2, content.indexOf(getContext().getString(R.string.distance)) + 2 + coin.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }


    /**
     * The three checks overlap, so the largest one that applies sets all of the beans it covers. A
     * shorter ranking leaves the unused beans as they were.
     */
    private void bindTopThree(List<PersonalLiveHourListBean.ListBean> rankingList) {
        if (rankingList.size() == 1) {
            top1Bean = rankingList.get(0);
        }
        if (rankingList.size() >= 2) {
            top1Bean = rankingList.get(0);
            top2Bean = rankingList.get(1);
        }
        if (rankingList.size() >= 3) {
            top1Bean = rankingList.get(0);
            top2Bean = rankingList.get(1);
            top3Bean = rankingList.get(2);
        }

        // For each place, the placeholder and the reward view are opposites: a filled place shows
        // its reward and hides its placeholder.
        top1EmptyView.setVisibility(rankingList.size() >= 1 ? View.GONE : View.VISIBLE);
        top2EmptyView.setVisibility(rankingList.size() >= 2 ? View.GONE : View.VISIBLE);
        top3EmptyView.setVisibility(rankingList.size() >= 3 ? View.GONE : View.VISIBLE);

        top1RewardView.setVisibility(rankingList.size() >= 1 ? View.VISIBLE : View.GONE);
        top2RewardView.setVisibility(rankingList.size() >= 2 ? View.VISIBLE : View.GONE);
        top3RewardView.setVisibility(rankingList.size() >= 3 ? View.VISIBLE : View.GONE);

        if (top1Bean != null) {
            avatar1Container.setVisibility(View.VISIBLE);
            // The follow label is hidden only on the user's own profile when this place belongs to
            // the current user; in every other case it is shown.
            top1FollowText.setVisibility(isOwnProfile && TextUtils.equals(top1Bean.getUid(), currentUserId) ? View.GONE : View.VISIBLE);
            top1GiftCount.setText(String.format(getContext().getString(R.string.flower), formatCoin(top1Bean.getCoin())));
            // Names longer than three characters keep three characters plus "...", so "Michael"
            // becomes "Mic...".
            top1Name.setText(top1Bean.getName().length() > 3 ? (top1Bean.getName().substring(0, 3) + "...") : top1Bean.getName());
            top1FollowText.setText(top1Bean.getIs_follow() == 1 ? getContext().getString(R.string.already_attention) : getContext().getString(R.string.attention));
            Glide.with(getContext()).load(top1Bean.getAvatar()).into(avatar1);
            // Room 0 means the anchor is not in a room: no ring background, no blind-date badge,
            // and status 1 is passed to setPlaying. Any other room value gets the ring, the badge
            // and status 2.
            avatar1Container.setBackground(top1Bean.getRoom() == 0 ? null : getContext().getDrawable(R.drawable.shape_ff358c_round_1));
            blindDateView1.setVisibility(top1Bean.getRoom() == 0 ? View.GONE : View.VISIBLE);
            liveStatus1.setPlaying(top1Bean.getRoom() == 0 ? 1 : 2);
        }
        if (top2Bean != null) {
            avatar2Container.setVisibility(View.VISIBLE);
            top2FollowText.setVisibility(isOwnProfile && TextUtils.equals(top2Bean.getUid(), currentUserId) ? View.GONE : View.VISIBLE);
            top2GiftCount.setText(String.format(getContext().getString(R.string.flower), formatCoin(top2Bean.getCoin())));
            top2Name.setText(top2Bean.getName().length() > 3 ? (top2Bean.getName().substring(0, 3) + "...") : top2Bean.getName());
            top2FollowText.setText(top2Bean.getIs_follow() == 1 ? getContext().getString(R.string.already_attention) : getContext().getString(R.string.attention));
            Glide.with(getContext()).load(top2Bean.getAvatar()).into(avatar2);
            avatar2Container.setBackground(top2Bean.getRoom() == 0 ? null : getContext().getDrawable(R.drawable.shape_ff358c_round_1));
            blindDateView2.setVisibility(top2Bean.getRoom() == 0 ? View.GONE : View.VISIBLE);
            liveStatus2.setPlaying(top2Bean.getRoom() == 0 ? 1 : 2);
        }
        if (top3Bean != null) {
            avatar3Container.setVisibility(View.VISIBLE);
            top3FollowText.setVisibility(isOwnProfile && TextUtils.equals(top3Bean.getUid(), currentUserId) ? View.GONE : View.VISIBLE);
            top3GiftCount.setText(String.format(getContext().getString(R.string.flower), formatCoin(top3Bean.getCoin())));
            top3Name.setText(top3Bean.getName().length() > 3 ? (top3Bean.getName().substring(0, 3) + "...") : top3Bean.getName());
            top3FollowText.setText(top3Bean.getIs_follow() == 1 ? getContext().getString(R.string.already_attention) : getContext().getString(R.string.attention));
            Glide.with(getContext()).load(top3Bean.getAvatar()).into(avatar3);
            // Same rule as the first two places, written with the condition reversed; room 0 still
            // clears the background.
            avatar3Container.setBackground(top3Bean.getRoom() != 0 ? getContext().getDrawable(R.drawable.shape_ff358c_round_1) : null);
            blindDateView3.setVisibility(top3Bean.getRoom() == 0 ? View.GONE : View.VISIBLE);
            liveStatus3.setPlaying(top3Bean.getRoom() == 0 ? 1 : 2);
        }
    }


    /**
     * Attaches click handlers to the dialog's own buttons and to the list rows; the header views
     * get theirs in addHeaderView.
     */
    private void initListeners() {
        moreListText.setOnClickListener(this);
        rewardRulesText.setOnClickListener(this);
        helpAnchorText.setOnClickListener(this);
        adapter.setItemClickListener(new PersonalLiveHourListAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int pos) {
                // Quick repeat taps are dropped before any room entry starts.
                if (AppUtils.isFastDoubleClick()) {
                    return;
                }
                // The adapter counts the header as position 0, so position 1 is rankList index 0.
                // Rows exist only when the ranking had more than three entries, and in that case
                // the header is always present, so the offset holds.
                PersonalLiveHourListBean.ListBean listBean = rankList.get(pos - 1);
                enterAnchorLive(listBean);
            }
        });
    }


    /**
     * Asks the repository whether the room can be entered and observes the result for as long as
     * the activity's lifecycle allows.
     */
    private void checkEnterRoom(String live_room_id) {
        String accessToken = PreferenceStore.getString2("access_token");
        LiveEnterRepository.getInstance().enterLive(accessToken, live_room_id).observe(activity, new Observer<CommRespData<IsEnterLiveBean>>() {
            @Override
            public void onChanged(CommRespData<IsEnterLiveBean> code) {
                handleEnterResult(code);
            }

            public void handleEnterResult(CommRespData<IsEnterLiveBean> code) {
                // On success, event type 80 is posted with the current chat room id before the
                // live room screen starts, and the screen is opened with the type from the
                // response. A failed response does nothing.
                if (code.success) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(80);
                    msgEvent.setChatRoomId(NimChatRoomManager.getInstance().getRoomId2());
                    EventBus.getDefault().post(msgEvent);
                    ActivityNavigator.startLiveRoom(getContext(), code, code.mData.getInfo().getType(), false, 0, false);
                }
            }
        });
    }


    /**
     * Sends a follow request with status 1. On success it shows a toast and relabels the tapped
     * view, which onClick passes in as textView. A failure only shows the error.
     */
    private void followAnchor(String targetId, TextView textView) {
        String accessToken = PreferenceStore.getString2("access_token");
        HttpClient.request(ApiUrls.apiBaseUrl + ApiUrls.userFollowPath)
                .addParam("access_token", accessToken)
                .addParam("user_id", targetId)
                .addParam("status", "1")
                .execute(new HttpCallback2<CommonBean>() {
                    @Override
                    public void onSuccess(CommonBean data) {
                        handleFollowResult(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        ToastUtils.show((Object) e.getMessage());
                    }

                    public void handleFollowResult(CommonBean commonBean) {
                        ToastUtils.show((Object) getContext().getString(R.string.attention_success));
                        textView.setText(getContext().getString(R.string.already_attention));
                    }
                });
    }

    // Counts down the seconds left until the current hour list ends, then starts again
    private void startCountdown() {
        // If the hour has exactly ended, it checks again in one second instead of starting a
        // zero-length interval.
        if (TimeUtils.getMillisUntilHourEnd() == 0) {
            countdownText.postDelayed(countdownRestartTask, 1000);
        } else {
            // Any running interval is disposed first, so two countdowns never update the text at
            // once.
            cancelCountdown();
            // Whole seconds left, rounded down: 754321 ms gives 754. If less than a second is left
            // this is 0, intervalRange then completes right away, and doOnComplete schedules a
            // restart.
            long delayTime = TimeUtils.getMillisUntilHourEnd() / 1000;
            // Emits 1 through delayTime, the first at once and then one per second, on the main
            // thread so ticks can touch views. When the last value arrives, doOnComplete posts a
            // restart for the next hour.
            countdownDisposable = io.reactivex.Flowable.intervalRange(1L, delayTime, 0L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnNext((io.reactivex.functions.Consumer<Long>) time -> onCountdownTick(delayTime, time))
                    .doOnComplete(() -> restartCountdown())
                    .subscribe();
        }
    }

    /**
     * Only forwards to showCountdown; the throws clause lets it stand where the Rx consumer lambda
     * is expected.
     */
    private void onCountdownTick(long delayTime, Long tick) throws Exception {
        showCountdown(delayTime, tick);
    }

    /**
     * A two-second delay puts the restart after the hour boundary, when getMillisUntilHourEnd
     * reports the new hour.
     */
    private void restartCountdown() {
        countdownText.postDelayed(countdownRestartTask, 2000);
    }

    /**
     * Time left is (delayTime - tick) seconds. With delayTime 754, tick 1 shows 753000 ms and the
     * last tick shows 0.
     */
    private void showCountdown(long delayTime, Long tick) {
        countdownText.setText(String.format(getContext().getString(R.string.countdown) +
                getContext().getString(R.string.personal_live_hour_list_reward), TimeUtils.formatMinuteSecond((delayTime - tick) * 1000)));
        String rewardText = countdownText.getText().toString();
        SpannableString spannableString = new SpannableString(rewardText);
        // Colors the text from the end of the countdown prefix up to the first "TOP3", which
        // covers the time. The reward string must therefore contain "TOP3" after the time.
        spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.red_rose)), getContext().getString(R.string.countdown).length(), rewardText.indexOf("TOP3"),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countdownText.setText(spannableString);
    }


    @Override
    public void onClick(View v) {
        // A fast repeat tap is still reported to analytics, but no action runs.
        if (AppUtils.isFastDoubleClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_more_list:
                DetaLiveListActivity.start(getContext());
                break;
            case R.id.tv_help_anchor:
                // The dialog closes only when a listener is set; without one, the tap does
                // nothing.
                if (helpListener != null) {
                    helpListener.onHelpClick();
                    dismiss();
                }
                break;
            case R.id.tv_reward_rules:
                RewardRulesDialog rewardRulesDialog = new RewardRulesDialog(getContext());
                rewardRulesDialog.show();
                break;
            // The follow and avatar cases use the beans set by bindTopThree. Their views exist
            // only in the header, and bindTopThree runs right after the header is added.
            case R.id.tv_top1_follow:
                followAnchor(top1Bean.getUid(), (TextView) v);
                break;
            case R.id.tv_top2_follow:
                followAnchor(top2Bean.getUid(), (TextView) v);
                break;
            case R.id.tv_top3_follow:
                followAnchor(top3Bean.getUid(), (TextView) v);
                break;
            case R.id.iv_anchor_avatar1:
                enterAnchorLive(top1Bean);
                break;
            case R.id.iv_anchor_avatar2:
                enterAnchorLive(top2Bean);
                break;
            case R.id.iv_anchor_avatar3:
                enterAnchorLive(top3Bean);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Entry is refused with a toast when viewing one's own profile, when the target is the current
     * user, or when the chat room manager reports it is paused. Otherwise it is attempted only for
     * a nonzero room, and room 0 is ignored without a message.
     */
    private void enterAnchorLive(PersonalLiveHourListBean.ListBean bean) {
        if (isOwnProfile || TextUtils.equals(currentUserId, bean.getUid()) || NimChatRoomManager.getInstance().isPaused()) {
            ToastUtils.show((Object) getContext().getString(R.string.in_live_room));
        } else {
            if (bean.getRoom() != 0) {
                checkEnterRoom(String.valueOf(bean.getRoom()));
            }
        }
    }


    @Override
    public void dismiss() {
        countdownText.removeCallbacks(countdownRestartTask);
        cancelCountdown();
        super.dismiss();
    }

    /**
     * Safe to call before any countdown exists; a disposable that is already disposed is simply
     * disposed again.
     */
    private void cancelCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
    }


    /**
     * Lets the host react to the help button. The dialog calls it and then closes itself.
     */
    public interface HelpListener {
        void onHelpClick();
    }

    public void setHelpListener(HelpListener helpListener) {
        this.helpListener = helpListener;
    }


    /**
     * Adds one left-aligned, vertically centered TextView to the flipper for each reward entry.
     * Each shows "TOP" plus its place and its coin amount, and the first occurrence of the coin
     * digits is colored.
     */
    private void startRewardFlipper(List<PersonalLiveHourListBean.ActBean> rewardList) {
        for (int i = 0; i < rewardList.size(); i++) {
            TextView tv = new TextView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            tv.setLayoutParams(lp);
            tv.setText(String.format(getContext().getString(R.string.TOP1_reward), "TOP" + rewardList.get(i).getTop(), rewardList.get(i).getCoin() + ""));
            tv.setTextColor(getContext().getResources().getColor(R.color.color_804E27));
            tv.setTextSize(14);
            String coinValue = String.valueOf(rewardList.get(i).getCoin());
            String rewardText = tv.getText().toString();
            SpannableString spannableString = new SpannableString(rewardText);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_red_f0)), rewardText.indexOf(coinValue), rewardText.indexOf(coinValue) + coinValue.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannableString);
            rewardFlipper.addView(tv);
        }
        // Flips every 2000 ms. The slide animations are set after flipping starts, so they apply
        // from the first flip on.
        rewardFlipper.setAutoStart(true);
        rewardFlipper.setFlipInterval(2000);
        rewardFlipper.startFlipping();
        rewardFlipper.setOutAnimation(getContext(), R.anim.slide_out_top);
        rewardFlipper.setInAnimation(getContext(), R.anim.slide_in_bottom);
    }

}
