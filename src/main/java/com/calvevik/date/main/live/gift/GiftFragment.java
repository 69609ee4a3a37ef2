/*
 * Shows one page of a gift grid in a live room and keeps its selection in step with an
 * activity-scoped GiftViewModel that all gift pages share. A category id of -1 selects the
 * backpack endpoint, including its decrement-on-send handling; any other id loads that category of
 * room gifts. initData builds the grid and adapter, and the first page is then requested either by
 * onFirstLoad or by the backpack subclass. toggleLifecycleObservers fetches pages of up to 100
 * entries, may insert a red-packet entry at the top, and restores the shared selection. Item
 * clicks and view-model observers move the selection between the adapter and the view model.
 */
package com.calvevik.date.main.live.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvevik.base.click.AppUtils;
import com.calvevik.common.log.Logger;
import com.calvevik.common.rx.ResponseTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.bean.PageInfo;
import com.calvevik.date.main.live.gift.adapter.GiftAdapter;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CustomLoadMoreView;
import com.calvevik.date.view.itemdecoration.GiftsBoxItemDecoration;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

public class GiftFragment extends BaseDataFragment {

    /**
     * The first flag is stored as wish_gift, the last as live_type, requestCode as the category id
     * and the parameter named cateId as the page position.
     */
    public static GiftFragment newInstance(boolean pagePos, int requestCode, int cateId, boolean hidden) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("wish_gift", pagePos);
        bundle.putBoolean("live_type", hidden);
        bundle.putInt("gifts_cate_id", requestCode);
        bundle.putInt("page_pos", cateId);
        GiftFragment fragment = new GiftFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isWishGift; // 是否为心愿礼物

    private boolean isLiveType;

    private int pagePos; // 页面位置

    /**
     * Bundle.getInt returns 0 for a missing key, so after parseArguments this keeps -1 only when
     * -1 was passed in explicitly.
     */
    private int cateId = -1; // 礼物分类 id

    private GiftViewModel viewModel;
    private PageInfo pageInfo;
    private GiftAdapter giftAdapter;
    private RecyclerView giftRecycler;


    @Override
    protected void parseArguments(Bundle arguments) {
        super.parseArguments(arguments);
        isWishGift = arguments.getBoolean("wish_gift");
        isLiveType = arguments.getBoolean("live_type");
        cateId = arguments.getInt("gifts_cate_id");
        pagePos = arguments.getInt("page_pos");
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return inflateView(requireContext(), container, R.layout.fragment_gift_layout);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return true;
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasEmptyPage() {
        return true;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.layout_gifts_empty, container, false);
    }

    @Override
    protected void onEmptyViewReady() {
        ImageView emptyIcon = (ImageView) findView(R.id.empty_page_iv);
        TextView hintText = (TextView) findView(R.id.frag_consumer_records_hint_tv);
        hintText.setTextColor(requireContext().getResources().getColor(R.color.color_333333));
        hintText.setText(getString(R.string.gift_list_none));
        emptyIcon.setImageResource(R.drawable.icon_backpack_page_empty);
    }

    @Override
    protected boolean isLazyLoad() {
        return true;
    }

    @Override
    protected void onContentReady() {
        giftRecycler = (RecyclerView) findView(R.id.fragment_gift_rv);
    }

