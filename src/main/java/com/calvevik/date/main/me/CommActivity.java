/*
 * Hosts many separate screens inside one activity. Each static starter builds an Intent for this
 * class that carries an integer "page_index" and the extras that page needs. initViews reads the
 * index back, builds the matching fragment from those extras, and showFragment places it in the
 * layout's single container. The key strings and index numbers form a contract between each
 * starter and its switch case, so renaming a key or renumbering a page must change both sides
 * together. An intent without an index closes the activity at once.
 */
package com.calvevik.date.main.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyActivity;
import com.calvevik.date.main.bean.CouponInfoBean;
import com.calvevik.date.main.bean.TeamLeaderBean;
import com.calvevik.date.main.bean.UserDetailBean;
import com.calvevik.date.main.fragment.ApplyLiveEndingFragment;
import com.calvevik.date.main.fragment.ApplyLiveFragment;
import com.calvevik.date.main.fragment.LookBackDetailsFragment;
import com.calvevik.date.main.home.recommend.InviteRecordListFragment;
import com.calvevik.date.main.home.recommend.SpeedMatchFragment;
import com.calvevik.date.main.home.recommend.SpeedMatchListActivity;
import com.calvevik.date.main.home.voice.EndCallFragment;
import com.calvevik.date.main.home.voice.ReportSuccessFragment;
import com.calvevik.date.main.me.connection.ConnectionDetailFragment;
import com.calvevik.date.main.me.connection.ContributionDetailFragment;
import com.calvevik.date.main.me.history.MeHistoryFragment;
import com.calvevik.date.main.me.matchmaker.BindLeaderFragment;
import com.calvevik.date.main.me.matchmaker.TeamMemberDetailFragment;
import com.calvevik.date.main.me.matchmaker.ViolationRecordFragment;
import com.calvevik.date.main.me.realcertification.RealCertificationFragment;
import com.calvevik.date.main.me.realcertification.RealCertificationResultFragment;
import com.calvevik.date.main.me.realcertification.RealCertificationTakePicturesFragment;
import com.calvevik.date.main.me.report.ReportListFragment;
import com.calvevik.date.main.me.setting.HideSettingFragment;
import com.calvevik.date.main.me.vip.VipFragment;
import com.calvevik.date.main.me.wallet.AccountBillFragment;
import com.calvevik.date.main.me.wallet.IncomeInfoFragment;
import com.calvevik.date.main.me.wallet.WalletFragment;
import com.calvevik.date.main.message.InteractionMessageFragment;
import com.calvevik.date.main.message.friend.FriendMainFragment;
import com.calvevik.date.model.SpeedMatchMsg;
import com.gyf.immersionbar.ImmersionBar;

/**
 * One activity class serves every page listed below, so the only thing that tells two launches
 * apart is the "page_index" extra and the extras that travel with it.
 */
