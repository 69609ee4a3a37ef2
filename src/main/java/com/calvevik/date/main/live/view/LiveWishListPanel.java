/*
 * Shows a live room's wish list as a floating icon, a banner carousel and a gift dot found under
 * the given root view, and opens a wish list dialog or a settings dialog when these are tapped.
 * Data arrives through onWishListLoaded, which picks today's or yesterday's wishes by role, fills
 * the banner and pushes a copy into an open list dialog. The setters for type, anchor flag and
 * anchor id should run before a dialog opens, because both dialogs read those fields when they are
 * created. The adapter's item count doubles as the "has wishes" state: hideWishList empties it,
 * which sends showWishListEntry to the settings dialog.
 */
package com.calvevik.date.main.live.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.calvevik.base.click.AppUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.config.MobEventIds;
import com.calvevik.date.R;
import com.calvevik.date.dialog.AnchorWishListDialog;
import com.calvevik.date.dialog.WishListSettingDialog;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.main.bean.WishBean;
import com.calvevik.date.main.bean.WishListBean;
import com.calvevik.date.main.live.adapter.WishListBannerAdapter;
import com.calvevik.date.utils.AnalyticsUtils;
import com.calvevik.date.utils.KeyboardUtils2;
import com.calvevik.date.utils.ScreenUtils2;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

/**
 * 封装直播间心愿列表面板，管理以下内容：
 * 1. 悬浮心愿图标显示/隐藏
 * 2. 心愿横幅轮播
 * 3. 心愿列表对话框（主播端 & 观众端）
 * 4. 心愿设置对话框
 * 5. 过期检测与提示
 */
public class LiveWishListPanel implements WishListCallback {

    private Context context;
    private FragmentManager fragmentManager;
    private View rootView;

    // UI 控件
    private ImageView wishIcon;
    private FrameLayout bannerContainer;
    /**
     * May be null if the layout lacks it; bannerContainer and giftPointView are touched in
     * showBannerWishes and hideWishList only inside this same null check.
     */
    private Banner<WishBean, WishListBannerAdapter> wishBanner;
    private View giftPointView;

    // 状态
    private WishListBannerAdapter bannerAdapter;
    private int wishListType;
    private boolean isAnchor;
    private String anchorId;
    /**
     * True only while an anchor's empty today list has fallen back to yesterday's; reset on every
     * load and on hide, and turns the dialog role into 1.
     */
    private boolean usingYesterday;
    /**
     * Replaced on every open and not cleared on dismiss, so pushWishToAnchorDialog also checks
     * isDialogShowing before using it.
     */
    private AnchorWishListDialog anchorDialog;

    // 屏幕适配
    private boolean isTallScreen;

    public LiveWishListPanel(Context context, FragmentManager fragmentManager, View rootView) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.rootView = rootView;

