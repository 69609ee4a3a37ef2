/*
 * Bottom sheet for editing a room's wish list: each row is a gift with a target count, new gifts
 * come from a GiftDialogFragment picker, and the Set button sends the whole list to the server.
 * The constructor copies the starting wishes into the wishes field and hands them to the adapter.
 * From then on, adapter.getWishes() is what the duplicate check, the target checks and
 * serialization read. Picked gifts arrive through the activity-scoped GiftViewModel's selected
 * gift rather than a callback. The Set button's enabled state is recomputed at setup and after
 * each add, edit or emptying.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.WishBean;
import com.calvevik.date.main.live.adapter.WishListSettingAdapter;
import com.calvevik.date.main.live.gift.dialog.GiftDialogFragment;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.tools.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class WishListSettingDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView setButton;
    /**
     * The picker currently open, or null; it is dismissed and cleared once an accepted gift is
     * added.
     */
    private GiftDialogFragment giftDialog;

    private int roomId;
    /**
     * The starting list, used by updateSetButton to tell an edit of an existing list from building
     * a new one.
     */
    private List<WishBean> wishes = new ArrayList<>();
    /**
     * When true, submitWishList skips the check that targets are not below counts already
     * received.
     */
    private boolean skipCheck;
    private WishListSettingAdapter adapter;
    private WishListSettingDialog.OnSettingSavedListener listener;
    private GiftViewModel viewModel;

    public WishListSettingDialog(int roomId, List<WishBean> wishes, boolean skipCheck) {
        this.roomId = roomId;
        this.skipCheck = skipCheck;

        if (wishes != null) {
            // Copies the element references into this dialog's own list, so later changes to the
            // caller's list do not alter it; a null list leaves it empty.
            this.wishes.addAll(wishes);
        }
    }

    public WishListSettingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created with its activity has lost the starting list, which cannot be kept
        // in the arguments, so it closes instead of showing an empty list.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomPopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_wish_list_setting, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow();
    }

    private void configureWindow() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = getResources().getDimensionPixelSize(R.dimen.sw_dp_311);
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews();
        setupList();
        setupListeners();

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void bindViews() {
        recyclerView = findView(R.id.rv_wish_list_setting);
        setButton = findView(R.id.tv_set_wish_list);
    }

    private void setupList() {
        // Activity scope returns the same instance to every fragment of this activity that asks
        // for it, which is how picked gifts reach this sheet.
        viewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);

        adapter = new WishListSettingAdapter(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        adapter.setWishes(wishes);

        // Sets the button for the starting list before any edit.
        updateSetButton();
    }

    private void setupListeners() {
        findView(R.id.rl_wish_list_setting_introduction).setOnClickListener(this);
        setButton.setOnClickListener(this);
        adapter.setListener(new WishListSettingAdapter.Listener() {
            @Override
            public void onAddWish() {
                showGiftPicker();
            }

            @Override
            public void onWishesEmpty() {
                // Hides the keyboard the removed rows may have left open, then rechecks the
                // button.
                AppUtils.hideKeyboard(requireContext(), recyclerView);

                updateSetButton();
            }

            @Override
            public void onWishEdited() {
                updateSetButton();
            }
        });

        // Observing with this fragment as owner delivers changes only while it is started and
        // drops the observer when it is destroyed.
        viewModel.getSelectedGift().observe(this, new Observer<GiftBean.ListBean>() {
            @Override
            public void onChanged(GiftBean.ListBean gift) {
                onGiftPicked(gift);
            }

            public void onGiftPicked(GiftBean.ListBean gift) {
                if (gift != null) {
                    // A duplicate shows a toast and leaves the picker open so another gift can be
                    // chosen.
                    if (containsGift(gift)) {
                        ToastUtils.show(getString(R.string.this_gift_has_been_added));
                        return;
                    }
                    if (giftDialog != null) {
                        giftDialog.dismiss();
                        giftDialog = null;
                    }
                    addWish(gift);
                }
            }
        });
    }

    private void showGiftPicker() {
        // The picker goes on the child fragment manager, tying it to this sheet's lifecycle.
        giftDialog = GiftDialogFragment.newInstance(null, null, true);
        giftDialog.show(getChildFragmentManager(), "GiftDialogFragment");
    }

    private boolean containsGift(GiftBean.ListBean gift) {
        for (WishBean wish : adapter.getWishes()) {
            // Wishes are matched by gift id, so the same gift can appear only once.
            if (wish.getGiftBean().getId() == gift.getId()) {
                return true;
            }
        }

        return false;
    }

    private void addWish(GiftBean.ListBean gift) {
        // A new wish carries only the gift id and bean. Its target count is blank, so
        // hasIncompleteTarget reports true and the button stays off until a target is entered.
        WishBean wish = new WishBean();
        wish.setGiftId(gift.getId());
        wish.setGiftBean(gift);
        adapter.addWish(wish);

        updateSetButton();
    }

    private void updateSetButton() {
        // With a non-empty starting list, the button is on when every row has a target or all rows
        // were removed, so clearing a list can be saved. With an empty starting list, it is on
        // only when rows exist and all have targets. For example, starting with 2 wishes and
        // deleting both enables it, while starting empty with no rows disables it.
        if (wishes.size() != 0) {
            if (adapter.getWishes().size() == 0 || !hasIncompleteTarget()) {
                setButton.setEnabled(true);
            } else {
                setButton.setEnabled(false);
            }
        } else {
            if (hasIncompleteTarget()) {
                setButton.setEnabled(false);
            } else {
                setButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wish_list_setting_introduction:
                showIntroduction();
                break;
            case R.id.tv_set_wish_list:
                submitWishList();
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showIntroduction() {
        new WishListIntroductionDialog(requireContext()).show();
    }

    private void submitWishList() {
        // A failed check has already shown its toast, so nothing is sent.
        if (!validateTargetCounts()) {
            return;
        }

        // Only fields marked with @Expose are serialized into the list parameter.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String list = gson.toJson(adapter.getWishes());

        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(WishListSettingDialog.this.requireContext());
            }
        };

        String token = PreferenceStore.getString2("access_token");
        // The room id and the JSON list go as request parameters together with the token.
        LiveDataRequest request = HttpClient.get(ApiUrls.BASE_URL + ApiUrls.SET_WISH_LIST)
                .addParam("access_token", token)
                .addParam("rid", roomId + "")
                .addParam("list", list);

        request.requestResult(new ResponseCallback<CommonBean>(provider, true, false) {
            @Override
            public void onSuccess(CommonBean commonBean) {
                handleResult(commonBean);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
            }

            public void handleResult(CommonBean result) {
                // On success the sheet closes first, then the listener is told. On error,
                // reporting is left to ResponseCallback, which was built with showError true, and
                // the sheet stays open. A sheet already taken down (e.g. by a rotation while the
                // request was pending) has no fragment manager to dismiss through and does nothing.
                if (!isAdded()) {
                    return;
                }
                WishListSettingDialog.this.dismiss();

                if (listener != null) {
                    listener.onSaved();
                }
            }
        });
    }

    /**
     * An empty list counts as incomplete, which updateSetButton relies on to disable saving a new
     * empty list.
     */
    private boolean hasIncompleteTarget() {
        List<WishBean> wishes = adapter.getWishes();
        if (wishes.size() == 0) {
            return true;
        }

        for (WishBean wish : wishes) {
            // A null or empty target count marks the row incomplete.
            if (TextUtils.isEmpty(wish.getGiftTargetCount())) {
                return true;
            }
        }
        return false;
    }

    private boolean validateTargetCounts() {
        if (skipCheck) {
            return true;
        }

        // a target may not be lower than the count already received
        for (WishBean wish : adapter.getWishes()) {
            // Rows with no received count, such as newly added gifts, have nothing to compare
            // against and are skipped.
            String giftCurrentCount = wish.getGiftCurrentCount();
            if (TextUtils.isEmpty(giftCurrentCount)) {
                continue;
            }

            // For example, current "5" and target "3" shows a toast naming the gift and 5 and
            // stops the save, while a target of "5" or more passes.
            int current = Integer.parseInt(giftCurrentCount);
            int target = Integer.parseInt(wish.getGiftTargetCount());
            if (target < current) {
                String giftName = wish.getGiftBean().getName();
                ToastUtils.show(getString(R.string.gift_can_not_less_than, current, giftName));
                return false;
            }
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Only called after a successful save, once the sheet has been dismissed.
     */
    public void setListener(WishListSettingDialog.OnSettingSavedListener listener) {
        this.listener = listener;
    }

    public interface OnSettingSavedListener {
        void onSaved();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
