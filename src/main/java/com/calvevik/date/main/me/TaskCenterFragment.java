/*
 * Builds the task center screen: the user's avatar and level badge, today's sign-in state, an
 * embedded sign-in list fragment and a list of new-user tasks, under a toolbar that fades in as
 * the page scrolls. onContentReady finds the views, initData then sets up the list, works out the
 * fade distance and starts observing SignInViewModel, and onDataLoaded attaches the click and
 * scroll listeners. Each onResume fetches the task list again, and that response also fills the
 * rule text that the question icon shows. Signing in posts to the server, shows a dialog or toast
 * for the result, then asks the view model to refresh, which in turn updates the button and the
 * day count.
 */
package com.calvevik.date.main.me;

import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.calvevik.base.ActivityStack;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.common.glide.ImageLoader;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.base.MainApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.business.upload.ShortVideoCache;
import com.calvevik.date.dialog.NewUserTaskCompleteDialog;
import com.calvevik.date.dialog.TaskRuleDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ApiCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.request.GetRequest;
import com.calvevik.date.http.request.PostRequest;
import com.calvevik.date.main.bean.NewUserTaskBean;
import com.calvevik.date.main.bean.ReceiveTaskRewardBean;
import com.calvevik.date.main.bean.SignInBean;
import com.calvevik.date.main.bean.SignInData;
import com.calvevik.date.main.dynamic.publish.PublishActivity;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.adapter.TaskNewUserAdapter;
import com.calvevik.date.main.me.viewmodel.SignInViewModel;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.webview.InviteWebViewActivity;
import com.calvevik.date.main.webview.keys.PageRoutes;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.LevelBadgeHelper;
import com.calvevik.date.view.dialog.SignInDialogFragment;
import com.calvevik.date.view.itemdecoration.VerticalDividerItemDecoration;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心
 */
public class TaskCenterFragment extends BaseDataFragment {

    private TextView tvTaskHaveSignIn;
    private TextView btnTaskSignIn;
    private ImageButton ibBack;
    private ImageView ivTaskCenterQuestion;
    private RecyclerView rvTask;
    private NestedScrollView nsvTaskCenter;
    /**
     * Scroll distance in pixels over which the toolbar goes from clear to solid white; set once in
     * initData.
     */
    private int scrollViewHeight;
    private Toolbar toolbar;
    private ImageView ivTaskCenterTop;
    private TextView tvTitle;
    /**
     * Rule text from the latest task list response; it stays null until that response arrives, so
     * the rule dialog does nothing before then.
     */
    private String rule;
    private ImageView ivTaskUserAvatar;
    private RelativeLayout rlTaskUserLevel;
    private TextView tvTaskUserLevel;
    private TaskNewUserAdapter mNewUserAdapter;
    /**
     * Its LiveData drives the sign-in button text and colour, the signed-day count and the switch
     * from the loading page to the content.
     */
    private SignInViewModel signInViewModel;

