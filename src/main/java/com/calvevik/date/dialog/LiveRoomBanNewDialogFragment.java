/*
 * Builds a bottom sheet with two two-column selection grids, both filled from one count request,
 * and a confirm button that posts the chosen pair. onCreate reads roomId from the arguments.
 * onCreateView binds the views, creates both adapters, starts loadBanInfo and attaches the
 * listeners. Each grid's click handler keeps one item flagged and records its id in
 * selectedReasonId or selectedNumId. Confirm checks both ids before submitBan runs, and only a
 * successful submit dismisses the sheet. Both requests share the disposables set, which onDestroy
 * disposes. The remaining overrides forward lifecycle events to the analytics helper.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.date.R;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.adapter.LiveRoomBanNumAdapter;
import com.calvevik.date.main.adapter.LiveRoomBanReasonAdapter;
import com.calvevik.date.main.bean.LiveRoomBanBean;
import com.calvevik.date.tools.ToastUtils;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Bottom sheet for banning the anchor of room roomId. It loads the ban reasons and ban types, then
 * submits the chosen pair. roomId is kept in the arguments, so a dialog the framework re-creates
 * after the activity is re-created still has it, and is sent as "rid" in both requests.
 */
public class LiveRoomBanNewDialogFragment extends DialogFragment {
    /**
     * Read from the arguments in onCreate, which runs before onCreateView starts the first
     * request.
     */
    private int roomId;
    private View rootView;
    private Window window;
    private TextView preNumText;
    private RecyclerView reasonList;
    private RecyclerView numList;
    private Button confirmButton;
    private ImageView closeIcon;
    private LiveRoomBanReasonAdapter reasonAdapter;
    private LiveRoomBanNumAdapter numAdapter;
    /**
     * Holds the load and submit requests so that onDestroy can cancel whichever of them is still
     * pending.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * -1 means no reason has been chosen yet; the confirm handler tests for this value.
     */
    private int selectedReasonId = -1;
    /**
     * Stays null until a ban type is tapped; TextUtils.isEmpty treats both null and "" as no
     * choice.
     */
    private String selectedNumId;

    /**
     * Puts roomId into a Bundle rather than only a field, because the framework restores arguments
     * when it re-creates the fragment.
     */
    public LiveRoomBanNewDialogFragment(int roomId) {
        Bundle args = new Bundle();
        args.putInt("roomId", roomId);
        setArguments(args);
    }

    /**
     * A public no-argument constructor is what the fragment framework calls when it re-creates the
     * fragment; roomId then comes from the restored arguments.
     */
    public LiveRoomBanNewDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getArguments().getInt("roomId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, and
        // DialogFragment sets that content only after this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout size is not used; onStart sets the
        // window size instead.
        rootView = inflater.inflate(R.layout.dialog_live_room_ban_new, null);
        bindViews(rootView);
        // Must run before initListeners, because the listeners are attached to the adapters
        // created here.
        initLists();
        initListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied in onStart because the dialog window has been created by
        // then.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.picker_dialog_anim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The sheet is anchored to the bottom edge, spans the full screen width and has a fixed
        // height.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_330);
        window.setAttributes(layoutParams);
    }

    private void bindViews(View view) {
        preNumText = view.findViewById(R.id.tv_live_room_ban_pre_num);
        reasonList = view.findViewById(R.id.rv_live_room_ban_reason);
        numList = view.findViewById(R.id.rv_live_room_ban_num);
        confirmButton = view.findViewById(R.id.btn_live_room_ban_sure);
        closeIcon = view.findViewById(R.id.iv_live_room_ban_close);
    }

