/*
 * Bottom sheet showing a paged, four-column grid of gifts fetched from the wish gift list
 * endpoint, reporting a tapped gift to an OnGiftSelectedListener. pageInfo tracks which page to
 * request: setupList creates it and loads the first page, and each load-more asks for the page it
 * now points to. A successful reply replaces the adapter data (first page) or appends to it, ends
 * or completes load-more depending on whether the page was full, then advances pageInfo. The back
 * button only dismisses; picking a gift leaves the sheet open.
 */
package com.calvevik.date.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calvevik.date.R;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.loading.DialogProvider;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.adapter.WishGiftAdapter;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.view.CustomLoadMoreView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public class WishGiftDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private PageInfo pageInfo;
    private WishGiftAdapter adapter;
    /**
     * May stay null; a tap is then ignored.
     */
    private WishGiftDialog.OnGiftSelectedListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only affects the dialog if called before it is created, which is why it happens
        // in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomPopupDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.dialog_wish_gift, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow();
    }

    private void configureWindow() {
        // Both may be null, for instance when the fragment is shown without a dialog, so sizing is
        // skipped then.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();

            // Full width with a fixed sw_dp_311 height, anchored to the bottom.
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
        setupItemClick();

        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void bindViews() {
        // findView reads rootView, so this only works after onCreateView has assigned it.
        recyclerView = findView(R.id.rv_wish_gift);
    }

    private void setupList() {
        // A new PageInfo for each view creation means a re-created view starts again from the
        // first page.
        pageInfo = new PageInfo();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new WishGiftAdapter(getContext());
        // The custom load-more footer is set before the adapter is attached to the list.
        adapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(adapter);

        setupLoadMore();

        // Loads the first page straight away; later pages come from setupLoadMore's listener.
        loadGifts(false);
    }

    private void setupItemClick() {
        findView(R.id.iv_wish_gift_dialog_back).setOnClickListener(this);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The cast relies on WishGiftAdapter's data holding GiftBean.ListBean items.
                GiftBean.ListBean gift = (GiftBean.ListBean) adapter.getData().get(position);

                if (listener != null) {
                    listener.onGiftSelected(gift);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_wish_gift_dialog_back) {
            dismiss();
        }

        // Tracking runs for every click, after any dismiss.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void setupLoadMore() {
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                WishGiftDialog.this.onRefreshRequested();
            }
        });
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        // Load-more does not fire while the first page is too short to fill the grid.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void onRefreshRequested() {
        loadGifts(false);
    }

    private void loadGifts(boolean showError) {
        // Each request builds its own LoadingDialog from getContext(), which is null once the
        // fragment is detached.
        DialogProvider provider = new DialogProvider() {
            @Override
            public Dialog getDialog() {
                return new LoadingDialog(WishGiftDialog.this.getContext());
            }
        };

        // The token is read from PreferenceStore on every request, so a refreshed token is picked
        // up.
        String token = PreferenceStore.getString2("access_token");
        LiveDataRequest request = HttpClient.get(ApiUrls.BASE_URL + ApiUrls.WISH_GIFT_LIST)
                .addParam("access_token", token)
                .addParam("page", pageInfo.page + "")
                .addParam("limit", pageInfo.pageSize + "");

        // Both callers pass false for showError, and the flag goes straight into ResponseCallback.
        request.requestResult(new ResponseCallback<GiftBean>(provider, showError, false) {
            @Override
            public void onSuccess(GiftBean giftBean) {
                handleGifts(giftBean);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);

                // pageInfo is advanced only on success, so after a failure the next load-more asks
                // for the same page again.
                adapter.getLoadMoreModule().loadMoreFail();
            }

            public void handleGifts(GiftBean gifts) {
                // An empty first page leaves the adapter's current data untouched instead of
                // clearing it.
                if (pageInfo.isFirstPage()) {
                    if (gifts.getList().size() > 0) {
                        adapter.setNewInstance(gifts.getList());
                    }
                } else {
                    adapter.addData(gifts.getList());
                }

                // A short page means there is nothing more to load. With a page size of 20, a
                // reply of 12 items ends load-more, while a full 20 marks it complete and waits
                // for the next scroll.
                if (gifts.getList().size() < pageInfo.pageSize) {
                    adapter.getLoadMoreModule().loadMoreEnd();
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }

                // Runs after every successful reply, including the last one, so the next request
                // (if any) targets the following page.
                pageInfo.nextPage();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(int viewId) {
        return rootView.findViewById(viewId);
    }

    public void setOnGiftSelectedListener(WishGiftDialog.OnGiftSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnGiftSelectedListener {
        void onGiftSelected(GiftBean.ListBean gift);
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
