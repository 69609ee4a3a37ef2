/*
 * Checks the IM debug screen from the home tab through to its list. The test signs in via
 * HomeJobs, turns on logging and the app style setting, and adds HomeFragment to a bare activity.
 * It waits for the recommend list's title and taps it. From the recorded intent it builds
 * DebugIMMsgActivity, sends two IM messages through ImMessageManager, and reads the screen's list.
 * tearDown turns both settings off again, because they live in shared singletons and would
 * otherwise carry into later tests.
 */
package com.calvevik.date.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.business.ImMessageManager;
import com.calvevik.date.main.activity.DebugIMMsgActivity;
import com.calvevik.date.main.fragment.HomeFragment;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.AppSettings;
import com.calvevik.stubserver.StubServer;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** IM debug screen: a debug build opens it from the home list's title, and it lists IM traffic as it comes. */
@RunWith(RobolectricTestRunner.class)
public class DebugImScreenTest {

    private StubServer server;

    @After
    public void tearDown() {
        AppSettings.getInstance().setAppStyle(false);
        Logger.setEnabled(false);
        server.stop();
    }

    @Test
    public void theHomeTitleOfADebugBuildOpensTheScreenWhichListsANimMessage() {
        server = StubServer.start(0).pointApp();
        HomeJobs.signIn(server);
        // Both settings are on before HomeFragment is built, which is the state this test treats
        // as a debug build.
        Logger.setEnabled(true);
        AppSettings.getInstance().setAppStyle(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HomeFragment tab = HomeFragment.newInstance();
        // commitNow adds the fragment synchronously, so its child fragment manager can be queried
        // right away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The recommend list is added as a child later, so its lookup by tag is polled.
        HomeJobs.await(() -> tab.getChildFragmentManager().findFragmentByTag("HomeRecommendListFragment") != null);
        Fragment list = tab.getChildFragmentManager().findFragmentByTag("HomeRecommendListFragment");
        // The list's page shows once it has loaded.
        View title = list.requireView().findViewById(R.id.home_recommend_title_tv);
        // The title is tapped only once it is shown, that is, once the list page has loaded.
        HomeJobs.await(title::isShown);
        MessageJobs.tap(title);

        // Robolectric records the started intent instead of launching it. The test checks that the
        // intent targets DebugIMMsgActivity and then builds the screen from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugIMMsgActivity.class.getName(), started.getComponent().getClassName());
        DebugIMMsgActivity screen = Robolectric.buildActivity(DebugIMMsgActivity.class, started).setup().get();
        // The messages are sent after the screen exists, so the test covers traffic arriving while
        // it is open.
        ImMessageManager.getInstance().sendImMessage("nim msg={\"id\":405}", false);
        ImMessageManager.getInstance().sendImMessage("nim msg={\"id\":406}", false);
        RecyclerView lines = screen.findViewById(R.id.im_test_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) lines.getAdapter();
        // More than one entry means both messages have arrived.
        HomeJobs.await(() -> adapter.getData().size() > 1);
        // The newest line comes first.
        assertTrue(MessageJobs.read((TextView) MessageJobs.row(lines, 0)).endsWith("接收: nim msg={\"id\":406}"));
        assertTrue(MessageJobs.read((TextView) MessageJobs.row(lines, 1)).endsWith("接收: nim msg={\"id\":405}"));
    }
}
