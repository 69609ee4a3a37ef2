/*
 * Declares the callbacks through which gift panel logic reports refresh, messages, loading, send
 * enabling, closing, selection and sent results.
 */
package com.calvevik.date.main.live.gift.callback;

import com.calvevik.date.gife.bean.SendGiftBean;

/**
 * 功能描述 礼物展示逻辑控制器回调
 */
public interface GiftViewCallback {
    void onRefresh();

    void onShowMessage(String actionText, int gotoRechargeCode);

    void onLoadingChanged(boolean isLoading);

    void onSendEnabledChanged(boolean state);

    void onGiftPanelClosed();

    void onGiftSelected(int position);

    void onGiftSent(SendGiftBean resData);
}
