package com.calvevik.date.main.message.viewmodel;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.live.view.BaseLifecycleImpl;
import com.calvevik.date.main.message.UserSearchActivity;
import com.calvevik.date.main.message.bean.MsgUnreadNumData;
import com.calvevik.date.main.message.dialog.DeleteRecentContactDialog;
import com.calvevik.date.main.message.dialog.UnreadMessageClearDialog;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.model.MenuItemData;
import com.calvevik.date.utils.ActivityNavigator;
import com.calvevik.date.view.AnimationCallback;
import com.calvevik.date.view.dialog.AppAlertDialogFragment;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.MenuActionListDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Builds the message home "add" menu: user search, clear recent contacts, and mark all read. It
 * also tracks unread state for the mark-all-read action.
 */
public class MsgMenuModel extends BaseLifecycleImpl {

    private boolean hasUnread;
    private final FragmentActivity activity;
    private final Fragment fragment;

    public MsgMenuModel(FragmentActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;

        // Tied to the fragment lifecycle, so updates stop when the fragment is destroyed.
        LiveDataHub.getInstance().getUnreadNumLiveData().observe(fragment, new Observer<MsgUnreadNumData>() {
            @Override
            public void onChanged(MsgUnreadNumData data) {
                updateUnreadState(data);
            }
        });
    }

    private void updateUnreadState(MsgUnreadNumData data) {
        if (data != null) {
            // Both unread counts are summed. Null data keeps the previous state.
            hasUnread = data.extUnreadNum + data.nimUnreadNum > 0;
        }
    }

    public void bindAddButton(View rootView) {
        // add button
        ImageView addBtn = (ImageView) findView(rootView, R.id.iv_message_home_add);
        addBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                showAddMenu();
            }
        });
    }

    private void showAddMenu() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) return;

        final ArrayList<MenuItemData> menuList = new ArrayList<>(3);
        // Search is offered to users whose is_super is "1" and to every user who is not female.
        // Female users who are not super users do not get it.
        boolean isBoss = "1".equals(userInfo.getIs_super());
        boolean canSearch = isBoss;
        if (!canSearch) {
            if (!userInfo.isFemale()) {
                canSearch = true;
            }
        }
        if (canSearch) {
            MenuItemData item1 = new MenuItemData();
            item1.text = getLocalizedString(R.string.search_for_users);
            // Action codes 18, 19 and 20 must match the cases in the menu listener's switch.
            item1.actionType = 18;
            menuList.add(item1);
        }

        MenuItemData rawItem = new MenuItemData();
        rawItem.text = getLocalizedString(R.string.del_all_recent_contract_msg);
        rawItem.actionType = 19;
        menuList.add(rawItem);

        MenuItemData item5 = new MenuItemData();
        item5.text = getLocalizedString(R.string.one_click_read);
        item5.actionType = 20;
        menuList.add(item5);

        final MenuActionListDialog dialog = MenuActionListDialog.newInstance(menuList);
        dialog.setMenuActionListener(new MenuActionListDialog.MenuActionListener() {
            @Override
            public void onMenuAction(int type) {
                // Dismiss the menu first, so the next dialog or activity does not open underneath
                // it.
                dialog.dismiss();
                switch (type) {
                    // Two-step confirmation: confirming the alert opens the delete-recent-contacts
                    // dialog.
                    case 19:
                        AppAlertDialogFragment dialogFragment = AppAlertDialogFragment.newInstance();
                        dialogFragment.setCancelListener(new CommDialogFragment.CommDialogListener() {
                            @Override
                            public void onConfirm() {
                                showDeleteRecentDialog();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialogFragment.show(getChildManager(), "AppAlertDialogFragment");
                        break;
                    case 20: // 一键已读
                        // hasUnread reflects the last emitted count. Before any emission it is
                        // false, so the user only sees the "nothing to read" toast.
                        if (hasUnread) {
                            UnreadMessageClearDialog animationCallback = new UnreadMessageClearDialog(getActivity());
                            animationCallback.setOnSureListener(new AnimationCallback() {
                                @Override
                                public void onStart() {
                                }

                                // Unread state is cleared when the dialog's animation stops, not
                                // when it starts.
                                @Override
                                public void onStop() {
                                    //清除消息的已读未读
                                    NIMClient.getService(MsgService.class).clearAllUnreadCount();
                                    ToastUtils.show((Object) getLocalizedString(R.string.all_have_been_read_with_one_click));
                                    EventBus.getDefault().post(MsgEvent.event(127));
                                    LiveDataHub.getInstance().markRead(0, true);
                                }
                            });
                            animationCallback.show();
                        } else {
                            ToastUtils.show((Object) getLocalizedString(R.string.no_readable_information));
                        }
                        break;
                    case 18:
                        ActivityNavigator.startActivity(getActivity(), UserSearchActivity.class);
                        break;
                }
            }
        });
        dialog.show(getChildManager(), "MenuActionListDialog");
    }

    private void showDeleteRecentDialog() {
        DeleteRecentContactDialog.newInstance().show(getChildManager(), "DeleteRecentContactDialog");
    }

    /**
     * Dialogs are shown on the fragment's child manager, so they belong to this fragment.
     */
    private FragmentManager getChildManager() {
        return fragment.getChildFragmentManager();
    }

    private String getLocalizedString(int stringId) {
        return activity.getString(stringId);
    }

    private FragmentActivity getActivity() {
        return activity;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
