/*
 * Sends a like for another user from the top activity, optionally gated behind two prompts for
 * female users who lack real-person certification or complete profile info. likeUser reads the
 * current user from UserSession and runs checkRealPerson, then checkCompleteInfo. Each check shows
 * its own PromptDialogFragment and returns false when it blocks. Only after both pass does
 * likeUser build the HTTP request. The response is observed on the activity's lifecycle: success
 * posts an EventBus like event and analytics, while specific error codes open recharge or profile
 * dialogs. getPageName maps a numeric page to the label callers pass as pageName.
 */
package com.calvevik.date.main.home.recommend;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.calvevik.base.ActivityStack;
import com.calvevik.common.livedatabus.SingleLiveData;
import com.calvevik.date.R;
import com.calvevik.date.analytics.AnalyticsTracker;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.FirstRechargeDialogFragment;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.LikeOrUnlikeResultBean;
import com.calvevik.date.main.bean.SimpleUserInfo;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.PromptDialogFragment;

// 喜欢用户，以及实名认证、资料完善的校验弹窗
public class RecommendLikeHelper {

    // 需要校验时，先检查实名认证和资料完善，通过后才发起喜欢请求
    public static LiveData<Integer> likeUser(String toUserId, final SimpleUserInfo targetUser, boolean showCompleteDialog, final String pageName, int from) {
        // The request and dialogs need a FragmentActivity taken from the top of the activity
        // stack; any other top activity makes the method send nothing and return an unset live
        // value.
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        // Set only on error code 10034, where it carries the caller's from value back, e.g. from =
        // 3 gives observers 3.
        final SingleLiveData<Integer> singleLiveData = new SingleLiveData<>();
        if (activity instanceof FragmentActivity) {
            final FragmentActivity fragmentActivity = (FragmentActivity) activity;
            UserInfo user = UserSession.getInstance().getUser();
            // A missing session user blocks the request whether or not showCompleteDialog is set.
            boolean checkPass = user != null;
            if (checkPass && showCompleteDialog) {
                // The && short-circuits, so at most one dialog appears: if the real-person check
                // fails, the profile check and its dialog are skipped.
                checkPass = checkRealPerson(fragmentActivity.getSupportFragmentManager(), fragmentActivity, true)
                        && checkCompleteInfo(fragmentActivity.getSupportFragmentManager(), fragmentActivity, true);
            }
            if (checkPass) {
                // user is non-null here because checkPass started as user != null; status is sent
                // as "1" with both user ids.
                LiveDataRequest request = (LiveDataRequest) HttpClient.newRequest(ApiUrls.anchorUrl(ApiUrls.accostUserEnjoyPath))
                        .addParam("access_token", UserSession.getInstance().getAccessToken())
                        .addParam("status", "1")
                        .addParam("toUserId", toUserId)
                        .addParam("userId", user.getId());

                // asLiveData may return null, in which case nothing is observed and the returned
                // value stays unset.
                LiveData<LiveDataRespData<LikeOrUnlikeResultBean>> liveData = request.asLiveData(LikeOrUnlikeResultBean.class, true);
                if (liveData != null) {
                    // Observing with the activity as owner ties the callback to that activity's
                    // lifecycle.
                    liveData.observe(fragmentActivity, new Observer<LiveDataRespData<LikeOrUnlikeResultBean>>() {
                        @Override
                        public void onChanged(LiveDataRespData<LikeOrUnlikeResultBean> liveDataRespData) {
                            if (liveDataRespData.success) {
                                // Other screens learn of the like through this EventBus event,
                                // keyed by the target's id.
                                org.greenrobot.eventbus.EventBus.getDefault().post(MsgEvent.likeEvent(520, toUserId, 1));
                                if (!showCompleteDialog) {
                                    // Only when the completeness checks were skipped does the
                                    // session schedule a refresh, with a delay of 8000.
                                    UserSession.getInstance().scheduleRefresh(8000);
                                }
                                // The liked-user hub notice and analytics run only when the
                                // success response carries a body; targetUser supplies the liked
                                // user's id, name and sex for tracking.
                                if (liveDataRespData.mData != null) {
                                    UserInfo info = UserSession.getInstance().getUser();
                                    LiveDataHub.getInstance().onUserLiked(toUserId);
                                    if (info != null) {
                                        AnalyticsTracker.trackLike(info.getId(), info.getName(), AnalyticsTracker.genderLabel(info.getSex()),
                                                info.getLevel(), info.getLive_level(), pageName, targetUser.userId, targetUser.name, AnalyticsTracker.genderLabel(targetUser.sex));
                                    }
                                }
                            } else {
                                // 这个接口需要弹窗
                                if (liveDataRespData.mException.getCode() == 600200) {
                                    // Error code 600200 opens the first-recharge dialog tagged
                                    // with the page name, 600100 opens the other recharge dialog
                                    // with argument 7, and 202183 reuses the profile prompt.
                                    FirstRechargeDialogFragment.newInstance(pageName).show(fragmentActivity.getSupportFragmentManager(), "FirstRechargeDialogFragment");
                                } else if (liveDataRespData.mException.getCode() == 600100) {
                                    NewRechargeDialogFragment.newInstance(7).show(fragmentActivity.getSupportFragmentManager(), "NewRechargeDialogFragment");
                                } else if (liveDataRespData.mException.getCode() == 202183) {
                                    // 让用户去填写资料
                                    showCompleteInfoDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity, true);
                                } else {
                                    // Every remaining error code shows its message as a toast;
                                    // 10034 also emits from to the returned live data first.
                                    if (liveDataRespData.mException.getCode() == 10034) {
                                        singleLiveData.setValue(from);
                                    }
                                    ToastUtils.show((Object) liveDataRespData.mException.getMessage());
                                }
                            }
                        }
                    });
                }
            }
        }

