/*
 * Drives the overflow menu on another user's detail screen and carries out the actions picked from
 * it. Blacklist and ban state are seeded once from the first user info on the activity-scoped view
 * model, and follow and blacklist state are updated from LiveDataHub events and request results.
 * showMenu turns that state into menu items and dispatches the chosen code to a dialog or a
 * request. Banning runs in a fixed order: showBanOptions, then showDatePicker if the type is "0",
 * then loadDisableReasons, showReasonPicker, onReasonPicked and submitBan("2"). Unbanning goes
 * through showBanDialog to submitBan("1"). All requests share one loading dialog and one
 * disposable set that onDestroy disposes.
 */
package com.calvevik.date.main.me.detail.module;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.dialog.CustomPickerDialog;
import com.calvevik.date.dialog.DisableTypeDialog;
import com.calvevik.date.dialog.UnblockUserDialog;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.HttpCallback2;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.DisableReasonBean;
import com.calvevik.date.main.bean.DisableResultBean;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.picker.dialog.DisableReasonPicker;
import com.calvevik.date.main.me.detail.NewUserDetailFragment;
import com.calvevik.date.main.me.viewmodel.UserDetailsViewModel;
import com.calvevik.date.main.message.dialog.SetRemarksNameDialogFragment;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;
import com.calvevik.date.model.LiveDataRespData;
import com.calvevik.date.model.MenuItemData;
import com.calvevik.date.model.UserAction;
import com.calvevik.date.utils.TimeUtils;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.LoadingDialogFragment;
import com.calvevik.date.view.dialog.MenuActionListDialog;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jaaksi.pickerview.widget.PickerView;

/**
 * Lifecycle module driven by the owning fragment; the disposables field it returns from
 * getDisposables is inherited from BaseLifecycleImpl, not declared here.
 */
public class MenuModule extends BaseLifecycleImpl {

    private final FragmentActivity activity;
    private final NewUserDetailFragment fragment;
    private final UserDetailsViewModel viewModel;
    private final String userId;
    /**
     * Guards onUserInfoLoaded so only the first user info after construction or resetLoaded seeds
     * blackState and banState; later refetches such as refreshUser do not overwrite values changed
     * locally.
     */
    private boolean loaded;

    /**
     * At most one loading dialog is kept; null means none is showing, because dismissLoading
     * clears it.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * 1 means the viewed user is blacklisted and 0 means not; showMenu picks action 5 (remove) for
     * 1 and action 3 (add) otherwise.
     */
    private int blackState;
    /**
     * 0 adds no ban item, 1 adds the ban action 16 and 2 adds the unblock action 17; it stays 0
     * unless the logged-in user's sup_is_ban is "1" or a ban request succeeds.
     */
    private int banState = 0;
    /**
     * Type string chosen in DisableTypeDialog; "0" routes through the date picker first, and the
     * value is sent as is_forever.
     */
    private String foreverFlag = null;
    /**
     * End date as yyyy-MM-dd, written only by the date picker callback and sent as unban_time when
     * non-empty.
     */
    private String unbanTime = null;
    /**
     * Reasons from the server; each node's value is the reason id and its label is the reason
     * text, so onReasonPicked maps a wheel index back to an id.
     */
    private PickerSnapshot disableReasons;
    /**
     * Built lazily on the first showReasonPicker and then reused, so setData runs only when it is
     * created.
     */
    private org.jaaksi.pickerview.picker.OptionPicker reasonPicker;
    /**
     * 1 means followed and 0 means not; only the menu code 2 branch reads it.
     */
    private int followState;