        // Order matters: initBanner reads wishBanner set by bindViews, and initListeners calls
        // setOnBannerListener on the adapter made by initBanner.
        bindViews();
        initBanner();
        initListeners();
    }

    // ======================== 初始化 ========================

    private void bindViews() {
        wishIcon = findViewById(R.id.iv_date_live_wish_list);
        bannerContainer = findViewById(R.id.fl_personal_live_wish_list_banner_container);
        wishBanner = findViewById(R.id.banner_personal_live_wish_list);
        giftPointView = findViewById(R.id.view_one_wish_gift_point);
    }

    private void initBanner() {
        bannerAdapter = new WishListBannerAdapter(context);
        if (wishBanner != null) {
            wishBanner.setIndicator(new CircleIndicator(context));
            wishBanner.setAdapter(bannerAdapter);
            // 检测是否为长屏机型
            double screenWidth = ScreenUtils2.getScreenWidth(context);
            double displayWidth = ScreenUtils2.getDisplayWidth(context, true);
            // Example: if getDisplayWidth returns 2340 and getScreenWidth returns 1080, the ratio
            // is about 2.17, above 1.8, so the margin methods also move the banner's parent.
            isTallScreen = displayWidth / screenWidth > 1.8;
        }
    }

    private void initListeners() {
        // Banner taps are filtered by AppUtils.isFastDoubleClick in onBannerClick, while the icon
        // relies on its SafeClickListener subclass; both end in openWishList.
        bannerAdapter.setOnBannerListener(this::onBannerClick);
        if (wishIcon != null) {
            wishIcon.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onClickEvent(View view) {
                    openWishList();
                }
            });
        }
    }

    // ======================== 心愿点击 ========================

    private void onBannerClick(Object data, int position) {
        if (AppUtils.isFastDoubleClick()) {
            return;
        }
        openWishList();
    }

    private void openWishList() {
        // Tap entries are tracked under mobEvent93, while showWishListEntry uses mobEvent92, so
        // the two ways in stay apart in analytics.
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent93);
        showAnchorDialog();
    }

    /**
     * 展示心愿入口：优先展示心愿列表，没有则跳转设置
     */
    public void showWishListEntry() {
        AnalyticsUtils.trackEvent(MobEventIds.mobEvent92);
        // With no wishes shown (for example after hideWishList) the entry opens an empty settings
        // dialog in non-edit mode instead of the list.
        if (bannerAdapter.getRealCount() > 0) {
            showAnchorDialog();
        } else {
            showSettingDialog(null, false);
        }
    }

    // ======================== 对话框 ========================

    private void showAnchorDialog() {
        // Role mapping: anchor with today's list gives 0, anchor showing yesterday's gives 1, any
        // viewer gives 2.
        int role = isAnchor ? (usingYesterday ? 1 : 0) : 2;
        anchorDialog = AnchorWishListDialog.newInstance(role, wishListType, anchorId,
                bannerAdapter.getRealCount());
        // The dialog reports back here: edits open the settings dialog with isEdit false, a reset
        // opens it with isEdit true, finding yesterday's or no wishes shows a toast and hides the
        // panel, and a load refreshes the banner.
        anchorDialog.setWishListListener(new AnchorWishListDialog.WishListListener() {
            @Override
            public void onWishesModified(List<WishBean> wishes) {
                showSettingDialog(wishes, false);
            }

            @Override
            public void onWishesReset(List<WishBean> wishes) {
                showSettingDialog(wishes, true);
            }

            @Override
            public void onYesterdayWishesFound() {
                ToastUtils.show(context.getString(R.string.wish_list_is_invalid));
                hideWishList();
            }

            @Override
            public void onNoWishesFound() {
                ToastUtils.show(context.getString(R.string.anchor_clear_wish_list));
                hideWishList();
            }

            @Override
            public void onWishListLoaded(WishListBean wishListBean) {
                showBannerFromBean(wishListBean);
            }

            @Override
            public void onWishesFinished() {
                hideWishList();
            }
        });
        anchorDialog.show(fragmentManager, "AnchorWishListDialog");
    }

    private void dismissAnchorDialog() {
        if (anchorDialog != null) {
            anchorDialog.dismiss();
        }
    }

    private void showSettingDialog(List<WishBean> wishes, boolean isEdit) {
        WishListSettingDialog settingDialog = new WishListSettingDialog(wishListType, wishes, isEdit);
        settingDialog.setListener(new WishListSettingDialog.OnSettingSavedListener() {
            @Override
            public void onSaved() {
            }
        });
        settingDialog.show(fragmentManager, "WishListSettingDialog");
    }

    // ======================== 状态 ========================

    public void setWishListType(int wishListType) {
        this.wishListType = wishListType;
    }

    public void setAnchor(boolean anchor) {
        isAnchor = anchor;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    // ======================== WishListCallback 实现 ========================

    @Override
    public void onWishListLoaded(WishListBean wishListBean) {
        // Trace: a non-empty today list is shown as is. Today empty for a viewer: the panel hides,
        // the dialog closes and the method returns. Today empty for an anchor: yesterday's list is
        // used with usingYesterday set, and if that is empty too the panel hides.
        List<WishBean> wishList = wishListBean.getTodayWishList();
        usingYesterday = false;

        // Guard clause: handle empty or invalid today's wish list
        if (wishList == null || wishList.size() == 0) {
            wishList = wishListBean.getYesterdayWishList();

            // Non-anchor viewers can't use yesterday's wishes
            if (!isAnchor) {
                // A toast appears only if wishes were on screen before this load, so a viewer
                // whose room never had wishes gets none; yesterday's list being non-empty picks
                // the "invalid" message over the "cleared" one.
                if (bannerAdapter.getRealCount() > 0) {
                    if (wishList != null && wishList.size() > 0) {
                        ToastUtils.show(context.getString(R.string.wish_list_is_invalid));
                    } else {
                        ToastUtils.show(context.getString(R.string.anchor_clear_wish_list));
                    }
                }
                hideWishList();
                dismissAnchorDialog();
                return;
            }

            // Anchor uses yesterday's wishes
            usingYesterday = true;
        }

        // Guard clause: hide if everything is empty
        if (wishList == null || wishList.size() == 0) {
            hideWishList();
            return;
        }

        // The banner is filled before the push, and the push happens only while a list dialog is
        // open.
        showBannerWishes(wishList);
        pushWishToAnchorDialog(wishListBean);
    }

    // ======================== 内部方法 ========================

    private void showBannerWishes(List<WishBean> wishes) {
        if (wishBanner != null) {
            bannerContainer.setVisibility(View.VISIBLE);
            wishBanner.setDatas(wishes);
            if (wishBanner.getRealCount() == 1) {
                // The gift dot shows only when the carousel holds exactly one wish; two or more
                // hide it.
                giftPointView.setVisibility(View.VISIBLE);
            } else {
                giftPointView.setVisibility(View.GONE);
            }
        }
        if (wishIcon != null) {
            wishIcon.setVisibility(View.VISIBLE);
            // The adapter's own data is set here, inside the icon check; its count is what
            // showWishListEntry and showAnchorDialog read.
            bannerAdapter.setDatas(wishes);
        }
    }

    private void hideWishList() {
        if (wishBanner != null) {
            // The carousel is stopped before its container is hidden so it no longer rotates off
            // screen.
            wishBanner.stop();
            bannerContainer.setVisibility(View.GONE);
        }
        if (wishIcon != null) {
            wishIcon.setVisibility(View.GONE);
        }
        // Emptying the adapter makes getRealCount 0, so the next showWishListEntry opens settings
        // and the next viewer load with an empty list skips the toast.
        bannerAdapter.setDatas(null);
        usingYesterday = false;
    }

    private void pushWishToAnchorDialog(WishListBean wishListBean) {
        if (anchorDialog == null || !anchorDialog.isDialogShowing()) {
            return;
        }
        // Pass the dialog a deep copy made through Gson
        Gson gson = new Gson();
        // Serialising and parsing back builds new objects for every field Gson maps, so whatever
        // the dialog does to its bean does not reach wishListBean or the banner's lists.
        String json = gson.toJson(wishListBean);
        WishListBean newWishList = gson.fromJson(json, WishListBean.class);
        anchorDialog.handleWishList(newWishList);
    }

    private void showBannerFromBean(WishListBean wishListBean) {
        // Unlike onWishListLoaded, this falls back to yesterday's list whatever the role is,
        // leaves usingYesterday alone and passes the result on even when it is empty.
        List<WishBean> wishes = wishListBean.getTodayWishList();
        if (wishes == null || wishes.size() == 0) {
            wishes = wishListBean.getYesterdayWishList();
        }
        showBannerWishes(wishes);
    }

    // ======================== 边距调整 ========================

    public void raiseBannerAboveBar() {
        // Inverse of resetBannerMargin: the container drops its sw_dp_10 bottom margin, and on
        // tall screens the parent, cast to ConstraintLayout, gains sw_dp_35 instead.
        if (bannerContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                    bannerContainer.getLayoutParams();
            params.bottomMargin = 0;
            bannerContainer.setLayoutParams(params);

            if (isTallScreen) {
                ConstraintLayout parent = (ConstraintLayout) bannerContainer.getParent();
                ConstraintLayout.LayoutParams parentParams = (ConstraintLayout.LayoutParams)
                        parent.getLayoutParams();
                parentParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_35);
                parent.setLayoutParams(parentParams);
            }
        }
    }

    public void resetBannerMargin() {
        if (bannerContainer != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                    bannerContainer.getLayoutParams();
            params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.sw_dp_10);
            bannerContainer.setLayoutParams(params);

            if (isTallScreen) {
                ConstraintLayout parent = (ConstraintLayout) bannerContainer.getParent();
                ConstraintLayout.LayoutParams parentParams = (ConstraintLayout.LayoutParams)
                        parent.getLayoutParams();
                parentParams.bottomMargin = 0;
                parent.setLayoutParams(parentParams);
            }
        }
    }

    public void animateWishIcon(boolean show, int duration) {
        // Fades only the icon; the banner container keeps its visibility.
        KeyboardUtils2.fadeView(show, duration, wishIcon, false);
    }

    // ======================== 轮播 ========================

    public void startBanner() {
        // These three check the Banner view's own visibility, not the container's that
        // showBannerWishes and hideWishList toggle.
        if (wishBanner != null && wishBanner.getVisibility() == View.VISIBLE) {
            wishBanner.start();
        }
    }

    public void pauseBanner() {
        if (wishBanner != null && wishBanner.getVisibility() == View.VISIBLE) {
            wishBanner.stop();
        }
    }

    public void destroyBanner() {
        if (wishBanner != null && wishBanner.getVisibility() == View.VISIBLE) {
            wishBanner.destroy();
        }
    }

    // ======================== 辅助 ========================

    private <T extends View> T findViewById(int id) {
        // The return type is inferred from the assigned field, so the bindViews calls need no
        // casts.
        return rootView.findViewById(id);
    }
}