        // Callers get the live value; it stays unset when no request is sent.
        return singleLiveData;
    }

    /**
     * Returns false with no dialog when no user is logged in, and false plus the profile dialog
     * for a female user whose info is incomplete. It returns true otherwise, so non-female users
     * pass.
     */
    public static boolean checkCompleteInfo(FragmentManager fragmentManager, FragmentActivity activity, boolean like) {
        if (UserSession.getInstance().getUser() == null) {
            return false;
        } else if (UserSession.getInstance().getUser().isFemale() && !UserSession.getInstance().getUser().isCompleteInfo()) {
            showCompleteInfoDialog(fragmentManager, activity, like);
            return false;
        }
        return true;
    }


    /**
     * like picks the hint text, either the like wording or the match wording; confirm opens the
     * basic-info screen and cancel only dismisses.
     */
    public static void showCompleteInfoDialog(FragmentManager fragmentManager, final FragmentActivity activity, boolean like) {
        String tip = like ? activity.getString(R.string.prefect_user_info_like_hint) : activity.getString(R.string.prefect_user_info_match_hint);
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(activity.getString(R.string.complete_material));
        dialog.setMessage(tip);
        dialog.setConfirmText(activity.getString(R.string.go_set));
        dialog.setCancelText(activity.getString(R.string.not_temp_set));
        dialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                // 确定
                dialog.dismiss();
                // 启动设置页面
                CommActivity.startBasicInfo(activity);
            }

            @Override
            public void onCancel() {
                // 取消
                dialog.dismiss();
            }
        });
        dialog.setCancelTextColor(activity.getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(activity.getResources().getColor(R.color.color_FF008A));
        dialog.show(fragmentManager, "PromptDialogFragment");
    }

    /**
     * Same shape as checkCompleteInfo but tests real-person certification; it takes a plain
     * Context because the dialog only needs strings and resources from it.
     */
    public static boolean checkRealPerson(FragmentManager fragmentManager, Context context, boolean like) {
        if (UserSession.getInstance().getUser() == null) {
            return false;
        } else if (UserSession.getInstance().getUser().isFemale() && !UserSession.getInstance().getUser().isRealPersonCer()) {
            showRealPersonDialog(fragmentManager, context, like);
            return false;
        }
        return true;
    }

    /**
     * The like flag chooses between the like and match hints, as in showCompleteInfoDialog.
     */
    public static void showRealPersonDialog(FragmentManager fragmentManager, final Context context, boolean like) {
        String tip = like ? context.getString(R.string.real_person_like_hint) : context.getString(R.string.real_person_match_hint);
        final PromptDialogFragment dialog = PromptDialogFragment.newInstance(true, true);
        dialog.setTitleText(context.getString(R.string.real_certification_title));
        dialog.setMessage(tip);
        dialog.setConfirmText(context.getString(R.string.de_auth));
        dialog.setCancelText(context.getString(R.string.no_de_auth));
        dialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                // 确定
                dialog.dismiss();
                // The session is read again when confirm is tapped, not when the dialog was built.
                if (UserSession.getInstance().getUser() != null) {
                    int certification = UserSession.getInstance().getUser().getRealPersonCer();
                    // Routing by certification state: 0 opens the certification flow, 2 or 3 open
                    // its result page with an empty argument, and any other value just closes the
                    // dialog.
                    if (certification == 0) {
                        CommActivity.startRealCertification(context);
                    } else if (certification == 2 || certification == 3) {
                        CommActivity.startRealCertificationResult(context, "");
                    }
                }
            }

            @Override
            public void onCancel() {
                // 取消
                dialog.dismiss();
            }
        });
        dialog.setCancelTextColor(context.getResources().getColor(R.color.color_999999));
        dialog.setConfirmTextColor(context.getResources().getColor(R.color.color_FF008A));
        dialog.show(fragmentManager, "PromptDialogFragment");
    }


    /**
     * Maps 1, 2 and 3 to the home, feed and message-list labels; any other number, including 0 or
     * negatives, yields the catch-all label.
     */
    public static String getPageName(int pageNum) {
        String pageName;
        switch (pageNum) {
            case 1:
                pageName = "首页";
                break;
            case 2:
                pageName = "动态页";
                break;
            case 3:
                pageName = "消息列表页";
                break;
            default:
                pageName = "其它";
                break;
        }
        return pageName;
    }

}