    /**
     * The view model is scoped to the activity, so it is the same instance other components get
     * from this activity, and all observers are bound to the fragment's lifecycle.
     */
    public MenuModule(FragmentActivity activity, NewUserDetailFragment fragment, String userId) {
        this.activity = activity;
        this.fragment = fragment;
        this.userId = userId;
        this.viewModel = ViewModelProviders.of(this.activity).get(UserDetailsViewModel.class);
        this.viewModel.getUserInfo().observe(this.fragment, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // Every post is forwarded, but onUserInfoLoaded acts only on the first one while
                // loaded is false.
                onUserInfo(userInfo);
            }

            public void onUserInfo(UserInfo userInfo) {
                onUserInfoLoaded(userInfo);
            }
        });
        observeMessages();
    }

    private void observeMessages() {
        // Both event streams share one handler; as LiveData observers they stop receiving once the
        // fragment is destroyed.
        LiveDataHub.getInstance().getUserEvents().observe(this.fragment, this::handleMessage);
        LiveDataHub.getInstance().getRelationEvents().observe(this.fragment, this::handleMessage);
    }

    /**
     * Null wrappers, null content and events for other users are ignored.
     */
    private void handleMessage(Event<MsgEventInfo> msgEventInfoEvent) {
        if (msgEventInfoEvent == null) {
            return;
        }
        // peekContent is read instead of taking the content once, which keeps the two streams and
        // other observers independent.
        MsgEventInfo eventInfo = msgEventInfoEvent.peekContent();
        if (eventInfo == null) {
            return;
        }
        String eventUserId = eventInfo.userId;
        // With an empty userId of its own, the module ignores every event.
        if (!TextUtils.isEmpty(this.userId) && this.userId.equals(eventUserId)) {
            int type = eventInfo.actionType;
            // Codes 5 and 6 set blackState and codes 7 and 8 set followState; other codes do
            // nothing. Example: a type 6 event for this user sets blackState to 0, so the next
            // menu offers add-to-blacklist (3).
            if (type == 5) {
                // 拉黑
                blackState = 1;
            } else if (type == 6) {
                // 解除拉黑
                blackState = 0;
            } else if (type == 7) {
                // 关注
                markFollowed();
            } else if (type == 8) {
                // 取消关注
                markUnfollowed();
            }
        }
    }

    /**
     * 初始化右边的设置事件
     */
    public void bindRightAction(View view, boolean isStranger) {
        if (isStranger) {
            return;
        }
        ImageView btn = view.findViewById(R.id.right_action_iv);
        btn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showMenu();
            }
        });
    }

    /**
     * The flag is set even when userInfo is null, so a later non-null value is ignored until
     * resetLoaded is called.
     */
    private void onUserInfoLoaded(UserInfo userInfo) {
        if (loaded) {
            return;
        }
        this.loaded = true;

        // 判断是否为黑名单
        if (userInfo != null) {
            // in_blacklist is mapped through the session's truthiness check into 1 or 0.
            this.blackState = UserSession.getInstance().isTrueValue(userInfo.getIn_blacklist()) ? 1 : 0;
            // Ban state needs the logged-in user's permission flag, so without a session user
            // banState stays at its current value.
            if (UserSession.getInstance().getUser() != null) {
                UserInfo myUser = UserSession.getInstance().getUser();
                updateBanState(userInfo, myUser);
            }
        }

    }

    /**
     * Returns early unless the current user's sup_is_ban is exactly "1". Then an is_forever of "2"
     * on the viewed user gives banState 1 (offer ban), and any other value, null included, gives 2
     * (offer unblock).
     */
    private void updateBanState(UserInfo otherUser, UserInfo myUser) {
        if (TextUtils.isEmpty(myUser.getSup_is_ban()) || !"1".equals(myUser.getSup_is_ban())) {
            return;
        }
        if (!TextUtils.isEmpty(otherUser.getIs_forever())
                && "2".equals(otherUser.getIs_forever())) {
            this.banState = 1;
        } else {
            this.banState = 2;
        }
    }

    /**
     * Nothing opens until the view model holds user info. Items come in a fixed order: remark
     * (15), unfollow (22) if subscribed, report (1), blacklist (5 or 3), then ban (16) or unblock
     * (17). Example: a subscribed user with blackState 0 and banState 2 gives codes 15, 22, 1, 3,
     * 17.
     */
    private void showMenu() {
        UserInfo userInfo = viewModel.getUserInfo().getValue();
        if (userInfo == null) {
            return;
        }
        ArrayList<MenuItemData> menuItemDataList = new ArrayList<>(6);
        // 设置备注名
        MenuItemData itemData = new MenuItemData();
        itemData.text = getStringRes(R.string.edit_remark);
        itemData.actionType = 15;
        menuItemDataList.add(itemData);

        // 取消关注
        if (userInfo.isSubscribe()) {
            itemData = new MenuItemData();
            itemData.text = getStringRes(R.string.dt_unlike);
            itemData.actionType = 22;
            menuItemDataList.add(itemData);
        }
        // 举报
        itemData = new MenuItemData();
        itemData.text = getStringRes(R.string.report);
        itemData.actionType = 1;
        menuItemDataList.add(itemData);
        // 拉黑
        if (this.blackState != -1) {
            itemData = new MenuItemData();
            // blackState is turned into a string so the session's isTrueValue check decides; 1
            // leads to the remove item.
            if (UserSession.getInstance().isTrueValue(String.valueOf(this.blackState))) {
                itemData.text = getStringRes(R.string.cancel_black_list);
                itemData.actionType = 5;
            } else {
                itemData.text = getStringRes(R.string.pull_black);
                itemData.actionType = 3;
            }
            menuItemDataList.add(itemData);
        }

        if (this.banState == 1) {
            itemData = new MenuItemData();
            itemData.text = getStringRes(R.string.ban_user);
            itemData.actionType = 16;
            menuItemDataList.add(itemData);
        } else if (this.banState == 2) {
            itemData = new MenuItemData();
            itemData.text = getStringRes(R.string.unblock_user);
            itemData.actionType = 17;
            menuItemDataList.add(itemData);
        }

        final MenuActionListDialog dialogFragment = MenuActionListDialog.newInstance(menuItemDataList);
        // The menu is dismissed before dispatch, and codes with no case do nothing.
        dialogFragment.setMenuActionListener(new MenuActionListDialog.MenuActionListener() {
            @Override
            public void onMenuAction(int actionType) {
                dialogFragment.dismiss();
                switch (actionType) {
                    case 1:
                        // 举报
                        openReport();
                        break;

                    case 2:
                        // Followed users get a confirmation first; unfollowed ones are followed at
                        // once.
                        if (followState == 1) {
                            showCancelFollowTips(getStringRes(R.string.cancel_follow_title));
                        } else if (followState == 0) {
                            setFollowed(true);
                        }
                        break;

                    case 3:
                        // 拉黑
                        setShielded(1);
                        break;

                    case 5:
                        // 取消拉黑
                        setShielded(0);
                        break;
                    // Info is read again at click time; the dialog is prefilled with the alias
                    // when non-empty, otherwise the name, and a change reloads the detail screen.
                    case 15:
                        UserInfo userInfo = viewModel.getUserInfo().getValue();
                        if (userInfo != null) {
                            String name = userInfo.getName();
                            SetRemarksNameDialogFragment fragment = SetRemarksNameDialogFragment.newInstance(!TextUtils.isEmpty(userInfo.alias) ? userInfo.alias : name, userId);
                            fragment.setCancelListener(new SetRemarksNameDialogFragment.OnRemarksNameChangedListener() {
                                @Override
                                public void onRemarksNameChanged() {
                                    refreshDetail();
                                }
                            });
                            fragment.show(getFragmentManager(), "SetRemarksNameDialogFragment");
                        }
                        break;
                    // The unblock dialog shows the current ban's forever flag, reason and release
                    // time.
                    case 17:
                        UserInfo info = viewModel.getUserInfo().getValue();
                        if (info != null) {
                            showBanDialog(info.getIs_forever(), info.getReason(), info.getRelease_time());
                        }
                        break;
                    case 16:
                        showBanOptions();
                        break;
                    // The subscription flips for the info current at click time.
                    case 22:
                        // 取消关注
                        UserInfo info1 = viewModel.getUserInfo().getValue();
                        if (info1 != null) {
                            toggleSubscribe(info1);
                        }
                        break;
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "MenuActionListDialog");
    }

    /**
     * 取消关注/关注
     */
    private void toggleSubscribe(UserInfo info) {
        showLoading(false);
        boolean newSub = !info.isSubscribe();
        LiveData<LiveDataRespData<CommonBean>> liveData = viewModel.setLikeStatus(newSub, userId);
        if (liveData == null) {
            return;
        }
        liveData.observe(fragment, new Observer<LiveDataRespData<CommonBean>>() {
            @Override
            public void onChanged(LiveDataRespData<CommonBean> respData) {
                onResult(respData);
            }

            public void onResult(LiveDataRespData<CommonBean> respData) {
                dismissLoading();
                // On success the UserInfo is changed in place so the next showMenu hides or shows
                // item 22; only unfollowing shows a toast, and both directions post user action
                // 14.
                if (respData.success) {
                    info.subscribe = newSub ? 1 : 0;
                    if (!newSub) {
                        ToastUtils.show((Object) getStringRes(R.string.unlike_success));
                    }
                    UserSession.getInstance().postUserAction(UserAction.getAction(14));
                } else {
                    // On failure the toast shows the exception message held in the response.
                    ToastUtils.show((Object) respData.mException.getMessage());
                }
            }
        });
    }

    /**
     * The dialog's onStop callback is its confirm action; it sends switch "1" with empty extras,
     * which submitBan leaves out for unbans.
     */
    private void showBanDialog(String is_forever, String reason, String release_time) {
        UnblockUserDialog dialog = new UnblockUserDialog(getActivity(), is_forever, reason, release_time);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnUnblockDialogListener(new AnimationCallback() {
            @Override
            public void onStop() {
                submitBan("1", "", "", "");
                dialog.dismiss();
            }

            @Override
            public void onStart() {

            }
        });
        dialog.show();
    }

    /**
     * Nothing continues when no type is selected, and the dialog is dismissed in both cases. Type
     * "0" asks for an end date before the reasons; any other type goes straight to the reasons.
     */
    private void showBanOptions() {
        final DisableTypeDialog dialog = new DisableTypeDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setListener(new AnimationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {
                if (!TextUtils.isEmpty(dialog.getSelectedType())) {
                    MenuModule.this.foreverFlag = null;
                    MenuModule.this.foreverFlag = dialog.getSelectedType();
                    if (MenuModule.this.foreverFlag.equals("0")) {
                        showDatePicker();
                    } else {
                        loadDisableReasons();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dates run from the start of today up to a fixed epoch-millisecond bound, with today
     * preselected. Picking a date stores it as yyyy-MM-dd and moves on to loading reasons.
     */
    private void showDatePicker() {
        org.jaaksi.pickerview.widget.DefaultCenterDecoration decoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(this.activity);
        decoration.setLineColor(Color.parseColor("#CDCDCD")).setLineWidth(0.5f).setMargin(0, 0, 0, 0);
        final org.jaaksi.pickerview.picker.TimePicker datePicker = new org.jaaksi.pickerview.picker.TimePicker.Builder(this.activity, 7, new org.jaaksi.pickerview.picker.TimePicker.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(org.jaaksi.pickerview.picker.TimePicker picker, Date date) {
                unbanTime = null;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                unbanTime = format.format(date);
                loadDisableReasons();
            }
        }).setRangDate(TimeUtils.getTodayStartMillis(), 1893563460000l)
                .setTimeMinuteOffset(20)
                .setSelectedDate(TimeUtils.getTodayStartMillis())
                .setInterceptor(new org.jaaksi.pickerview.picker.BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView view, LinearLayout.LayoutParams params) {
                        // Styles each wheel the picker creates: five visible rows, wrap-around
                        // scrolling, text sizes, the two text colors and the shared center
                        // divider.
                        view.setVisibleItemCount(5);
                        view.setIsCirculation(true);
                        view.setTextSize(16, 19);
                        view.setItemSize(30);
                        view.setColor(MenuModule.this.getActivity().getResources().getColor(R.color.color_333333), MenuModule.this.getActivity().getResources().getColor(R.color.color_999999));
                        view.setCenterDecoration(decoration);
                    }
                })
                .setFormatter(new org.jaaksi.pickerview.picker.TimePicker.DefaultFormatter() {
                    @Override
                    public CharSequence format(org.jaaksi.pickerview.picker.TimePicker wheel, int locationType, int number, long typeDateStamp) {
                        // Delegates to the default formatter, so labels are unchanged.
                        return super.format(wheel, locationType, number, typeDateStamp);
                    }
                }).create();
        // The cast assumes the picker builds a CustomPickerDialog; any other dialog type throws
        // ClassCastException here.
        final CustomPickerDialog customPickerDialog = (CustomPickerDialog) datePicker.dialog();
        customPickerDialog.getTitleView().setText(getActivity().getResources().getString(R.string.disable_to));
        datePicker.show();
    }

    /**
     * Fetches ban reasons with the stored access token. The subscription joins the disposables so
     * onDestroy cancels it, and errors go to the shared API error handler.
     */
    private void loadDisableReasons() {
        final String accessToken = PreferenceStore.getString("access_token");
        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.roomBanReasonPath)
                .addParam("access_token", accessToken);
        getDisposables().add(request.execute(new HttpCallback2<DisableReasonBean>() {
            @Override
            public void onSuccess(DisableReasonBean disableReasonBean) {
                handleReasons(disableReasonBean);
            }

            @Override
            public void onError(ApiException e) {
                ApiErrorHandler.handle(e);
            }

            public void handleReasons(DisableReasonBean disableReasonBean) {
                // An empty or missing list ends the ban flow with no picker and no message.
                if (disableReasonBean.getList() == null || disableReasonBean.getList().isEmpty()) {
                    return;
                }
                disableReasons = new PickerSnapshot();
                List<String> labels = new ArrayList<>(1);
                labels.add(String.valueOf(disableReasonBean));
                disableReasons.labels = labels;
                disableReasons.nodes = new ArrayList<>(disableReasonBean.getList().size());
                int size = disableReasonBean.getList().size();
                // Nodes keep the server's order, so index i in the picker is the i-th reason;
                // value holds the id as a string and label holds the reason text.
                for (int i = 0; i < size; i++) {
                    PickerNode node = new PickerNode();
                    node.value = String.valueOf(disableReasonBean.getList().get(i).getId());
                    node.label = disableReasonBean.getList().get(i).getReason();
                    disableReasons.nodes.add(node);
                }
                showReasonPicker();
            }
        }));
    }

    /**
     * Nothing is shown until reasons have loaded. The picker is built with one wheel, and its
     * listener calls onReasonPicked.
     */
    private void showReasonPicker() {
        if (disableReasons == null) return;
        if (reasonPicker == null) {
            reasonPicker = new DisableReasonPicker().createPickerView(getPickerActivity(), 1, 3, (picker, indexes, nodes) -> onReasonPicked(picker, indexes, nodes));
            reasonPicker.setData(new List[]{disableReasons.nodes});
            if (disableReasons.labels != null) {
                // Preselects using the snapshot's labels when present.
                reasonPicker.setSelectedWithValues(toStringArray(disableReasons.labels));
            }
        }
        reasonPicker.show();
    }

    /**
     * Only the first wheel's index is used. Example: indexes[0] = 2 sends the id of the third
     * reason, along with foreverFlag and unbanTime.
     */
    private void onReasonPicked(org.jaaksi.pickerview.picker.OptionPicker picker, int[] indexes, org.jaaksi.pickerview.dataset.OptionDataSet[] nodes) {
        submitBan("2", disableReasons.nodes.get(indexes[0]).getValue(), foreverFlag, unbanTime);
    }

    /**
     * switch "2" bans and adds br_id, is_forever and, when non-empty, unban_time; switch "1"
     * unbans and sends only token, user_id and switch. Example: submitBan("2", "4", "0", date)
     * sends br_id=4, is_forever=0 and the date.
     */
    private void submitBan(String isUnBan, String reasionId, String isForever, String unbanTime) {
        String accesToken = PreferenceStore.getString("access_token");
        HttpParams params = new HttpParams();
        if (isUnBan.equals("2")) {
            params.put("br_id", reasionId);
            params.put("is_forever", isForever);
            if (!TextUtils.isEmpty(unbanTime)) {
                params.put("unban_time", unbanTime);
            }
        }
        LiveDataRequest request = HttpClient.get(ApiUrls.apiBaseUrl + ApiUrls.userToSwitchPath)
                .addParam("access_token", accesToken)
                .addParam("user_id", userId)
                .addParam("switch", isUnBan)
                .setParams(params);
        getDisposables().add(request.execute(new HttpCallback2<DisableResultBean>() {
            @Override
            public void onSuccess(DisableResultBean disableResultBean) {
                handleResult(disableResultBean);
            }

            @Override
            public void onError(ApiException e) {
                ApiErrorHandler.handle(e);
            }

            public void handleResult(DisableResultBean disableResultBean) {
                // Refetches the user; since loaded is already true, this does not reset blackState
                // or banState.
                refreshUser();
                // A result type of "1" sets banState to 1 (offer ban next time), and anything else
                // sets 2 (offer unblock).
                if (disableResultBean.getType().equals("1")) {
                    banState = 1;
                } else {
                    banState = 2;
                }
                ToastUtils.show(getStringRes(R.string.successful_operation));
            }
        }));
    }

    private void refreshUser() {
        viewModel.fetchUserInfo(userId, true, true);
    }

    /**
     * Returns the inherited disposable set that every request here joins.
     */
    private io.reactivex.disposables.CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * Copies the labels in order into an array for setSelectedWithValues.
     */
    private String[] toStringArray(List<String> labels) {
        String[] arr = new String[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            arr[i] = labels.get(i);
        }
        return arr;
    }

    /**
     * Asks the owning fragment to reload its content, used after the remark name changes.
     */
    private void refreshDetail() {
        fragment.refreshContent();
    }

    /**
     * Confirm and cancel both dismiss the dialog; only confirm unfollows.
     */
    private void showCancelFollowTips(String title) {
        final TipsDialogFragment fragment = TipsDialogFragment.newInstance(true);
        fragment.setTipsText(title);
        fragment.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                fragment.dismiss();
                setFollowed(false);
            }

            @Override
            public void onCancel() {
                fragment.dismiss();
            }
        });
        fragment.show(getFragmentManager(), "TipsDialogFragment");
    }

    /**
     * 关注/取消关注
     */
    public void setFollowed(final boolean isFollow) {
        showLoading(false);
        String accessToken = UserSession.getInstance().getAccessToken();
        int enable = isFollow ? 1 : 0;
        viewModel.queryLiveBoolean(accessToken, userId, String.valueOf(enable)).observe(this.fragment, success -> onFollowResult(isFollow, success));
    }

    /**
     * The hub is notified before followState changes; only following shows a success toast, and
     * any failure shows request_fail.
     */
    private void onFollowResult(final boolean isFollow, final Boolean success) {
        dismissLoading();
        if (success) {
            if (isFollow) {
                LiveDataHub.getInstance().notifyFollowChanged(userId, true);
                markFollowed();
                ToastUtils.show((Object) getStringRes(R.string.attention_success));
            } else {
                LiveDataHub.getInstance().notifyFollowChanged(userId, false);
                markUnfollowed();
            }
        } else {
            ToastUtils.show(getStringRes(R.string.request_fail));
        }
    }

    private void markUnfollowed() {
        this.followState = 0;
    }

    private void markFollowed() {
        this.followState = 1;
    }

    /**
     * enable is 1 to blacklist and 0 to remove, and it is passed on to the result handler.
     */
    private void setShielded(final int enable) {
        showLoading(false);
        String accessToken = UserSession.getInstance().getAccessToken();

        viewModel.queryRoomStatus(accessToken, userId, enable).observe(this.fragment, success -> {
            onShieldResult(enable, success);
        });
    }

    /**
     * A null result counts as failure. On success, enable 1 or 0 sets blackState, notifies the hub
     * and shows the matching toast.
     */
    private void onShieldResult(final int enable, final Boolean success) {
        dismissLoading();
        if (success != null && success) {
            if (enable == 1) {
                this.blackState = 1;
                LiveDataHub.getInstance().notifyBlackChanged(userId, true);
                ToastUtils.show(getStringRes(R.string.shield_request_success));
            } else if (enable == 0) {
                this.blackState = 0;
                LiveDataHub.getInstance().notifyBlackChanged(userId, false);
                ToastUtils.show(getStringRes(R.string.cancel_shield_request_success));
            }
        } else {
            ToastUtils.show(getStringRes(R.string.request_fail));
        }
    }

    protected void showLoading(boolean cancelable) {
        showLoadingWithMessage(cancelable, (String) null);
    }

    /**
     * Any dialog already showing is dismissed first, and since that clears the field a new
     * instance is created with the given cancelable flag each time.
     */
    protected void showLoadingWithMessage(boolean cancelable, String message) {
        dismissLoading();//dismiss之前愣起的弹框
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialogFragment.newInstance();
            this.loadingDialog.setCancelable(cancelable);
        }
        this.loadingDialog.setMessage(message);
        this.loadingDialog.show(getFragmentManager(), "LoadingDialogFragment");
    }

    /**
     * Does nothing when no dialog is showing; clearing the field lets the next show create a fresh
     * instance.
     */
    protected void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Opens the report list for this user from the host activity.
     */
    private void openReport() {
        CommActivity.startReportList(getPickerActivity(), "1", userId, null);
    }

    /**
     * Uses the fragment's child manager, so every dialog here belongs to the detail fragment.
     */
    private FragmentManager getFragmentManager() {
        return this.fragment.getChildFragmentManager();
    }

    private String getStringRes(int stringId) {
        return this.activity.getString(stringId);
    }

    private FragmentActivity getActivity() {
        return this.activity;
    }

    private FragmentActivity getPickerActivity() {
        return this.activity;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Disposing cancels pending reason and ban requests so their callbacks no longer run after
     * destroy.
     */
    @Override
    public void onDestroy() {
        getDisposables().dispose();
    }

    @Override
    public void onStop() {

    }

    /**
     * Lets the next posted user info seed blackState and banState again.
     */
    public void resetLoaded() {
        this.loaded = false;
    }
}