public class CommActivity extends BaseLazyActivity {
    /**
     * Opens page 29, whose case reads "user_info" with getParcelableExtra and reads "call_time"
     * and "other_to_public" with defaults of 0 and false. No FLAG_ACTIVITY_NEW_TASK fallback is
     * added, so callers pass an Activity context.
     */
    public static void startReportSuccess(Context context, UserDetailBean userDetailBean, long callTime, boolean mOtherPublic) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 29);
        intent.putExtra("user_info", userDetailBean);
        intent.putExtra("other_to_public", mOtherPublic);
        intent.putExtra("call_time", callTime);
        context.startActivity(intent);
    }
    /**
     * Page 58 hands the whole extras bundle to MeHistoryFragment, so "page_position" is read by
     * the fragment itself and never appears in the switch.
     */
    public static void startMeHistory(Context activity, int pagePosition) {
        Intent intent = new Intent(activity, CommActivity.class);
        intent.putExtra("page_position", pagePosition);
        intent.putExtra("page_index", 58);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an Activity, such as an application or service context. The same check guards the
        // other starters that may be called from such contexts.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
    /**
     * Page 55 also switches the status bar to light icons before the VIP fragment is shown, and it
     * passes the full extras bundle through.
     */
    public static void startVip(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 55);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /**
     * Page 56 takes no extras, and MyCertificationFragment is built with no arguments.
     */
    public static void startMyCertification(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 56);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Page 37 has no NEW_TASK fallback, unlike startVip, so it expects an Activity context.
     */
    public static void startTaskCenter(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 37);
        context.startActivity(intent);
    }

    /**
     * Page 45 carries no extras, and HistoryCouponFragment.newInstance takes none.
     */
    public static void startHistoryCoupon(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 45);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /**
     * Page 47 reads all three values back with getStringExtra, so the amount travels as text. Each
     * one is null in the fragment if the caller passes null here.
     */
    public static void startChooseCoupon(Context context,String money, String product, String id) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 47);
        intent.putExtra("money", money);
        intent.putExtra("product", product);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * The "user_id" key is shared with pages 1 and 31, but each launch carries only its own page's
     * extras, so the values never mix.
     */
    public static void startTeamMemberDetail(Context context, String userId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 19);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }


    /**
     * The parameter names differ from the keys: today goes to "today_money", sum to "all_money"
     * and last to "month_money". Case 30 reads them back in that same order after "use_level",
     * which defaults to 0.
     */
    public static void startContributionDetail(Context context, int useLevel, String today, String sum, String last) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 30);
        intent.putExtra("use_level", useLevel);
        intent.putExtra("today_money", today);
        intent.putExtra("all_money", sum);
        intent.putExtra("month_money", last);
        context.startActivity(intent);
    }

    public static void startViolationRecord(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 18);
        context.startActivity(intent);
    }

    /**
     * Case 1 passes these extras to PersonalDynamicsFragment.submitReport in the order user id,
     * nickname, flag, which is not the parameter order used here. The boolean defaults to false
     * when it is missing.
     */
    public static void startPersonalDynamics(Context context, boolean showProfilePost, String userId, String name) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 1);
        intent.putExtra("show_person_post", showProfilePost);
        intent.putExtra("key_nickname", name);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    /**
     * The NEW_TASK check runs before the index is put, which makes no difference, because flags
     * and extras are independent parts of the Intent.
     */
    public static void startBasicInfo(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("page_index", 2);
        context.startActivity(intent);
    }


    /**
     * Page 33 shows PersonalLabelFragment with no arguments.
     */
    public static void startPersonalLabel(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 33);
        context.startActivity(intent);
    }
    /**
     * Page 3 is shared by four starters, and each fills a different subset of its extras. This one
     * sets only "coupon_info", so case 3 builds ConsumerFragment with (-1, bean, 2), taking the
     * default id and type.
     */
    public static void startConsumerWithCoupon(Context context, CouponInfoBean bean) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 3);
        intent.putExtra("coupon_info", bean);
        context.startActivity(intent);
    }
    /**
     * Sets both recharge extras and no coupon, so case 3 builds ConsumerFragment with (id, null,
     * type). For example, type 1 and id 7 give (7, null, 1).
     */
    public static void startConsumerRecharge(Context context, int type, int id) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 3);
        intent.putExtra("recharge_type", type);
        intent.putExtra("recharge_id", id);
        context.startActivity(intent);
    }


    /**
     * Sets no page-3 extras at all, so case 3 falls back to recharge id -1, a null coupon and
     * recharge type 2.
     */
    public static void startConsumer(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 3);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Only the type is set, so startConsumerRechargeType(5, ctx) ends up as ConsumerFragment with
     * (-1, null, 5). Note that the context comes second here, unlike in the other starters.
     */
    public static void startConsumerRechargeType(int rechargeType, Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 3);
        intent.putExtra("recharge_type", rechargeType);
        context.startActivity(intent);
    }
    /**
     * Page 48 carries no extras.
     */
    public static void startChatUpCardDetail(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 48);
        context.startActivity(intent);
    }
    public static void startConsumerRecords(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 5);
        context.startActivity(intent);
    }

    /**
     * Page 6 shows the wallet. Page 7, for cash withdrawal, reads "wallet_type", but no starter in
     * this class sets that key, so an intent that reaches it without the key gets type 1.
     */
    public static void startWallet(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 6);
        context.startActivity(intent);
    }

    public static void startSafetyCenter(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 8);
        context.startActivity(intent);
    }

    /**
     * Pages 38 and 39, the call settings and the charge settings, are started the same way and
     * take no arguments.
     */
    public static void startCallSetting(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 38);
        context.startActivity(intent);
    }
    public static void startNewTemplate(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 43);
        context.startActivity(intent);
    }


    public static void startChargeSetting(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 39);
        context.startActivity(intent);
    }


    public static void startForgetPrivateMessagePwd(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 35);
        context.startActivity(intent);
    }

    /**
     * Page 9 is the one case that passes the activity instance itself into its fragment factory.
     */
    public static void startCancellation(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 9);
        context.startActivity(intent);
    }

    public static void startBlackList(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 10);
        context.startActivity(intent);
    }

    public static void startFeedback(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 11);
        context.startActivity(intent);
    }

    public static void startApplyLive(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 32);
        context.startActivity(intent);
    }

    public static void startApplyLiveEnding(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 36);
        context.startActivity(intent);
    }

    /**
     * The interaction message page is committed under the tag "InteractionMessage" rather than the
     * full class name.
     */
    public static void startInteractionMessage(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 17);
        context.startActivity(intent);
    }
    /**
     * Case 16 reads "type" with a default of 1, while the three strings come back as null if they
     * were not given. This starter always sets every key, so those defaults apply only to intents
     * built elsewhere.
     */
    public static void startFriendMain(
            Context context,
            String title,
            String groupId,
            String selectDatas,
            int type) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 16);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("group_id", groupId);
        intent.putExtra("select_datas", selectDatas);
        context.startActivity(intent);
    }

    /**
     * The sub-page index goes to AccountBillFragment, and the case reads it with a default of 0
     * when the key is absent.
     */
    public static void startAccountBill(Context context, int index) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 12);
        intent.putExtra("sub_page_index", index);
        context.startActivity(intent);
    }

    /**
     * orderId is stored under "report_action" and roomId under "report_group_id". Case 13 reads
     * the three keys back in that order for ReportListFragment.
     */
    public static void startReportList(Context context, String orderId, String userId, String roomId) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 13);
        intent.putExtra("report_action", orderId);
        intent.putExtra("report_user_id", userId);
        intent.putExtra("report_group_id", roomId);
        context.startActivity(intent);
    }


    /**
     * Each argument is stored under the key written beside it, and case 15 reads the keys back by
     * name in its own order: "ctime" first, then room, "income_type", "from_user_id", "remark" and
     * "date_year".
     */
    public static void startIncomeInfo(Context context, String roomId, String userId, String userName, String type, long ctime, String date) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 15);
        intent.putExtra("room_id", roomId);
        intent.putExtra("income_type", userId);
        intent.putExtra("from_user_id", userName);
        intent.putExtra("remark", type);
        // The long is turned into text because case 15 reads "ctime" with getStringExtra, which
        // would return null for an extra stored as a long. A ctime of 12345 travels as "12345".
        intent.putExtra("ctime", String.valueOf(ctime));
        intent.putExtra("date_year", date);
        context.startActivity(intent);
    }

    /**
     * Pages 40, 41 and 42 make up the real-name certification screens, each started by its own
     * builder.
     */
    public static void startRealCertification(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 40);
        context.startActivity(intent);
    }

    public static void startRealCertificationTakePictures(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 41);
        context.startActivity(intent);
    }

    /**
     * Unlike the other starters, this one adds FLAG_ACTIVITY_NEW_TASK unconditionally, whatever
     * context is passed. Case 42 hands "picture_path" to the result fragment.
     */
    public static void startRealCertificationResult(Context context, String path) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 42);
        intent.putExtra("picture_path", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Does not open this activity at all. It delegates straight to SpeedMatchListActivity.start.
     */
    public static void startSpeedMatchList(Context context, int target) {
        SpeedMatchListActivity.start(context, target);
    }

    /**
     * Page 54 passes the full extras bundle to SpeedMatchFragment.tryLoad, so "video_match_data"
     * is read by the fragment, not here.
     */
    public static void startSpeedMatch(Context context, SpeedMatchMsg data) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 54);
        intent.putExtra("video_match_data", data);
        // This check tests FragmentActivity rather than Activity, so a plain Activity that is not
        // a FragmentActivity also gets FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof FragmentActivity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Page 57 carries no extras.
     */
    public static void startHideSetting(Context context) {
        Intent intent = new Intent(context, CommActivity.class);
        intent.putExtra("page_index", 57);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comm;
    }

    @Override
    protected void initViews() {
        // -1 marks a missing index both when the intent itself is null and when the extra is
        // absent, since getIntExtra returns the given default in that case.
        int pageIndex = -1;
        Intent intent = getIntent();
        if (intent != null) {
            pageIndex = intent.getIntExtra("page_index", -1);
        }
        // With no page to show the activity closes. The return stops the switch from running,
        // which matters because later cases would call methods on the possibly null intent.
        if (pageIndex == -1) {
            finish();
            return;
        }
        // The page index extra decides which fragment this activity hosts
        switch (pageIndex) {
            case 1:
                showFragment(PersonalDynamicsFragment.submitReport(intent.getStringExtra("user_id"), intent.getStringExtra("key_nickname"), intent.getBooleanExtra("show_person_post", false)), "PersonalDynamicsFragment");
                break;
            case 2:
                showFragment(BasicInfoFragment.newInstance(), "BasicInfoFragment");
                break;
            case 3:
                // Each extra falls back to its default when the starter did not set it:
                // recharge_id to -1, coupon_info to null and recharge_type to 2.
                showFragment(ConsumerFragment.newInstance(
                        getIntent().getIntExtra("recharge_id", -1),
                        (CouponInfoBean) getIntent().getParcelableExtra("coupon_info"),
                        getIntent().getIntExtra("recharge_type", 2)), "ConsumerFragment");
                break;
            case 5:
                showFragment(ConsumerRecordsFragment.newInstance(), "ConsumerRecordsFragment");
                break;
            case 6:
                showFragment(WalletFragment.newInstance(), "WalletFragment");
                break;
            case 7:
                // The fragment is committed under the tag "CashFragment", so a lookup by tag must
                // use that name.
                showFragment(CashWithdrawalFragment.newInstance(getIntent().getIntExtra("wallet_type", 1)), "CashFragment");
                break;
            case 8:
                showFragment(SafetyCenterFragment.newInstance(), "SafetyCenterFragment");
                break;
            case 9:
                showFragment(CancellationFragment.newInstance(CommActivity.this), "CancellationFragment");
                break;
            case 10:
                showFragment(BlackListFragment.newInstance(), "BlackListFragment");
                break;
            case 11:
                showFragment(FeedbackFragment.newInstance(), "FeedbackFragment");
                break;
            case 12:
                showFragment(AccountBillFragment.newInstance(intent.getIntExtra("sub_page_index", 0)), "AccountBillFragment");
                break;
            case 13:
                showFragment(ReportListFragment.newInstance(intent.getStringExtra("report_action"), intent.getStringExtra("report_user_id"), intent.getStringExtra("report_group_id")), "ReportListFragment");
                break;
            case 15:
                // The tag "ReportListFragment" is reused here for IncomeInfoFragment, so a
                // findFragmentByTag call with that tag would return this page's fragment when page
                // 15 is open.
                showFragment(IncomeInfoFragment.newInstance(intent.getStringExtra("ctime"), intent.getStringExtra("room_id"), intent.getStringExtra("income_type"), intent.getStringExtra("from_user_id"), intent.getStringExtra("remark"), intent.getStringExtra("date_year")), "ReportListFragment");
                break;
            case 16:
                showFragment(FriendMainFragment.newInstance(
                        intent.getStringExtra("title"),
                        intent.getStringExtra("group_id"),
                        intent.getStringExtra("select_datas"),
                        intent.getIntExtra("type", 1)), "FriendMainFragment");
                break;
            case 17:
                showFragment(InteractionMessageFragment.newInstance(), "InteractionMessage");
                break;
            case 18:
                showFragment(ViolationRecordFragment.newInstance(), "ViolationRecordFragment");
                break;
            case 19:
                showFragment(TeamMemberDetailFragment.newInstance(intent.getStringExtra("user_id")), "TeamMemberDetailFragment");
                break;
            case 20:
                // has_leader defaults to 0, and leader_info is null when it is absent. The cast
                // then passes the null through to BindLeaderFragment.
                showFragment(BindLeaderFragment.newInstance(intent.getIntExtra("has_leader", 0), (TeamLeaderBean.LeaderInfoBean) intent.getParcelableExtra("leader_info")), "BindLeaderFragment");
                break;
            case 28:
                // Page 28 reads the same user, flag and call-time keys as page 29, plus "call_id",
                // which is null if it was not provided.
                showFragment(EndCallFragment.newInstance(
                        (UserDetailBean) intent.getParcelableExtra("user_info"),
                        intent.getBooleanExtra("other_to_public", false),
                        intent.getLongExtra("call_time", 0),
                        intent.getStringExtra("call_id")), "EndCallFragment");
                break;
            case 29:
                showFragment(ReportSuccessFragment.newInstance(
                        (UserDetailBean) intent.getParcelableExtra("user_info"),
                        intent.getLongExtra("call_time", 0),
                        intent.getBooleanExtra("other_to_public", false)), "ReportSuccessFragment");
                break;
            case 30:
                showFragment(ContributionDetailFragment.newInstance(intent.getIntExtra("use_level", 0), intent.getStringExtra("today_money"), intent.getStringExtra("all_money"), intent.getStringExtra("month_money")), "ContributionDetailFragment");
                break;
            case 31:
                // Every string here comes back as null when it is missing, and "use_level" comes
                // back as 0.
                showFragment(ConnectionDetailFragment.newInstance(intent.getStringExtra("user_id"), intent.getIntExtra("use_level", 0), intent.getStringExtra("user_avatar"), intent.getStringExtra("user_name"), intent.getStringExtra("all_money"), intent.getStringExtra("connection_time")), "ConnectionDetailFragment");
                break;
            case 32:
                showFragment(ApplyLiveFragment.newInstance(), "ApplyLiveFragment");
                break;
            case 33:
                showFragment(PersonalLabelFragment.newInstance(), "PersonalLabelFragment");
                break;
            case 34:
                showFragment(ChangePrivateMessagePwdFragment.newInstance(), "ChangePrivateMessagePwdFragment");
                break;
            case 35:
                showFragment(ForgetPrivateMessagePwdFragment.newInstance(), "ForgetPrivateMessagePwdFragment");
                break;
            case 36:
                showFragment(ApplyLiveEndingFragment.newInstance(), "ApplyLiveEndingFragment");
                break;
            case 37:
                showFragment(TaskCenterFragment.newInstance(), "TaskCenterFragment");
                break;
            case 38:
                showFragment(CallSettingFragment.newInstance(), "CallSettingFragment");
                break;
            case 39:
                showFragment(ChargeSettingFragment.newInstance(), "ChargeSettingFragment");
                break;
            case 40:
                showFragment(RealCertificationFragment.newInstance(), "RealCertificationFragment");
                break;
            case 41:
                showFragment(RealCertificationTakePicturesFragment.newInstance(), "RealCertificationTakePicturesFragment");
                break;
            case 42:
                showFragment(RealCertificationResultFragment.newInstance(intent.getStringExtra("picture_path")), "RealCertificationResultFragment");
                break;
            case 43:
                showFragment(NewTemplateFragment.newInstance(), "NewTemplateFragment");
                break;
            case 44:
                showFragment(ActiveCenterFragment.newInstance(), "ActiveCenterFragment");
                break;
            case 45:
                showFragment(HistoryCouponFragment.newInstance(), "HistoryCouponFragment");
                break;
            case 46:
                showFragment(ChatUpCardFragment.newInstance(), "ChatUpCardFragment");
                break;
            case 47:
                showFragment(ChooseCouponFragment.newInstance(intent.getStringExtra("money"), intent.getStringExtra("product"), intent.getStringExtra("id")), "ChooseCouponFragment");
                break;
            case 48:
                showFragment(ChatUpCardDetailFragment.newInstance(), "ChatUpCardDetailFragment");
                break;
            case 49:
                showFragment(ILikeFragment.newInstance(), "ILikeFragment");
                break;
            case 50:
                showFragment(LikeMeFragment.newInstance(), "LikeMeFragment");
                break;
            case 51:
                showFragment(VisitorFragment.newInstance(), "VisitorFragment");
                break;
            case 52:
                // "sex" defaults to 0. The "id" key here is separate from the one page 47 uses,
                // since each launch carries a single page.
                showFragment(LookBackDetailsFragment.newInstance(intent.getStringExtra("id"), intent.getStringExtra("name"),
                        intent.getIntExtra("sex",0)), "LookBackDetailsFragment");
                break;
            case 53:
                // Pages 53, 54, 55 and 58 pass the whole extras bundle, so their fragments receive
                // every extra the starter put in, "page_index" included, and read their own keys.
                showFragment(InviteRecordListFragment.tryLoad(getIntent().getExtras()), "InviteRecordListFragment");
                break;
            case 54:
                showFragment(SpeedMatchFragment.tryLoad(getIntent().getExtras()), "SpeedMatchFragment");
                break;
            case 55:
                // The status bar is configured before the fragment is committed, with light icons
                // because statusBarDarkFont is false, and only for page 55.
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .init();
                showFragment(VipFragment.newInstance(getIntent().getExtras()), "VipFragment");
                break;
            case 56:
                showFragment(MyCertificationFragment.newInstance(), "MyCertificationFragment");
                break;
            case 57:
                showFragment(HideSettingFragment.newInstance(), "HideSettingFragment");
                break;
            case 58:
                showFragment(MeHistoryFragment.newInstance(getIntent().getExtras()), "MeHistoryFragment");
                break;
            // An unlisted index, such as 4 or 14, leaves the activity open with an empty
            // container. Only -1 leads to finish.
            default:
                break;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        // replace removes any fragment already in the container before adding the new one, and
        // commit schedules the transaction to run later instead of applying it immediately.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_comm_container, fragment, tag)
                .commit();
    }

    @Override
    protected boolean requiresUserInfo() {
        // Every page hosted here reports that it requires user info, whichever index was chosen.
        return true;
    }
}