    public static Fragment newInstance() {
        return new TaskCenterFragment();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_task_center);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        // The loading layout stays on screen until bindSignInData calls showContent.
        return inflateView(requireContext(), container, R.layout.loading_comm_layout);
    }

    @Override
    protected void onContentReady() {
        tvTaskHaveSignIn = (TextView) findView(R.id.tv_task_have_sign_in);
        btnTaskSignIn = (TextView) findView(R.id.btn_task_sign_in);
        ibBack = (ImageButton) findView(R.id.top_bar_left_iv);
        ivTaskCenterQuestion = (ImageView) findView(R.id.iv_task_center_question);
        rvTask = (RecyclerView) findView(R.id.rv_task);
        nsvTaskCenter = (NestedScrollView) findView(R.id.sv_task_center);
        toolbar = (Toolbar) findView(R.id.top_bar_rl);
        ivTaskCenterTop = (ImageView) findView(R.id.iv_task_center_top);
        tvTitle = (TextView) findView(R.id.top_bar_title_tv);

        ivTaskUserAvatar = (ImageView) findView(R.id.iv_task_user_avatar);
        rlTaskUserLevel = (RelativeLayout) findView(R.id.rl_task_user_level);
        tvTaskUserLevel = (TextView) findView(R.id.tv_task_user_level);

        // replace rather than add, so running this again swaps the child fragment instead of
        // stacking a second one in the same container.
        Fragment signInNewFragment = SignInNewFragment.newInstance();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_task_sign_list, signInNewFragment, "SignInNewFragment").commit();
    }

    @Override
    protected void initData() {
        // titleBar pads the toolbar by the status bar height so it sits below the status bar while
        // the header image runs behind it.
        ImmersionBar.with(this)
                .titleBar(toolbar, true)
                .init();
        // Balanced by unregister in onDestroy. EventBus rejects a subscriber that has no
        // @Subscribe method, and onMessageEvent fills that role.
        EventBus.getDefault().register(this);
        // Scoped to this fragment, so the view model lives only as long as this fragment does.
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel.class);
        //任务中心
        mNewUserAdapter = new TaskNewUserAdapter(requireActivity());
        rvTask.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rvTask.addItemDecoration(new VerticalDividerItemDecoration(requireContext(), getResources()
                .getDrawable(R.drawable.divider_comm_drawable)));
        rvTask.setAdapter(mNewUserAdapter);
        // 顶部图片高度减去标题栏和状态栏高度，作为标题栏渐变的滚动距离
        ViewGroup.LayoutParams layoutParams = ivTaskCenterTop.getLayoutParams();
        ViewGroup.LayoutParams toolbarLayoutParams = toolbar.getLayoutParams();
        // The fade ends when the header image has scrolled up under the toolbar; for example a
        // 600px header, 150px toolbar and 60px status bar give 600 - 150 - 60 = 390.
        scrollViewHeight = layoutParams.height - toolbarLayoutParams.height - ImmersionBar.getStatusBarHeight(activity);
        // Shows nothing from the user until the session holds a cached user.
        bindUserInfo();
        observeSignInState();
    }

    /**
     * Skips both the avatar and the badge when the session has no user, leaving the layout
     * defaults in place.
     */
    private void bindUserInfo() {
        UserInfo user = UserSession.getInstance().getUser();
        if (user != null) {
            ImageLoader.loadAvatar(requireContext(), user.getAvatar(), ivTaskUserAvatar, R.drawable.icon_user_default_avatar);
            LevelBadgeHelper.setUserLevelBadge(rlTaskUserLevel, tvTaskUserLevel, user.getLevel());
        }
    }

    @Override
    protected void onDataLoaded() {
        ibBack.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                finishHostActivity();
            }
        });
        ivTaskCenterQuestion.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                showRuleDialog();
            }
        });
        btnTaskSignIn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // Whether today's sign-in is done is read back from the button text set in
                // bindSignInData, so a second tap after signing in sends no request.
                if (TextUtils.equals(getString(R.string.sign_in_done), btnTaskSignIn.getText()
                        .toString())) {
                    return;
                }
                //签到
                AnalyticsUtils.trackEvent(MobEventIds.mobEvent166);
                requestSignIn();
            }
        });
        //新手任务
        mNewUserAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View
                    view, int position) {
                // 简单的单击事件处理
                NewUserTaskBean.ListBean bean = (NewUserTaskBean.ListBean)adapter.getItem(position);
                // Status 0 means in progress and opens the task's target; 1 means done but not yet
                // claimed and claims the reward. Any other value, such as the 2 set after a claim,
                // is ignored.
                if (bean.getStatus() == 0) {
                    //任务进行中，跳转任务页面
                    handleTaskAction(bean.getHref());
                } else if (bean.getStatus() == 1) {
                    //已完成任务，跳转领取接口
                    receiveTaskReward(position, bean);
                }
            }
        });
        // OnScrollChangeListener on a View needs API 23, so below that the toolbar keeps its
        // starting look.
        if (Build.VERSION.SDK_INT >= 23) {
            nsvTaskCenter.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                /**
                 * 滚动的距离
                 */
                private int scrolledDistance = 0;

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX,
                                           int oldScrollY) {
                    // Scroll events can still arrive while the host activity is going away;
                    // touching resources or ImmersionBar then is skipped.
                    if (isActivityUnavailable()) {
                        return;
                    }

                    scrolledDistance += (scrollY - oldScrollY);

                    // Within the fade range the toolbar alpha grows with the distance: with
                    // scrollViewHeight 390, a distance of 195 gives scale 0.5, so colour 0 (fully
                    // transparent) is blended halfway to opaque white.
                    if (scrolledDistance <= scrollViewHeight) {
                        float scale = (float)scrolledDistance / scrollViewHeight;
                        //当前的颜色
                        toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat
                                .getColor(activity, R.color.white), scale));
                        ibBack.setImageResource(R.drawable.back_white);
                        tvTitle.setTextColor(getResources().getColor(R.color.white));
                        // Over the dark part of the header the back icon, title and status bar
                        // icons stay light.
                        ImmersionBar.with(requireActivity()).statusBarDarkFont(false).init();
                    } else {
                        //两种颜色切换为白色
                        toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat
                                .getColor(activity, R.color.white), 1));
                        ibBack.setImageResource(R.drawable.back_black);
                        tvTitle.setTextColor(getResources().getColor(R.color.black));
                        ImmersionBar.with(requireActivity()).statusBarDarkFont(true).init();
                    }
                }
            });
        }
    }

    private void observeSignInState() {
        // The observer is tied to this fragment's lifecycle, so updates stop once it is destroyed.
        signInViewModel.getSignInData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                bindSignInData((SignInData) o);
            }

            public void bindSignInData(SignInData signInData) {
                if (signInData == null) {
                    return;
                }
                // A sign value of 1 means today's sign-in is done: the button then reads "done" in
                // grey, otherwise it invites a sign-in in rose red.
                int isSignIn = signInData.sign;
                btnTaskSignIn.setText(getString(isSignIn == 1 ? R.string
                        .sign_in_done : R.string.to_sign_in));
                btnTaskSignIn.setTextColor(isSignIn == 1 ? getResources()
                        .getColor(R.color.color_999999) : getResources().getColor(R.color
                        .red_rose));
                tvTaskHaveSignIn.setText(getString(R.string.signed_day, signInData.num));
                // The first emission that is not null swaps the loading page for the content; a
                // null emission leaves the loading page up.
                showContent();
            }
        });
    }

    /**
     * 请求签到
     */
    private void requestSignIn() {
        // The token saved in preferences is sent as a form parameter on every request this screen
        // makes.
        String accessToken = PreferenceStore.getString2("access_token");
        // The request is kept in getDisposables() alongside the fragment's other requests.
        getDisposables().add(((PostRequest) HttpClient.post(ApiUrls.apiBaseUrl + ApiUrls.signPath).addParam(
                "access_token", accessToken)).execute(new ApiCallback<SignInBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(SignInBean data) {
                handleSignInResult((SignInBean)data);
            }

            @Override
            public void onError(ApiException error) {
                // Failures only show the server or network message; the button and day count stay
                // as they were.
                ToastUtils.show((Object) error.getMessage());
            }

            @Override
            public void onCompleted() {
            }

            // An is_success of 0 opens the dialog in mode 3. Otherwise a prize of 0 only shows a
            // toast naming next_day, and any other prize opens the dialog in mode 1 and refreshes
            // the user so the coin balance updates.
            public void handleSignInResult(SignInBean bean) {
                int isSuccess = bean.getIs_success();
                if (isSuccess == 0) {
                    //领取弹窗
                    SignInDialogFragment.newInstance(3, bean.getLevel(), bean.getGift_name(),
                            bean.getGift_icon(), bean.getCoin(), bean.getDay(), bean.getPrize())
                            .show(((FragmentActivity)ActivityStack.getInstance().getTopActivity()).getSupportFragmentManager(), "SignInDialogFragment");
                } else {
                    if (bean.getPrize() == 0) {
                        //签到成功，不能领取
                        showSignInSuccessToast(bean.getNext_day());
                    } else {
                        //签到成功，可以领取弹窗
                        SignInDialogFragment.newInstance(1, bean.getLevel(), bean.getGift_name(),
                                bean.getGift_icon(), bean.getCoin(), bean.getDay(), bean.getPrize
                                        ()).show(((FragmentActivity) ActivityStack.getInstance()
                                .getTopActivity()).getSupportFragmentManager(),
                                "SignInDialogFragment");
                        //更新金币
                        UserSession.getInstance().refreshUser(false);
                    }
                }
                // Runs on every successful response whichever branch was taken, so the observer in
                // observeSignInState redraws the button and the day count.
                signInViewModel.signIn();
            }
        }));
    }

    /**
     * 签到成功，不可领取，仅toast提示
     */
    private void showSignInSuccessToast(int nextDay) {
        // The day count is put into a string resource, then its first match in that text is
        // coloured: with nextDay 3 and text "Sign 3 more days", the span covers index 5 to 6.
        String msg = getString(R.string.sign_in_day_receivable_prizes, nextDay);
        SpannableString ss = new SpannableString(msg);
        int startIndex = msg.indexOf(String.valueOf(nextDay));
        int endIndex = startIndex + String.valueOf(nextDay).length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FFC900)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Inflated with the application context and no parent, so the layout has no parent view.
        View toastView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout
                .layout_sign_in_success_toast, null);
        ToastUtils.show(toastView);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(ss);
    }

    /**
     * 请求任务数据
     */
    private void requestNewUserTasks() {
        String accessToken = PreferenceStore.getString2("access_token");
        // Runs from onResume, so the list and rule are fetched again each time the screen comes
        // back into view.
        getDisposables().add(((GetRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.taskListPath)
                .addParam("access_token", accessToken)).execute(new ApiCallback<NewUserTaskBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(NewUserTaskBean data) {
                        handleNewUserTasks((NewUserTaskBean)data);
                    }

                    // Errors are ignored, which leaves the previous list and rule in place.
                    @Override
                    public void onError(ApiException error) {
                    }

                    @Override
                    public void onCompleted() {
                    }

                    public void handleNewUserTasks(NewUserTaskBean bean) {
                        if (bean == null) {
                            return;
                        }
                        // The rule is stored even when the list is empty, and an empty list leaves
                        // the adapter's current items as they are.
                        rule = bean.getRule();
                        if (bean.getList().size() > 0) {
                            mNewUserAdapter.setList(bean.getList());
                        }
                    }

                }));
    }

    /**
     * 任务奖励领取
     */
    private void receiveTaskReward(int position, NewUserTaskBean.ListBean bean) {
        String accessToken = PreferenceStore.getString2("access_token");
        // The task id is sent as a string parameter so the server knows which reward to grant.
        getDisposables().add(((GetRequest) HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.taskReceivePath)
                .addParam("access_token", accessToken).addParam("id", String
                        .valueOf(bean.getId()))).execute(new ApiCallback<ReceiveTaskRewardBean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ReceiveTaskRewardBean result) {
                        handleReceiveReward((ReceiveTaskRewardBean)result);
                    }

                    @Override
                    public void onError(ApiException error) {
                        ToastUtils.show((Object) error.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // Shows the server message, opens the completion dialog only when is_all is 1
                    // and msg_total is not empty, then marks the row claimed and clears the red
                    // dot time.
                    public void handleReceiveReward(ReceiveTaskRewardBean result) {
                        ReceiveTaskRewardBean receiveBean = result;
                        ToastUtils.show(receiveBean.getMsg());
                        //全部领取完后展示
                        if (receiveBean.getIs_all() == 1 && !TextUtils.isEmpty(receiveBean.getMsg_total())) {
                            new NewUserTaskCompleteDialog(requireActivity(), receiveBean.getMsg_total
                                    ()).show();
                        }
                        //更新当前领取的position数据
                        bean.setStatus(2);
                        mNewUserAdapter.setData(position, bean);
                        //清除任务小红点
                        clearTaskRedTime();
                    }

                }));
    }

    /**
     * 规则弹窗
     */
    private void showRuleDialog() {
        // Returns early while no task list response has supplied a rule, or when the rule is
        // empty.
        if (TextUtils.isEmpty(rule)) {
            return;
        }
        TaskRuleDialog taskRuleDialog = new TaskRuleDialog(requireContext(), formatRuleText(rule));
        taskRuleDialog.show();
    }

    /**
     * 字符串中的连续两个回车变为一个回车
     *
     * @param rulerText 要处理的字符串
     * @return 处理完成之后的字符串
     */
    private String formatRuleText(String rulerText) {
        if (!TextUtils.isEmpty(rulerText)) {
            // The pattern matches a newline followed by one or more further newlines and keeps a
            // single one, so "a\n\n\nb" becomes "a\nb"; lone newlines and "\r\n" pairs stay as
            // they are.
            return rulerText.replaceAll("(\\n)\\1+", "$1");
        }
        return rulerText;
    }

    /**
     * 根据不同的key值，跳转不同页面
     */
    private void handleTaskAction(String key) {
        // key must not be null, as a switch on a null String throws. Keys not listed here do
        // nothing beyond clearing the red dot.
        switch (key) {
            case "USERINFO":
                //个人资料
                CommActivity.startBasicInfo(requireContext());
                break;
            case "PHOTO_3":
                //聊天
                openUserProfile();
                break;
            // FOLLOW_5 falls through to POST_LIKE, so both post the same event.
            case "FOLLOW_5":
                //去动态
            case "POST_LIKE":
                //点赞
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(92);
                msgEvent.setContent(PageRoutes.squareDynamic);
                EventBus.getDefault().post(msgEvent);
                requireActivity().finish();
                break;
            case "GREET_5":
                //去招呼
                MsgEvent msgGreet = new MsgEvent();
                msgGreet.setType(92);
                msgGreet.setContent(PageRoutes.recommendList);
                EventBus.getDefault().post(msgGreet);
                requireActivity().finish();
                break;
            case "RELEASE_POST":
                //去发布
                PublishActivity.start(requireContext(), null);
                break;
            // Falls through into default, which only breaks.
            case "SHARE_USER":
                //邀请
                InviteWebViewActivity.start(requireActivity(), ApiUrls.inviteBaseUrl + ApiUrls
                        .invitePeopleUrl);
            default:
                break;
        }
        // Runs for every key, including ones that match no case.
        clearTaskRedTime();
    }

    /**
     * 清除任务中心小红点
     */
    private void clearTaskRedTime() {
        // Writes 0 as the last red dot time under this preference key.
        PreferenceStore.setLong("last_get_task_red_time", 0L);
    }

    /**
     * 打开聊天
     */
    private void openUserProfile() {
        // Three outcomes: not logged in shows a toast; logged in with a cached user opens a chat
        // with that user's own id; logged in without one starts a refresh and then shows the
        // not-logged-in toast.
        if (!UserSession.getInstance().isLoggedIn()) {
            //未登录则提示
            ToastUtils.show(getString(R.string.no_login));
            return;
        }
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            // 用户缓存信息丢失，重新加载
            loadUserInfo(false, false);
        } else {
            LiveDataHub.getInstance().openChat(requireContext(), userInfo.getId());
            return;
        }

        // Reached only when the session is logged in but holds no cached user; this tap does not
        // open the chat, even after the refresh starts.
        ToastUtils.show(getString(R.string.no_login));
    }

    /**
     * readCacheOnly is only logged; diskCache is passed on to refreshUser.
     */
    private void loadUserInfo(boolean diskCache, boolean readCacheOnly) {
        if (UserSession.getInstance().isLoggedIn()) {
            Logger.i("loadUserInfo === userDiskCache >" + diskCache + ":firstLoad= " +
                    readCacheOnly);
            UserSession.getInstance().refreshUser(diskCache);
        } else {
            Logger.i("loadUserInfo === 未登录 >");
        }
    }

    /**
     * Empty handler that lets this class register with EventBus; it takes no action on any event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object msgEvent) {

    }

    @Override
    protected boolean hasTopBar() {
        // The layout's own toolbar is used, so the base class adds no top bar.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here, not once in initData, picks up task statuses changed on the pages the
        // tasks open.
        requestNewUserTasks();
        ShortVideoCache.getInstance().setPaused(false);
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so EventBus holds no reference to the destroyed fragment, then refreshes the
        // user so other screens see coins or levels gained here.
        EventBus.getDefault().unregister(this);
        //用户信息更新
        UserSession.getInstance().refreshUser(false);
    }
}
