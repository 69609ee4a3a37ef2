package com.calvevik.date.main.live;

import android.animation.Animator;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.e_2;
import com.calvevik.common.config.ServerConfig;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.account.AppFacade;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.RewardListBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.live.base.LiveRoomActivity;
import com.calvevik.date.main.live.view.LiveVideoController;
import com.calvevik.date.message.model.ModuleProxy;
import com.calvevik.date.message.user.TeamQueryCallback;
import com.calvevik.date.view.CircleImageView;
import com.netease.nimlib.sdk.team.model.Team;
import java.util.ArrayList;
import java.util.List;

/**
 * Live room screen with an anchor panel and one male and one female guest seat; each panel shows
 * the user's follow state and the two top entries of their reward list.
 */
@Deprecated
public class LiveNewActivity extends LiveRoomActivity implements View.OnClickListener, Animator.AnimatorListener
        , ModuleProxy {

    private TextView titleText;
    private LinearLayout topLayout;

    private CircleImageView femaleSeatAvatar2;
    private CircleImageView femaleSeatAvatar1;
    private ImageView femaleChatIcon;
    private ImageView femaleAvatar;
    private TextView femaleNameText;
    private TextView femalePlaceText;
    private TextView femaleFollowText;
    private ImageView femaleLiveIcon;
    private TextView maleApplyText;
    private TextView femaleApplyText;

    private ImageView anchorAvatar;
    private TextView anchorNameText;
    private LinearLayout anchorTopBar;
    private FrameLayout giftContainer;
    private TextView groupStatusText;
    private ImageView applyAvatar;
    private TextView applyCountText;

    private RelativeLayout anchorInfoLayout;
    private ImageView anchorRewardCrownIcon;
    private CircleImageView anchorRewardFirstAvatar;
    private CircleImageView anchorRewardSecondAvatar;
    private ImageView anchorGiftFlowerIcon;
    private ImageView anchorAvatar2;
    private TextView anchorNameText2;
    private TextView anchorFollowText;

    private RelativeLayout maleSeatLayout;
    private ImageView anchorAvatarIcon;
    private CircleImageView anchorAvatar3;
    private CircleImageView avatarView;
    private ImageView backgroundImage;
    private ImageView maleAvatar;
    private TextView maleNameText;
    private TextView malePlaceText;
    private TextView maleFollowIcon;
    private ImageView maleLiveIcon;

    private RelativeLayout femaleSeatLayout;
    private ImageView femaleRewardCrown1;

    /**
     * Sent as the "rid" parameter in every reward and room request.
     */
    private int roomId2;

    private UserDetailBean anchorDetail;
    private UserDetailBean creatorDetail;
    private UserDetailBean femaleUser;

    private String teamId;
    /**
     * Selects the exclusive-room drawables and colours wherever a style is chosen.
     */
    private boolean exclusive;

    private TextView beautyLabelText;
    private TextView disableWomanGuestMaskText;

    private LiveVideoController femaleHostUi;
    private LiveVideoController mHostMaleSeat;

    /**
     * Holds the anchor and every linked guest whose detail has loaded; entries are added on load
     * and removed by id when a guest leaves.
     */
    private List<UserDetailBean> audioLinkUserList = new ArrayList<>();
    /**
     * Uids currently on the audio link; loadUserDetail only seats a user whose uid is still here
     * when the reply arrives.
     */
    private List<Long> trtcAudioLinkIdList = new ArrayList<>();


    /**
     * Loads a guest's detail by uid. isInList true seats or refreshes the guest, false clears the
     * seat for the returned sex.
     */
    private void loadUserDetail(long uid, int sex, boolean isInList) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userInfoPath)
                .params("access_token", accessToken)
                .params("unique_id", "" + uid);
        request.execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean data) {
                handleUserDetail(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleUserDetail(UserDetailBean data) {
                if (isInList) {
                    // A reply for a uid that is no longer in trtcAudioLinkIdList is dropped, so a
                    // user who left the link while this request was in flight is neither listed
                    // nor shown on a seat.
                    if (!trtcAudioLinkIdList.contains(uid)) {
                        return;
                    }
                    data.setMute(false);
                    data.setAnchor(false);
                    audioLinkUserList.add(data);
                    // Only sex 1 and sex 2 are handled; any other value still adds the user to
                    // audioLinkUserList but updates no seat.
                    if (data.getSex() == 1) {
                        // The seat is bound only when the requested sex, the returned sex and a
                        // vacant male seat all agree; the seat panel below is filled in even when
                        // no binding happens.
                        if (sex == 1 && mHostMaleSeat.isVacant()) {
                            syncHostMicState(uid, 1);
                            bindSeatUser(mHostMaleSeat, data.getId(), uid);
                        }
                        creatorDetail = data;
                        maleSeatLayout.setVisibility(View.VISIBLE);
                        maleNameText.setText(data.getName());
                        // Shows province and age joined by a middle dot, e.g. province "Zhejiang"
                        // and age 25 give "Zhejiang·25".
                        malePlaceText.setText(data.getPlace().getProvince() + "·" + data.getAge());
                        maleApplyText.setVisibility(View.GONE);
                        anchorAvatarIcon.setVisibility(View.GONE);
                        anchorAvatar3.setVisibility(View.GONE);
                        avatarView.setVisibility(View.GONE);
                        // Your own seat hides the follow and chat controls, and the follow style
                        // below is only applied to other users.
                        backgroundImage.setVisibility(TextUtils.equals(data.getId(), AppFacade.getAccount()) ? View.GONE : View.VISIBLE);
                        maleFollowIcon.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccount()) ? View.GONE : View.VISIBLE);
                        ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), maleAvatar, R.drawable.icon_user_default_avatar);
                        if (!TextUtils.equals(data.getId(), AppFacade.getAccount())) {
                            if (data.getIs_follow() == 1) {
                                setFollowButton(true, maleFollowIcon);
                            } else {
                                setFollowButton(false, maleFollowIcon);
                            }
                        }

                        loadSecondSeatRewards(data.getId());
                    } else if (data.getSex() == 2) {
                        // Same rule as the male seat: requested sex 2, returned sex 2 and a vacant
                        // female seat are all needed before binding.
                        if (sex == 2 && femaleHostUi.isVacant()) {
                            syncHostMicState(uid, 2);
                            bindSeatUser(femaleHostUi, data.getId(), uid);
                        }

                        femaleUser = data;
                        femaleSeatLayout.setVisibility(View.VISIBLE);
                        femaleNameText.setText(data.getName());
                        femalePlaceText.setText(data.getPlace().getProvince() + "·" + data.getAge());
                        femaleApplyText.setVisibility(View.GONE);
                        femaleRewardCrown1.setVisibility(View.GONE);
                        femaleSeatAvatar2.setVisibility(View.GONE);
                        femaleSeatAvatar1.setVisibility(View.GONE);
                        femaleChatIcon.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccount()) ? View.GONE : View.VISIBLE);
                        femaleFollowText.setVisibility(TextUtils.equals(data.getId(),
                                AppFacade.getAccount()) ? View.GONE : View.VISIBLE);
                        ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), femaleAvatar, R.drawable.icon_user_default_avatar);
                        if (!TextUtils.equals(data.getId(), AppFacade.getAccount())) {
                            if (data.getIs_follow() == 1) {
                                setFollowButton(true, femaleFollowText);
                            } else {
                                setFollowButton(false, femaleFollowText);
                            }
                        }
                        loadThirdSeatRewards(data.getId());
                    }
                } else {
                    if (data.getSex() == 1) {
                        maleSeatLayout.setVisibility(View.GONE);
                        maleLiveIcon.setVisibility(View.GONE);
                        maleApplyText.setVisibility(View.VISIBLE);
                        maleLiveIcon.setVisibility(View.GONE);
                        beautyLabelText.setVisibility(View.GONE);
                        creatorDetail = null;
                    } else if (data.getSex() == 2) {
                        femaleSeatLayout.setVisibility(View.GONE);
                        femaleLiveIcon.setVisibility(View.GONE);
                        femaleApplyText.setVisibility(View.VISIBLE);
                        femaleLiveIcon.setVisibility(View.GONE);
                        disableWomanGuestMaskText.setVisibility(View.GONE);
                        femaleUser = null;
                    }

                    // Removes the leaving user's entry from audioLinkUserList by matching id.
                    for (int i = 0; i < audioLinkUserList.size(); i++) {
                        if (TextUtils.equals(data.getId(), audioLinkUserList.get(i).getId())) {
                            audioLinkUserList.remove(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Followed users get the send-message label, others the follow label; exclusive picks the
     * alternate background and text colour. The style is read from exclusive at call time, so
     * changing exclusive later does not restyle buttons already set.
     */
    private void setFollowButton(boolean followed, TextView contentView) {
        if (followed) {
            contentView.setText(getText(R.string.send_message).toString());
            contentView.setBackgroundResource(exclusive ? R.drawable.live_send_message_exclusive_bg : R.drawable.all_white_bg_nine_shape);
            contentView.setTextColor(ContextCompat.getColor(this,
                    exclusive ? R.color.color_f8f763 : R.color.red_rose));
        } else {
            contentView.setText(getText(R.string.attention).toString());
            contentView.setBackgroundResource(exclusive ? R.drawable.attention_exclusive_bg_shape
                    : R.drawable.attention_bg_shape);
            contentView.setTextColor(ContextCompat.getColor(this,
                    exclusive ? R.color.color_664f09 : R.color.white));
        }
    }


    /*
     *  获取主播信息
     * */
    private void loadAnchorDetail(String userId, boolean reload) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userInfoPath)
                .params("access_token", accessToken)
                .params("user_id", userId);
        request.execute(new ResponseCallback<UserDetailBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(UserDetailBean data) {
                handleAnchorDetail(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                com.calvevik.common.log.file.FileLogger.log("getAnchorUserDetail onError account =" + userId);
            }

            public void handleAnchorDetail(UserDetailBean data) {
                // The anchor is kept in audioLinkUserList marked as anchor, alongside guests
                // marked as non-anchor.
                anchorDetail = data;
                data.setAnchor(true);
                audioLinkUserList.add(data);
                ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), anchorAvatar2, R.drawable.icon_user_default_avatar);
                anchorNameText2.setText(data.getName());
                // The room owner is viewing their own room, so the follow button and gift icon are
                // hidden.
                anchorFollowText.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
                anchorInfoLayout.setVisibility(View.VISIBLE);
                anchorGiftFlowerIcon.setVisibility(isRoomOwner ? View.GONE : View.VISIBLE);
                ImageLoader.loadAvatar(LiveNewActivity.this, data.getAvatar(), anchorAvatar, R.drawable.icon_user_default_avatar);
                anchorNameText.setText(data.getName());
                // The cast requires anchorNameText to sit inside a LinearLayout; weight 1 lets the
                // name take the bar's remaining width.
                LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) anchorNameText.getLayoutParams();
                nameParams.weight = 1;
                anchorNameText.setLayoutParams(nameParams);
                anchorTopBar.setBackgroundResource(exclusive ? R.drawable.live_top_anchor_exclusive_bg : R.drawable.live_top_anchor_general_bg);
                // Follow state and group status are only shown to viewers, not to the room owner.
                if (!isRoomOwner) {
                    if (data.getIs_follow() == 1) {
                        setFollowButton(true, anchorFollowText);
                    } else {
                        setFollowButton(false, anchorFollowText);
                    }
                    updateGroupStatus();
                }

                loadFirstSeatRewards(data.getId());

                // preload the avatar variant into the disk cache
                ((e_2) com.bumptech.glide.b_2.a(LiveNewActivity.this)
                        .a(data.getAvatar() + ServerConfig.blurLightSuffix)
                        .a(com.bumptech.glide.load.engine.h.c)).b();
            }
        });
    }


    private void updateGroupStatus() {
        // A null or empty teamId skips the group status entirely, leaving giftContainer as it was.
        if (TextUtils.isEmpty(teamId)) return;
        // Uses the locally cached team first and fetches it only when the cache has no entry.
        Team team = AppFacade.getTeamProvider().getTeamById(teamId);
        String isJoinGroup = "";
        if (team != null) {
            giftContainer.setVisibility(View.VISIBLE);
            groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape : R.drawable.general_live_group_status_bg_shape);
            if (team.isMyTeam()) {
                isJoinGroup = getText(R.string.already_join_group).toString();
                groupStatusText.setText(isJoinGroup);
            } else {
                isJoinGroup = getText(R.string.join_group).toString();
                groupStatusText.setText(isJoinGroup);
            }
        } else {
            AppFacade.getTeamProvider().fetchTeamById(teamId, new TeamQueryCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result, int code) {
                    // On a failed fetch or a null team nothing changes, so giftContainer keeps its
                    // previous visibility.
                    if (success && result != null) {
                        giftContainer.setVisibility(View.VISIBLE);
                        groupStatusText.setBackgroundResource(exclusive ? R.drawable.exclusive_live_group_status_bg_shape
                                : R.drawable.general_live_group_status_bg_shape);
                        if (result.isMyTeam()) {
                            String isJoinGroup = getText(R.string.already_join_group).toString();
                            groupStatusText.setText(isJoinGroup);
                        } else {
                            String isJoinGroup = getText(R.string.join_group).toString();
                            groupStatusText.setText(isJoinGroup);
                        }
                    }
                }
            });
        }

    }


    private void loadFirstSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            // The first two entries fill the two avatar slots: index 0 goes to the second-named
            // avatar plus the crown, index 1 to the first-named avatar, and entries past index 1
            // are ignored.
            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(0)).getAvatar(), anchorRewardSecondAvatar, R.drawable.icon_user_default_avatar);
                            anchorRewardSecondAvatar.setVisibility(View.VISIBLE);
                            anchorRewardCrownIcon.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(1)).getAvatar(), anchorRewardFirstAvatar, R.drawable.icon_user_default_avatar);
                            anchorRewardFirstAvatar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    anchorRewardSecondAvatar.setVisibility(View.GONE);
                    anchorRewardCrownIcon.setVisibility(View.GONE);
                    anchorRewardFirstAvatar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadSecondSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            // Same mapping as the anchor rewards: index 0 fills avatarView plus anchorAvatarIcon,
            // index 1 fills anchorAvatar3, the rest are ignored.
            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this,
                                    (data.getList().get(0)).getAvatar(),
                                    avatarView, R.drawable.icon_user_default_avatar);
                            avatarView.setVisibility(View.VISIBLE);
                            anchorAvatarIcon.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this,
                                    (data.getList().get(1)).getAvatar(),
                                    anchorAvatar3, R.drawable.icon_user_default_avatar);
                            anchorAvatar3.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    avatarView.setVisibility(View.GONE);
                    anchorAvatarIcon.setVisibility(View.GONE);
                    anchorAvatar3.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadThirdSeatRewards(String creatorId) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.giftCategoriesPath)
                .params("access_token", accessToken)
                .params("uid", creatorId)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<RewardListBean>(dialogProvider, false, false) {

            @Override
            public void onSuccess(RewardListBean data) {
                handleRewardList(data);
            }

            @Override
            public void onError(ApiException e) {

            }

            // Same mapping for the female seat: index 0 fills femaleSeatAvatar1 plus the crown,
            // index 1 fills femaleSeatAvatar2.
            public void handleRewardList(RewardListBean data) {
                if (data.getList().size() > 0) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        if (i == 0) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(0)).getAvatar(), femaleSeatAvatar1, R.drawable.icon_user_default_avatar);
                            femaleSeatAvatar1.setVisibility(View.VISIBLE);
                            femaleRewardCrown1.setVisibility(View.VISIBLE);
                        }
                        if (i == 1) {
                            ImageLoader.loadSmallAvatar(LiveNewActivity.this, (data.getList().get(1)).getAvatar(), femaleSeatAvatar2, R.drawable.icon_user_default_avatar);
                            femaleSeatAvatar2.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    femaleSeatAvatar1.setVisibility(View.GONE);
                    femaleRewardCrown1.setVisibility(View.GONE);
                    femaleSeatAvatar2.setVisibility(View.GONE);
                }
            }
        });
    }


    /*
     * 关注用户
     * */
    private void followUser(String account, String key, int sex, boolean isAnchor) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.userFollowPath)
                .params("access_token", accessToken)
                .params("user_id", account)
                .params("status", "1");
        // This is the only request here that passes true as the second callback flag; all the
        // others pass false.
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleFollowResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleFollowResult(CommonBean data) {
                // isAnchor takes precedence over sex; the matching detail field must already be
                // set by its loader, since it is written here without a null check.
                if (isAnchor) {
                    setFollowButton(true, anchorFollowText);
                    anchorDetail.setIs_follow(1);
                } else {
                    // A sex other than 1 or 2 updates no button, but the attention message is
                    // still sent.
                    if (sex == 1) {
                        setFollowButton(true, maleFollowIcon);
                        creatorDetail.setIs_follow(1);
                    } else if (sex == 2) {
                        setFollowButton(true, femaleFollowText);
                        femaleUser.setIs_follow(1);
                    }

                }
                sendAttentionMessage(account, key);
                UserSession.getInstance().setNeedRefresh(false);
            }
        });
    }

    private void checkRoomAccess(String account) {
        String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = (LiveDataRequest) HttpClient.create(ApiUrls.baseUrl + ApiUrls.roomSendGiftPath)
                .params("access_token", accessToken)
                .params("id", "0")
                .params("uid", account)
                .params("rid", "" + roomId2);
        request.execute(new ResponseCallback<CommonBean>(dialogProvider, false, false) {
            @Override
            public void onSuccess(CommonBean data) {
                handleClearResult(data);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Only error code 600100 triggers resetState; every other failure gets the default
                // error handling alone and leaves local state as it was.
                if (e.getCode() == 600100) {
                    resetState();
                }
            }

            public void handleClearResult(CommonBean data) {
                // Any successful reply clears state; the response body is not inspected.
                clearState();
            }
        });
    }
}
