/*
 * Starts a stub server and signs a member in through stored preferences. It then makes the Play
 * Store package appear installed and opens the home activity. The test expects the purchase check
 * to connect to billing. It also expects the server to record no verified order, no coin change
 * and no VIP status for that member.
 */
package com.calvevik.date.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calvevik.common.config.FeatureFlags;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.meldetro.thirdplatform.googlepay.billing.GooglePayHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 12: the oversea build's home screen checks Google Play for owned purchases; none is granted. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseCheckTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        // The state's lock is held so that adding the member, creating its login token and storing
        // it happen as one step against the shared server state.
        synchronized (s) {
            me = s.addMember("阿杰", 1, 1994, "上海");
            PreferenceStore.setString("access_token", s.login(me));
            PreferenceStore.setString("account", me.id);
        }
        // A static flag, set before the activity is built and cleared in tearDown so later tests
        // in the same JVM do not inherit it.
        FeatureFlags.isDebugMode = true;
    }

    @After
    public void tearDown() {
        FeatureFlags.isDebugMode = false;
        server.stop();
    }

    @Test
    public void thePurchaseCheckOnOverseaStartLeavesTheUserUnpaid() {
        // Registering a package named com.android.vending makes package-manager queries see the
        // Play Store as installed.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // Coins are read before the home screen starts, so the later comparison shows whether any
        // purchase was credited.
        int coins = me.coin;

        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the queued main-thread work, including the billing check, before the assertions
        // read its result.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("the check reached Google Play", GooglePayHelper.getInstance(RuntimeEnvironment.getApplication()).isConnected());
        MeApi.MeState meState = MeApi.state(server.state());
        assertTrue("no order was verified", meState.orders.isEmpty());
        assertEquals(coins, me.coin);
        assertFalse(meState.isVip(me.id, server.state().now()));
    }
}
