/*
 * Shows a three-column grid of users taken from the arguments, each of whom can be toggled in or
 * out of a batch request. handleArguments supplies listData, initView binds the views, and
 * initData builds the adapter and puts every user id into selectedIds. Item taps keep selectedIds
 * in step with each bean's select flag. The chat button joins the ids with commas and posts them.
 * A success shows a toast and dismisses the dialog, while three specific error codes each open a
 * different follow-up dialog.
 */
package com.calvevik.date.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.FastClickUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.SimpleCallback;
import com.calvevik.date.main.http.ApiErrorHandler;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.OnClickChatAdapter;
import com.calvevik.date.main.bean.OneClickChatBean;
import com.calvevik.date.main.home.recommend.RecommendLikeHelper;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.dialog.NewRechargeDialogFragment;
import com.calvevik.date.view.dialog.base.BaseDialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class OneClickChatDialog extends BaseDialogFragment {
    private RecyclerView recyclerView;
    private OnClickChatAdapter chatAdapter;
    private ImageView closeIcon;
    private ImageView chatButton;
    /**
     * Replaced by the list from the arguments; the adapter is given this same list instance.
     */
    private ArrayList<OneClickChatBean.ListBean> listData = new ArrayList<>();
    /**
     * The ids that will be sent, in the order they were added.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Rebuilt from selectedIds each time a request is made.
     */
    private String selectedIdsText = "";

    /**
     * The list travels as a parcelable list in the arguments, so it is restored if the dialog is
     * re-created.
     */
    public static OneClickChatDialog newInstance(ArrayList<OneClickChatBean.ListBean> list){
        Bundle args = new Bundle();
        args.putParcelableArrayList("one_click_chat", list);
        OneClickChatDialog oneClickChatDialog = new OneClickChatDialog();
        oneClickChatDialog.setArguments(args);
        return oneClickChatDialog;
    }

    @Override
    protected boolean useNormalStyle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_one_click_chat_layout;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        listData = arguments.getParcelableArrayList("one_click_chat");
    }

    @Override
    protected void initView(View view) {
        closeIcon = (ImageView) view.findViewById(R.id.iv_one_click_chat_close_dialog);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_one_click_chat_dialog);
        chatButton = (ImageView) view.findViewById(R.id.iv_one_click_chat_chat_dialog);
    }

    @Override
    protected void initData() {
        // Relies on the views from initView and the list from handleArguments, so it must run
        // after both.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new OnClickChatAdapter(requireActivity());
        recyclerView.setAdapter(chatAdapter);

        chatAdapter.setNewInstance(listData);
        // Every user starts in selectedIds.
        for (int i = 0; i < listData.size(); i++) {
            selectedIds.add(listData.get(i).getId());
        }

        setupKeyListener();
    }

    private void setupKeyListener() {
        closeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                dismiss();
            }
        });
        chatButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View v) {
                // With nothing selected the user gets a prompt and no request is sent.
                if(selectedIds.size() == 0) {
                    ToastUtils.show((Object) requireActivity().getString(R.string.one_click_chat_unselect_prompt));
                } else {
                    // The button is disabled so it cannot send a second request. The failed
                    // pre-check and the error callback enable it again; a success dismisses the
                    // dialog instead.
                    chatButton.setClickable(false);
                    submitChat();
                }
            }
        });


        chatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Fast repeated taps are dropped so that one item is not toggled twice.
                if (FastClickUtils.isFastDoubleClick()) {
                    return;
                }
                OneClickChatBean.ListBean bean = (OneClickChatBean.ListBean) adapter.getData().get(position);
                // 选中标记为 true 表示该用户已勾选
                if (!bean.isSelect()) {
                    // The contains check stops an id from being added twice, for example an id
                    // already put in by initData; a duplicate would appear twice in the joined
                    // string.
                    if (!selectedIds.contains(bean.getId())) {
                        selectedIds.add(bean.getId());
                    }
                    bean.setSelect(true);
                    chatAdapter.setData(position, bean);
                } else {
                    // selectedIds holds strings, so this removes the first matching id by value,
                    // not by index.
                    selectedIds.remove(bean.getId());
                    bean.setSelect(false);
                    chatAdapter.setData(position, bean);
                }
            }
        });

    }

    /**
     * Joins the ids with commas; for example ["12","34","56"] gives "12,34,56", a single id is
     * returned unchanged, and an empty list gives "".
     */
    private String buildSelectedIds() {
        selectedIdsText = "";
        if (selectedIds.size() == 1) {
            selectedIdsText = selectedIds.get(0);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selectedIds.size(); i++) {
                stringBuilder.append(selectedIds.get(i));
                if (i != selectedIds.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            selectedIdsText = stringBuilder.toString();
        }
        return selectedIdsText;
    }

    private void submitChat() {
        // If the profile check fails the button is enabled again and no request is made.
        if (!RecommendLikeHelper.checkCompleteInfo(getChildFragmentManager(), requireActivity(), true)) {
            chatButton.setClickable(true);
            return;
        }

        String token = PreferenceStore.getString("access_token");

        CompositeDisposable disposables = getDisposables();
        // Sends the access token, the comma-joined ids and a fixed status of "1".
        Disposable disposable = HttpClient.newRequest(ApiUrls.anchorBaseUrl + ApiUrls.accostUserEnjoyBatchPath)
                .param("access_token", token).param("toUserId", buildSelectedIds())
                .param("status", "1").requestResult(new SimpleCallback<CommonBean>() {
            @Override
            public void onSuccess(CommonBean data) {
                handleResult((CommonBean) data);
            }

            @Override
            public void onError(ApiException e) {
                // A null context means the fragment is detached, so the method returns before it
                // touches any view or fragment manager.
                if (getContext() == null) {
                    return;
                }
                chatButton.setClickable(true);
                // Codes 600100, 10016 and 202183 each open their own dialog through the child
                // fragment manager; any other error goes to ApiErrorHandler.
                if (e.getCode() == 600100) {
                    NewRechargeDialogFragment newRechargeDialogFragment = NewRechargeDialogFragment.newInstance(7);
                    newRechargeDialogFragment.show(getChildFragmentManager(), "NewRechargeDialogFragment");
                } else if (e.getCode() == 10016) {
                    RecommendLikeHelper.checkRealPerson(getChildFragmentManager(), (Context) requireActivity(), true);
                } else if (e.getCode() == 202183) {
                    RecommendLikeHelper.showCompleteInfoDialog(getChildFragmentManager(), requireActivity(), true);
                } else {
                    ApiErrorHandler.handle(e);
                }
            }

            public void handleResult(CommonBean data) {
                // The same detach check runs before the toast, because getString needs an attached
                // fragment.
                if (getContext() == null) {
                    return;
                }
                ToastUtils.show((Object) getString(R.string.one_click_love_success_hint));
                OneClickChatDialog.this.dismiss();
            }
        });
        // The request is added to the set the base class provides, next to its other
        // subscriptions.
        disposables.add(disposable);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The window gets a fixed width and height taken from dimension resources.
        windowParams.width = getResources().getDimensionPixelSize(R.dimen.sw_dp_214);
        windowParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_276);
        window.setAttributes(windowParams);
    }
}