    private void initLists() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);
        reasonList.setLayoutManager(gridLayoutManager);
        reasonAdapter = new LiveRoomBanReasonAdapter(requireActivity());
        reasonList.setAdapter(reasonAdapter);

        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(requireActivity(), 2);
        numList.setLayoutManager(gridLayoutManager2);
        numAdapter = new LiveRoomBanNumAdapter(requireActivity());
        numList.setAdapter(numAdapter);
        // The request starts whenever the view is created, so a re-created view loads the data
        // again.
        loadBanInfo();
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                // A ban needs both a reason and a type; if either is missing the user gets a toast
                // and no request is sent.
                if (selectedReasonId == -1 || TextUtils.isEmpty(selectedNumId)) {
                    ToastUtils.show((Object) getText(R.string.pls_select_ban_reason_and_num).toString());
                } else {
                    submitBan();
                }
            }
        });
        closeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onClickEvent(View view) {
                dismiss();
            }
        });
        reasonAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                // Single selection: the loop flags only the tapped item and clears every other
                // one. For example, with reason ids [3, 7], tapping position 1 sets
                // selectedReasonId to 7 and unflags id 3.
                List<LiveRoomBanBean.BanReasonListBean> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (i == pos) {
                        data.get(i).setSelect(true);
                        selectedReasonId = data.get(i).getId();
                    } else {
                        data.get(i).setSelect(false);
                    }
                }
                // The whole grid is redrawn because the previously flagged item can be anywhere in
                // the list.
                reasonAdapter.notifyDataSetChanged();
            }
        });
        numAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int pos) {
                List<LiveRoomBanBean.ListBean> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (i == pos) {
                        data.get(i).setSelect(true);
                        // The type id is a string and is sent unchanged as the "type" parameter.
                        selectedNumId = data.get(i).getId();
                    } else {
                        data.get(i).setSelect(false);
                    }
                }
                numAdapter.notifyDataSetChanged();
            }
        });
    }


    private void submitBan() {
        // Supplies the loading dialog that the response callback shows while the request runs.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };
        // Sends the room, the reason id as br_id, the type id and the access token; errors go to
        // the base callback's handling.
        Disposable disposable =
                HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1DowncastPath)
                        .param("rid", roomId + "")
                        .param("br_id", selectedReasonId + "")
                        .param("type", selectedNumId)
                        .param("access_token", UserSession.getInstance().getAccessToken())
                        .requestResult(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                            @Override
                            public void onSuccess(CommonBean data) {
                                handleResult((CommonBean) data);
                            }

                            @Override
                            public void onError(ApiException e) {
                                super.onError(e);
                            }

                            public void handleResult(CommonBean data) {
                                // The sheet closes only on success, so after a failure both
                                // selections are still there for a retry.
                                LiveRoomBanNewDialogFragment.this.dismiss();
                            }
                        });
        disposables.add(disposable);
    }

    /**
     * 获取封禁原因与次数
     */
    private void loadBanInfo() {
        // Gives this request its own loading dialog, built the same way as the one used for
        // submitting.
        DialogProvider dialogProvider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(requireActivity());
            }
        };
        Disposable disposable =
                HttpClient.newRequest(ApiUrls.apiBaseUrl + ApiUrls.roomV1OutCountPath)
                        .param("rid", roomId + "")
                        .param("access_token", UserSession.getInstance().getAccessToken())
                        .requestResult(new ResponseCallback<LiveRoomBanBean>(dialogProvider, true, false) {
                            @Override
                            public void onSuccess(LiveRoomBanBean data) {
                                handleResult((LiveRoomBanBean) data);
                            }

                            @Override
                            public void onError(ApiException e) {
                                super.onError(e);
                            }

                            public void handleResult(LiveRoomBanBean data) {
                                // The label is the prefix string, then the ban count, then the
                                // suffix string.
                                String text = getText(R.string.this_anchor_has_ban).toString() + data.getOut_count() + getText(R.string.second).toString();
                                SpannableString spannableString = new SpannableString(text);
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.red_rose));
                                // Colours from index 8 up to the character before the last one.
                                // For example, a 12-character text gets indices 8 to 10 coloured,
                                // so which part turns red depends on the lengths of the two string
                                // resources.
                                spannableString.setSpan(foregroundColorSpan, 8, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                preNumText.setText(spannableString);
                                // A list is loaded into its adapter only when it has entries; an
                                // empty list leaves that grid as it was.
                                if (data.getBan_reason_list().size() > 0) {
                                    reasonAdapter.setNewInstance(data.getBan_reason_list());
                                }
                                if (data.getList().size() > 0) {
                                    numAdapter.setNewInstance(data.getList());
                                }
                            }
                        });
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels any pending request, so no callback touches the views after the
        // fragment is gone.
        disposables.dispose();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This hook and the overrides below do nothing except forward lifecycle and visibility
        // changes to the analytics helper.
        FragmentTrackHelper.trackOnHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
