/*
 * Shows one noble rank page: a header with the rank's icon and name, a four-column grid of its
 * rights and a three-column grid of purchase prices. The parent creates it with nobleClass, which
 * drives the rights adapter, and nobleId, which picks the name and icons, and later pushes prices
 * in through bindData. Tapping a price opens a bottom recharge dialog; a bus event of type 23 then
 * closes it, refreshes the user and shows a success dialog. Each instance stays registered on the
 * default EventBus from initData until onDestroy.
 */
package com.calvevik.date.main.me.nobility;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.dialog.NobleRightIntroductionDialog;
import com.calvevik.date.dialog.NobilityRechargeDialog;
import com.calvevik.date.dialog.NobilitySuccessDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.main.bean.NobilityDataBean;
import com.calvevik.date.main.bean.NobilityPriceBean;
import com.calvevik.date.main.bean.NobleRightBean;
import com.calvevik.date.main.me.adapter.NobilityPricesAdapter;
import com.calvevik.date.main.me.adapter.NobleRightsAdapter;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.NobleIcons;
import com.meldetro.thirdplatform.api.ThirdPlatformCallback;
import com.meldetro.thirdplatform.manager.ThirdPlatformManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class NobleClassFragment extends BaseDataFragment {

    /**
     * nobleClass is handed to the rights adapter; nobleId is the 1-based rank used for the name,
     * the icons and the rights dialog.
     */
    private int nobleClass;
    private int nobleId;

    private ImageView icon;
    private TextView nameView;
    private TextView rightsView;
    private RecyclerView rightsRecycler;
    private RecyclerView pricesRecycler;
    private NobleRightsAdapter rightsAdapter;
    private NobilityPricesAdapter pricesAdapter;
    /**
     * Last recharge dialog opened on this page; onMsgEvent acts only while this dialog is showing.
     */
    private NobilityRechargeDialog priceDialog;
    /**
     * Starts empty so the price adapter has a list before bindData runs; bindData replaces this
     * list rather than filling it.
     */
    private List<NobilityPriceBean> priceList = new ArrayList<>();


    public static NobleClassFragment newInstance(int nobleClass, int nobleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_noble_class", nobleClass);
        bundle.putInt("key_noble_id", nobleId);
        NobleClassFragment fragment = new NobleClassFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_noble_class, container, false);
    }

    @Override
    protected View createLoadingView(ViewGroup container) {
        return LayoutInflater.from(requireActivity()).inflate(R.layout.loading_comm_layout, container, false);
    }

    @Override
    protected boolean hasTopBar() {
        return false;
    }

    @Override
    protected boolean hasLoadingPage() {
        return false;
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    /**
     * Defaults are 3 and 1 when a key is missing, the same pair the parent uses for its first
     * page.
     */
    @Override
    protected void parseArguments(Bundle bundle) {
        nobleClass = bundle.getInt("key_noble_class", 3);
        nobleId = bundle.getInt("key_noble_id", 1);
    }

    @Override
    protected void onContentReady() {
        icon = (ImageView) findView(R.id.iv_noble_class_icon);
        nameView = (TextView) findView(R.id.tv_noble_class_name);
        rightsView = (TextView) findView(R.id.tv_noble_class_rights);
        rightsRecycler = (RecyclerView) findView(R.id.rv_noble_class_rights);
        pricesRecycler = (RecyclerView) findView(R.id.rv_noble_class_prices);
    }

    /**
     * Registers for bus events first so a purchase result can reach this page; this must stay
     * paired with the unregister in onDestroy.
     */
    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // 权益列表初始化
        rightsAdapter = new NobleRightsAdapter(requireContext(), nobleClass, 0);
        rightsRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        rightsRecycler.setAdapter(rightsAdapter);
        // 价格列表初始化
        pricesAdapter = new NobilityPricesAdapter(requireContext());
        pricesAdapter.setPrices(priceList);
        pricesRecycler.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        pricesRecycler.setAdapter(pricesAdapter);

        showNobleHeader();
    }

    /**
     * Click listeners are attached here, after initData has created both adapters.
     */
    @Override
    protected void onDataLoaded() {
        rightsAdapter.setOnRightClickListener((bean, position) -> showRightIntroduction(bean));
        pricesAdapter.setOnItemClickListener((position) -> {
            onPriceItemClick(position);
        });
    }

    /**
     * Only the first three price positions send an analytics event, but every position still opens
     * the popup.
     */
    private void onPriceItemClick(int position) {
        if (position == 0) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent159);
        } else if (position == 1) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent160);
        }else if (position == 2) {
            AnalyticsUtils.trackEvent(MobEventIds.mobEvent161);
        }
        showPricePopup(position);
    }

    /**
     * Header text and icons depend only on nobleId, so they show before any network data arrives.
     */
    private void showNobleHeader() {
        String nobleName = NobleIcons.getNobleName(requireContext(), nobleId);
        icon.setImageResource(NobleIcons.getNobleBigIcon(nobleId));
        nameView.setText(nobleName);
        rightsView.setText(getString(R.string.noble_class_rights, nobleName));
    }

    /**
     * Called by the parent once the shared request returns. If this runs before initData has built
     * the adapter, initData shows the kept priceList.
     */
    public void bindData(NobilityDataBean data) {
        if (data == null) {
            return;
        }
        priceList = data.getPriceList();
        // 价格列表加载
        if (pricesAdapter != null) {
            pricesAdapter.setPrices(priceList);
        }
    }

    /**
     * The introduction dialog takes a 0-based rank, so nobleId 1 is passed as 0, together with the
     * tapped right's type.
     */
    private void showRightIntroduction(NobleRightBean bean) {
        NobleRightIntroductionDialog dialog = new NobleRightIntroductionDialog(nobleId - 1, bean.getRightType());
        dialog.show(getChildFragmentManager(), "NobleRightIntroductionDialog");
    }

    /**
     * Builds a new dialog on each tap from the current priceList and the tapped position. It is
     * shown full width at the bottom with its animation style and closes on a touch outside.
     */
    private void showPricePopup(int position) {
        priceDialog = new NobilityRechargeDialog(requireContext(), position, priceList);
        Window window = priceDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Pop_window_anim_style);
        priceDialog.setCanceledOnTouchOutside(true);
        priceDialog.show();
    }

    /**
     * Runs on the main thread. Every rank page registered on the bus receives the event, but only
     * the page whose recharge dialog is open acts on type 23: it refreshes the user, closes the
     * dialog and shows the success dialog for its own rank.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent.getType() == 23) {
            if (priceDialog != null && priceDialog.isShowing()) {
                UserSession.getInstance().refreshUser(false);
                priceDialog.dismiss();
                showSuccessDialog();
            }
        }
    }

    private void showSuccessDialog() {
        NobilitySuccessDialog nobilitySuccessDialog = new NobilitySuccessDialog(requireContext(), NobleIcons.getNobleName(requireContext(), nobleId), NobleIcons.getNobleBigIcon(nobleId));
        nobilitySuccessDialog.show();
    }

    /**
     * Unregisters from the bus so the destroyed fragment receives no more events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!FeatureFlags.isDebugMode) {
            ThirdPlatformManager.getInstance().registerCallback(new ThirdPlatformCallback() {
            });
        }
    }

}