    @Override
    protected void initData() {
        // Scoped to the activity, so sibling gift pages share the selected gift, send count, coin
        // balance and selected tab index.
        viewModel = ViewModelProviders.of(requireActivity()).get(GiftViewModel.class);

        pageInfo = new PageInfo();
        // The page size doubles as the end-of-list test: a response with fewer entries than this
        // marks loading as finished.
        pageInfo.pageSize = 100;

        showLoading2();

        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        giftRecycler.addItemDecoration(new GiftsBoxItemDecoration(AppUtils.dpToPx(requireContext(), 5f)));
        giftRecycler.setLayoutManager(layoutManager);
        giftRecycler.setItemAnimator(null);

        giftAdapter = new GiftAdapter(requireContext(), giftRecycler);
        // The adapter observes this fragment's lifecycle and is removed again in onDestroyView.
        getLifecycle().addObserver(giftAdapter);
        giftAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 记录当前选中的项
                giftAdapter.setSelectedPosition(position);
                // 更新选中的礼物
                onGiftItemSelected(adapter, position);
            }
        });
        giftAdapter.getLoadMoreModule().setLoadMoreView(new CustomLoadMoreView());
        giftRecycler.setAdapter(giftAdapter);

        setupLoadMore();
    }

    @Override
    protected void onDataLoaded() {
        // When another page selects a different gift, this page clears its own highlight, so at
        // most one page shows a selected item.
        viewModel.getSelectedGift().observe(this, new Observer<GiftBean.ListBean>() {
            @Override
            public void onChanged(GiftBean.ListBean bean) {
                GiftBean.ListBean selectedGift = giftAdapter.getSelectedGift();
                if (bean != null && selectedGift != null) {
                    if (!bean.equals(selectedGift)) {
                        giftAdapter.setSelectedPosition(-1);
                    }
                }
            }
        });

        // Category -1 only: each send count lowers the selected gift's remaining quantity. Once
        // the quantity reaches 0, the selection is cleared and page one is fetched again.
        if (onDisconnected()) { // 背包
            viewModel.getSendCount().observe(this, new Observer<Integer>() {
                @Override
                public void onChanged(Integer sendCount) {
                    if (sendCount > 0 && giftAdapter != null) {
                        GiftBean.ListBean selectedGift = (GiftBean.ListBean) viewModel.getSelectedGift().getValue();
                        if (selectedGift != null) {
                            int remainNums = giftAdapter.consumeGiftNum(selectedGift, sendCount);
                            if (remainNums == 0) {
                                viewModel.setSelectedGift(null);
                                giftAdapter.setSelectedPosition(-1);
                                toggleLifecycleObservers(false);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Selects the item at position 0 and publishes it to the view model; an empty adapter is left
     * as it is.
     */
    void onConnected() {
        if (giftAdapter != null && !(giftAdapter.getData().size() <= 0)) {
            giftAdapter.setSelectedPosition(0);
            GiftBean.ListBean selectedGift = giftAdapter.getSelectedGift();
            if (selectedGift != null) viewModel.setSelectedGift(selectedGift);
        }

    }

    // 处理具体的Gift选择逻辑
    private void onGiftItemSelected(BaseQuickAdapter adapter, int position) {
        List<GiftBean.ListBean> beans = adapter.getData();
        // Positions outside the data are ignored; a red-packet item triggers a red-packet refresh
        // and leaves the view model's selected gift unchanged.
        if (beans.size() > 0 && position >= 0 && position < beans.size()) {
            GiftBean.ListBean listBean = beans.get(position);
            if (listBean.isRedPacketItem()) { // 红包item不作为选中礼物
                viewModel.refreshRedPacket();
                Logger.d("当前选中的是红包item=====>");
                return;
            }
            viewModel.setSelectedGift(listBean);
        }

    }

    private void setupLoadMore() {
        BaseLoadMoreModule loadMoreModule = giftAdapter.getLoadMoreModule();
        if (loadMoreModule != null) {
            loadMoreModule.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Passing true keeps the current page counter, so the next page is requested
                    // instead of page one.
                    toggleLifecycleObservers(true);
                }
            });
            loadMoreModule.setEnableLoadMore(true);
        }
    }

    @Override
    protected void onFirstLoad() {
        // Category pages request their first page here; category -1 waits for a send count or a
        // subclass to do it.
        if (!onDisconnected()) {
            toggleLifecycleObservers(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (giftAdapter != null) {
            getLifecycle().removeObserver(giftAdapter);
            giftAdapter.releaseAnimator();
        }
    }

    protected void toggleLifecycleObservers(boolean isLoadMore) {

        // Passing false resets paging to the first page, whose result replaces the list and
        // restores the selection; passing true appends the next page.
        if (!isLoadMore) {
            pageInfo.reset();
        }
        HttpParams param = new HttpParams();
        param.put("access_token", UserSession.getInstance().getAccessToken());
        param.put("page", pageInfo.page + "");
        param.put("limit", pageInfo.pageSize + "");
        String apiUrl;
        if (onDisconnected()) {//背包的路由
            apiUrl = ApiUrls.apiBaseUrl + ApiUrls.packIndexPath;
        } else { // 普通礼物列表
            apiUrl = ApiUrls.apiBaseUrl + ApiUrls.roomGiftListPath;
            if (cateId != -1) {
                param.put("cate_id", String.valueOf(cateId));
            }
        }
        getDisposables().add(Observable.wrap(((LiveDataRequest) HttpClient.newRequest(apiUrl).params(param)).requestClass(GiftBean.class)).compose(new ResponseTransformer<>()).subscribe((Consumer<GiftBean>) giftBean -> {
            // Only category pages publish their page choice and the user's coin balance; a missing
            // user object reports 0 coins.
            if (!onDisconnected()) {
                viewModel.setGiftItem(new GiftNumChoice(pagePos, false));
            }
            if (!onDisconnected()) {
                GiftBean.UserBean userBean = giftBean.getUser();
                if (userBean != null) {
                    viewModel.setGiftCount(userBean.getCoin());
                } else {
                    viewModel.setGiftCount(0);
                }
            }
            List<GiftBean.ListBean> giftBeans = giftBean.getList();
            if (giftBeans != null) {
                // The count is taken before any red-packet item is inserted, so that extra entry
                // never affects the end-of-list check.
                int receivedCount = giftBeans.size();
                bindCategoryId(giftBeans, giftBean);
                if (pageInfo.isFirstPage()) {
                    if (giftBeans.size() > 0) {
                        showContent();
                        Logger.d("update ===>" + giftBeans);
                        addRedPacketItem(giftBeans);
                        giftAdapter.setNewInstance(giftBeans);
                        restoreSelection(giftBeans);
                    } else {
                        // An empty first page still shows content when this page is the selected
                        // one in a live room, because the red-packet entry alone fills it.
                        if (shouldShowRedPacket()) {
                            Logger.d("update 当前礼物界面没有数据 添加红包item===>" + giftBeans);
                            showContent();
                            addRedPacketItem(giftBeans);
                            giftAdapter.setNewInstance(giftBeans);
                        } else {
                            showEmpty2();
                        }

                    }
                } else {
                    giftAdapter.addData((Collection) giftBeans);
                }
                // For example, 100 entries mark the load as complete and allow another load, while
                // 37 entries end paging.
                if (receivedCount < pageInfo.pageSize) {
                    BaseLoadMoreModule loadMoreModule = giftAdapter.getLoadMoreModule();
                    if (loadMoreModule != null)
                        loadMoreModule.loadMoreEnd();
                } else {
                    BaseLoadMoreModule loadMoreModule = giftAdapter.getLoadMoreModule();
                    if (loadMoreModule != null)
                        loadMoreModule.loadMoreComplete();
                }
            } else {
                if (isLoadMore) {
                    BaseLoadMoreModule loadMoreModule = giftAdapter.getLoadMoreModule();
                    if (loadMoreModule != null)
                        loadMoreModule.loadMoreEnd();
                } else {
                    showEmpty2();
                }
            }
            // The page counter advances after every successful response, including an empty one; a
            // failed request leaves it unchanged, so a retry asks for the same page.
            pageInfo.nextPage();
        }, throwable -> {
            if (isLoadMore) {
                BaseLoadMoreModule loadMoreModule = giftAdapter.getLoadMoreModule();
                if (loadMoreModule != null)
                    loadMoreModule.loadMoreFail();
            } else if (!contentVisible) {
                // A failed first load swaps the spinner for the empty page; a failed reload keeps
                // the list already shown.
                showEmpty2();
            }
            // A server error message is shown when one is present; otherwise a generic
            // request-failure message is shown.
            if (throwable instanceof ApiException) {
                if (!TextUtils.isEmpty(((ApiException) throwable).getMessage())) {
                    ToastUtils.show(((ApiException) throwable).getMessage());
                    return;
                }
            }
            ToastUtils.show(getString(R.string.request_fail));
        }));
    }

    // 添加红包item作为礼物item列表的第一项（仅在需要时添加，故方法内部进行判断）
    private void addRedPacketItem(List<GiftBean.ListBean> giftBeans) {
        // The entry is placed at index 0 with type 88 and this page's category id, and is marked
        // as a red packet so selection code can skip it.
        if (!shouldShowRedPacket()) {
            return;
        }
        GiftBean.ListBean redPacketItem = new GiftBean.ListBean();
        redPacketItem.setName(getString(R.string.send_red_packet));
        redPacketItem.subTitle = getString(R.string.acc_activity);
        redPacketItem.categoryId = cateId;
        redPacketItem.type = 88;
        redPacketItem.mLocIcon = R.drawable.icon_gift_box_red_packet;
        redPacketItem.mIsRedPacket = true;
        giftBeans.add(0, redPacketItem);
    }

    private boolean shouldShowRedPacket() {
        // True only for the page whose position equals the view model's selected index, and only
        // when the live_type argument was set.
        return pagePos == viewModel.getSelectedIndex() && isLiveType;
    }

    protected boolean onDisconnected() {
        return cateId == -1;
    }


    // 为列表各项填入当前分类 id
    private void bindCategoryId(List<GiftBean.ListBean> giftBeans, GiftBean giftBean) {
        // The new-gift flag applies only for category -1 and comes from the response's newAdd
        // field being 1.
        boolean isNewGift = onDisconnected() && giftBean.newAdd == 1;
        Logger.d("initCategoryId isNewGift===>" + isNewGift);
        boolean isBackPack = onDisconnected();
        for (GiftBean.ListBean bean : giftBeans) {
            bean.categoryId = cateId;
        }
        // For category -1 the page choice is published along with the new-gift flag, except when
        // that flag is set while the fragment is resumed.
        if (isBackPack) {
            if (isNewGift && isResumed()) {
                return;
            }
            viewModel.setGiftItem(new GiftNumChoice(pagePos, isNewGift));
        }
    }

    private void restoreSelection(List<GiftBean.ListBean> listBeans) {
        // Wish-gift pages never restore or set a selection.
        if (!isWishGift) {
            GiftBean.ListBean selectedGift = (GiftBean.ListBean) viewModel.getSelectedGift().getValue();
            // With no prior selection, the first entry that is not a red packet is chosen; for
            // example, from a list of a red packet, A and B, A at index 1 is selected.
            if (selectedGift == null) { // 刚进页面 选中第一个非红包项
                for (int i = 0, size = listBeans.size(); i < size; i++) {
                    GiftBean.ListBean bean = listBeans.get(i);
                    if (bean.isRedPacketItem()) {
                        continue;
                    }
                    viewModel.setSelectedGift(bean);
                    giftAdapter.setSelectedPosition(i);
                    break;
                }
            } else if (selectedGift.categoryId == cateId) {
                boolean exists = false;
                for (int i = 0, size = listBeans.size(); i < size; i++) {
                    GiftBean.ListBean bean = listBeans.get(i);
                    if (selectedGift.equals(bean)) {
                        copyGiftFields(selectedGift, bean);
                        exists = true;
                        giftAdapter.setSelectedPosition(i);
                        giftRecycler.scrollToPosition(i);
                        break;
                    }
                }
                if (!exists) {
                    Logger.d("setResetSelectedGiftData===>");
                    viewModel.setComboShown(true);
                }
            }
        }
    }

    // 将列表项的部分字段拷贝到已选中的礼物
    private void copyGiftFields(GiftBean.ListBean checkedGift, GiftBean.ListBean fromBean) {
        // Updates the object the view model already holds in place, so observers keep the same
        // instance but see the values from the fresh response.
        checkedGift.is_db_click = fromBean.is_db_click;
        checkedGift.user_level = fromBean.user_level;
        checkedGift.noble_id = fromBean.noble_id;
        checkedGift.auth_type = fromBean.auth_type;
        checkedGift.is_broadcast = fromBean.is_broadcast;
        checkedGift.is_avg_view = fromBean.is_avg_view;
        checkedGift.use_number = fromBean.use_number;
        checkedGift.days = fromBean.days;
        checkedGift.type = fromBean.type;
        checkedGift.out_id = fromBean.out_id;
        checkedGift.newGift = fromBean.newGift;
        checkedGift.activity_url = fromBean.activity_url;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }
}
