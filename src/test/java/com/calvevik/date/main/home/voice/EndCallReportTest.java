/*
 * Drives the end-of-call page against a stub server and checks both what the server records and
 * where the app goes next. A signed-in user has a call with another member. CommActivity is opened
 * on page 28 with that call's id, and the test taps the report entry. It then picks a row in the
 * dialog's picker and confirms. The stub's report list and the next started page are then checked.
 * Each test gets its own server, started in setUp and stopped in tearDown.
 */
package com.calvevik.date.main.home.voice;

import static com.calvevik.date.main.home.HomeJobs.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.calvevik.date.R;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.main.me.CommActivity;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 13: after a call, the report entry lists the server's reasons; the picked one is reported against the other party. */
@RunWith(RobolectricTestRunner.class)
public class EndCallReportTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickingAReasonReportsTheOtherPartyOfTheCall() {
        StubState.User me = HomeJobs.signIn(server);
        StubState.User her = server.state().addMember("小雨", 2, 1997, "杭州");
        // The signed-in user is the first party and the new member the second, so a correct report
        // must name her.id, not me.id.
        StubState.Call call = server.state().createCall(me.id, her.id, 2, 1);
        // call_id is sent as the text of the call's cid; page_index 28 is the page expected to
        // lead on to 29 after reporting.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class)
                .putExtra("page_index", 28).putExtra("call_time", 65_000L).putExtra("call_id", String.valueOf(call.cid));
        CommActivity activity = Robolectric.buildActivity(CommActivity.class, intent).setup().get();
        // The report entry is not there straight after setup, so the test polls until the view
        // exists before tapping it.
        await(() -> activity.findViewById(R.id.ll_report) != null);
        HomeJobs.tap(activity, R.id.ll_report);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The test expects position 2 in the picker to be sent as reason 3, as asserted below.
        HomeJobs.pickerIn(picker.getWindow().getDecorView()).setSelectedPosition(2);
        HomeJobs.tap(picker.getWindow().getDecorView(), R.id.btn_confirm);

        // The await below polls this same list object, so it sees a report only if the stub
        // appends to this list rather than replacing it.
        List<MeApi.MeState.Report> reports = MeApi.state(server.state()).reports;
        await(() -> !reports.isEmpty());
        assertEquals(her.id, reports.get(0).to);
        assertEquals(3, reports.get(0).reason);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(29, shadowOf(activity).getNextStartedActivity().getIntExtra("page_index", -1));
    }
}
