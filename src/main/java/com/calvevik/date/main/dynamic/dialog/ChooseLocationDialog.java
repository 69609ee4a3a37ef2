/*
 * Shows a bottom-sheet list of places near the user and a keyword search over places, and reports
 * the tapped address and coordinates to an OnLocationChosenListener before closing. Callers set
 * the optional title, close and hint texts and the listener, then call showWithLocation, which
 * stores the location or flags its absence. Once the view exists, the views are bound, the adapter
 * and LocationSearchPresenter are created, and either a location refresh or a nearby POI query
 * starts. The presenter answers through the LocationSearchView callbacks, which fill the adapter
 * and, on the first answer only, swap the loading spinner for the empty view when needed. Search
 * mode saves the nearby list, queries as the user types or presses search, and puts the saved list
 * back when cancelled.
 */
package com.calvevik.date.main.dynamic.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.calvevik.base.click.AppUtils;
import com.calvevik.date.R;
import com.calvevik.date.main.dynamic.adapter.LocationInfoAdapter;
import com.calvevik.date.main.dynamic.presenter.LocationSearchPresenter;
import com.calvevik.date.main.dynamic.presenter.LocationSearchView;
import com.calvevik.date.tools.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class ChooseLocationDialog extends BottomSheetDialogFragment implements View.OnClickListener, LocationSearchView {

    private TextView closeView;
    private TextView cancelSearchView;

    private EditText searchEditText;
    private RelativeLayout clearTextLayout;
    private View searchClickView;

    private ProgressBar loadingProgress;
    private View emptyView;
    private RecyclerView locationRecyclerView;
    private TextView hintView;

    private LocationInfoAdapter locationAdapter;
    private LocationSearchPresenter locationPresenter;

    private OnLocationChosenListener listener;

    /**
     * Page index passed unchanged to every searchPoi call; it starts at 0 and no method in this
     * class changes it.
     */
    private int pageIndex = 0;
    /**
     * True until the first presenter answer of any kind; the first showLocationMessage,
     * showPoiResults or showPoiError hides the spinner and clears it, so later answers only toggle
     * the empty view.
     */
    private boolean firstLoad = true;

    /**
     * These optional texts are read once in bindViews, so they must be set before the dialog is
     * shown; a null or empty value keeps the layout's own text.
     */
    private String hintText;
    private String closeLabel;
    private String titleText;

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setCloseLabel(String closeLabel) {
        this.closeLabel = closeLabel;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public static ChooseLocationDialog newInstance() {
        return new ChooseLocationDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.ChooseLocationDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose_location, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: bindViews sets rootView and the view fields that setupAdapter and
        // bindListeners then use.
        bindViews(view);
        setupAdapter();
        bindListeners();
    }

    /**
     * 绑定界面
     */
    private void bindViews(View view) {
        // findView reads rootView, so it has to be set before any lookup below.
        rootView = view;

        TextView titleView = findView(R.id.tv_title);
        closeView = findView(R.id.tv_close);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(closeLabel)) {
            closeView.setText(closeLabel);
        }

        searchEditText = findView(R.id.et_search);

        if (!TextUtils.isEmpty(hintText)) {
            searchEditText.setHint(hintText);
        }

        searchClickView = findView(R.id.view_search_click);
        cancelSearchView = findView(R.id.tv_cancel_search);
        clearTextLayout = findView(R.id.rl_clear_text);

        locationRecyclerView = findView(R.id.rv_location);
        loadingProgress = findView(R.id.pb_loading);
        emptyView = findView(R.id.empty_view);
        hintView = findView(R.id.frag_consumer_records_hint_tv);

        // The clear button and the cancel-search label start hidden; the text watcher and
        // enterSearchMode show them later.
        clearTextLayout.setVisibility(View.GONE);
        cancelSearchView.setVisibility(View.GONE);

        LinearLayoutManager locationLayoutManager = new LinearLayoutManager(view.getContext());
        locationRecyclerView.setLayoutManager(locationLayoutManager);
    }

    /**
     * 初始化适配器
     */
    private void setupAdapter() {
        hintView.setText(getString(R.string.empty_location));

        locationAdapter = new LocationInfoAdapter(requireContext());
        locationRecyclerView.setAdapter(locationAdapter);

        /* presenter */
        locationPresenter = new LocationSearchPresenter(requireContext());
        locationPresenter.attachView(this);

        // noLocation is set by showWithLocation before show, so it is known here; without a
        // location the presenter fetches one and showLocation runs the nearby query, otherwise the
        // query starts at once with an empty keyword and 10 as its second argument.
        if (noLocation) {
            locationPresenter.refreshLocation();
        } else {
            locationPresenter.searchPoi("", 10, pageIndex, currentLocation);
        }
    }

    /**
     * 绑定监听
     */
    private void bindListeners() {
        /* view */
        closeView.setOnClickListener(this);

        /* edit text search */
        searchEditText.setOnEditorActionListener(editorActionListener);
        // Both the keyboard search action and plain typing start keyword queries; see the two
        // listeners further down.
        searchEditText.addTextChangedListener(textWatcher);

        searchClickView.setOnClickListener(this);
        cancelSearchView.setOnClickListener(this);
        clearTextLayout.setOnClickListener(this);

        /* adapter click */
        locationAdapter.setLocationListener(itemClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The sheet is adjusted in onStart because the dialog and its window exist by then.
        adjustBottomSheet();
    }

    /**
     * 调整弹窗
     */
    private void adjustBottomSheet() {
        Dialog dialog = getDialog();

        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> behavior = bottomDialog.getBehavior();

            // Peek height 0 together with skipCollapsed opens the sheet fully expanded and skips
            // the collapsed state on drag; sheetCallback dismisses if it still collapses.
            behavior.setPeekHeight(0);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
            behavior.addBottomSheetCallback(sheetCallback);
        }

        int width = AppUtils.getScreenWidth(requireContext());
        // The sheet is 91% of the screen height, truncated to int: a 2000 px screen gives 1820 px;
        // the width is the full screen width.
        int height = (int) (0.91 * AppUtils.getScreenHeight(requireContext()));
        Window window = dialog == null ? null : dialog.getWindow();

        if (window != null) {
            window.setLayout(width, height);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setOnLocationChosenListener(OnLocationChosenListener listener) {
        this.listener = listener;
    }

    private boolean noLocation;
    private AMapLocation currentLocation;

    /**
     * A null location marks noLocation so setupAdapter asks for a fresh fix instead of querying
     * around it; noLocation is only ever set to true, never cleared.
     */
    public void showWithLocation(FragmentManager fragmentManager, AMapLocation location) {
        this.currentLocation = location;

        if (location == null) {
            noLocation = true;
        }

        show(fragmentManager, getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every click, handled or not, is then reported to the analytics
        // helper.
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.view_search_click:
                enterSearchMode();
                break;
            case R.id.tv_cancel_search:
                exitSearchMode();
                break;
            case R.id.rl_clear_text:
                clearSearchText();
                break;
            default:
                break;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 清空搜索文本
     */
    private void clearSearchText() {
        // Emptying the field also hides this clear button through the text watcher; the current
        // results go, but the saved snapshot is untouched.
        searchEditText.setText("");
        locationAdapter.clearItems();
    }

    /**
     * 是否搜索为空
     */
    private boolean isSearchEmpty() {
        // Whitespace-only input counts as empty.
        String text = searchEditText.getText().toString().trim();
        return TextUtils.isEmpty(text);
    }

    /**
     * 进入搜索模式
     */
    private void enterSearchMode() {
        // A hidden cancel label means search mode is being entered fresh, so the nearby list is
        // saved only then; a second call would otherwise save the already cleared list.
        if (cancelSearchView.getVisibility() == View.GONE) {
            locationAdapter.saveItemsSnapshot();
            locationAdapter.clearItems();
        }

        cancelSearchView.setVisibility(View.VISIBLE);
        searchClickView.setVisibility(View.GONE);

        searchEditText.requestFocus();
        AppUtils.showKeyboard(requireContext(), searchEditText);
    }

    /**
     * 退出搜索模式
     */
    private void exitSearchMode() {
        cancelSearchView.setVisibility(View.GONE);
        searchClickView.setVisibility(View.VISIBLE);

        // Clearing the text runs the watcher with empty input, which starts no query, before the
        // saved nearby list is put back.
        searchEditText.setText("");
        AppUtils.hideKeyboard(requireContext(), searchEditText);
        searchEditText.clearFocus();

        locationAdapter.restoreItemsSnapshot();
    }

    @Override
    public void showLocation(AMapLocation aMapLocation) {
        // The fresh location replaces the stored one, so later keyword searches and the city name
        // in showPoiResults use it.
        currentLocation = aMapLocation;
        locationPresenter.searchPoi("", 10, pageIndex, aMapLocation);
    }

    @Override
    public void showLocationMessage(String message) {
        if (firstLoad) {
            loadingProgress.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            firstLoad = false;
        }

        // Falls back to a generic failure string when the presenter gives no message.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast((Object) message);
        } else {
            ToastUtils.showToast((Object) getString(R.string.failure_location));
        }
    }

    @Override
    public void showPoiResults(List<PoiItem> poiItems) {
        // The city name is empty when no location is known.
        String cityName = currentLocation == null ? "" : currentLocation.getCity();

        locationAdapter.updateItems(poiItems, firstLoad, searchEditText.getText().toString().trim(), cityName);

        // On the first answer the spinner goes and the empty view appears only if the adapter
        // holds no items; on later answers the empty view is hidden even for an empty result.
        if (firstLoad) {
            loadingProgress.setVisibility(View.GONE);

            if (locationAdapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }

            firstLoad = false;
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPoiError() {
        // An error empties the list; the empty view is shown only if this is the first answer.
        locationAdapter.clearItems();

        if (firstLoad) {
            loadingProgress.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            firstLoad = false;
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches from the presenter before the view hierarchy is torn down.
        locationPresenter.detachView();
        super.onDestroyView();
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action with non-blank text runs a query; it hides the keyboard
            // first and passes 100 where the nearby query passes 10.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!isSearchEmpty()) {
                    AppUtils.hideKeyboard(requireContext(), searchEditText);
                    String text = searchEditText.getText().toString().trim();
                    locationPresenter.searchPoi(text, 100, pageIndex, currentLocation);
                }
            }

            // Returning true consumes every editor action, search or not, so the keyboard's
            // default handling never runs.
            return true;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button follows the raw text, so spaces alone show it, while the query
            // below needs non-blank trimmed text.
            if (!TextUtils.isEmpty(s)) {
                clearTextLayout.setVisibility(View.VISIBLE);
            } else {
                clearTextLayout.setVisibility(View.GONE);
            }

            String text = s.toString().trim();

            if (!TextUtils.isEmpty(text)) {
                // Each edit with non-blank text starts a new query: typing "park" one letter at a
                // time sends four.
                locationPresenter.searchPoi(text, 100, pageIndex, currentLocation);
            }
        }
    };

    private LocationInfoAdapter.OnLocationSelectedListener itemClickListener = new LocationInfoAdapter.OnLocationSelectedListener() {
        @Override
        public void onLocationSelected(String address, double latitude, double longitude) {
            // The choice is forwarded only when a listener is set; the dialog closes either way.
            if (listener != null) {
                listener.onLocationChosen(address, latitude, longitude);
            }
            dismiss();
        }
    };

    /* BottomSheetDialog 回调 */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // With peek height 0 a collapsed sheet shows nothing, so collapsing is treated as
            // closing.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Root of the inflated layout, set in bindViews; findView throws NullPointerException until it
     * is set.
     */
    protected View rootView;

    /**
     * The caller's expected type decides the unchecked cast, so a wrong id and type pair fails
     * with ClassCastException at the assignment.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * 使用此接口回调选中的位置
     */
    public interface OnLocationChosenListener {
        /**
         * 选中了位置
         *
         * @param address   地址名称
         * @param latitude  纬度
         * @param longitude 经度
         */
        void onLocationChosen(String address, double latitude, double longitude);
    }
}
