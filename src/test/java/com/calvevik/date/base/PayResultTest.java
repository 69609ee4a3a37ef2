package com.calvevik.date.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.wxapi.WXPayEntryActivity;
import com.meldetro.thirdplatform.share.PayRecordManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 26's ending: a WeChat Pay result reaches the pay callback MainApplication installs. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(MsgEvent event) {
            types.add(event.getType());
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
        PayRecordManager.getInstance().saveOrder("order-1", "6", "p1", 1);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    private static void wechatPays(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's toasts carry a styled TextView (ToastUtils with PrimaryStyle). */
    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((android.widget.TextView) toast.getView()).getText().toString();
    }

    @Test
    public void aPaidOrderIsAnnouncedAndItsRecordCleared() {
        wechatPays(0);
        assertTrue(events.types.contains(23));
        assertEquals("支付成功", toastText());
        assertEquals("", PayRecordManager.getInstance().orderId);
    }

    @Test
    public void aCancelledPaymentIsQuietButAFailedOneIsShown() {
        wechatPays(-2);
        assertNull(toastText());
        assertTrue(events.types.isEmpty());

        PayRecordManager.getInstance().saveOrder("order-2", "6", "p1", 1);
        wechatPays(-1);
        assertEquals("支付失败", toastText());
        assertEquals("", PayRecordManager.getInstance().orderId);
    }
}
