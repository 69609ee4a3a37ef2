/*
 * Drives CommActivity's personal-label picker and certification page under Robolectric while the
 * app talks to a local StubServer. setUp starts the server and signs in a new member for each
 * test, and tearDown stops it, so every test begins with fresh server state. Tests call
 * MeJobs.waitFor on an adapter or on the server record before asserting, because the list data and
 * the saves come in after the taps return.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.PersonalLabelBean;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

/** Personal labels and the certification status page, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MeProfileJobsTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aChosenLabelIsSavedOnComplete() {
        CommActivity activity = MeJobs.openVia(CommActivity::startPersonalLabel);
        BaseQuickAdapter<?, ?> all = adapter(activity, R.id.recycle_all_label);
        // Tapping a row before all 10 labels are in the adapter could miss it, so the test waits
        // for the full list first.
        MeJobs.waitFor(() -> all.getData().size() == 10);

        // Row 2 is saved as tag 3, and in the next test row 0 carries id 1, so these label ids run
        // one above their row index.
        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.recycle_all_label), 2));
        MeJobs.tap(activity.findViewById(R.id.tv_personal_label_complete));

        // Waiting for a non-empty tag set keeps the exact comparison below from running before the
        // save reaches the server.
        MeJobs.waitFor(() -> !MeApi.state(server.state()).profile(me.id).tags.isEmpty());
        assertEquals(new LinkedHashSet<>(Arrays.asList(3)), MeApi.state(server.state()).profile(me.id).tags);
    }

    @Test
    public void onlyOneLabelCanBeChosen() {
        CommActivity activity = MeJobs.openVia(CommActivity::startPersonalLabel);
        BaseQuickAdapter<?, ?> all = adapter(activity, R.id.recycle_all_label);
        MeJobs.waitFor(() -> all.getData().size() == 10);

        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.recycle_all_label), 0));
        // The second tap is the one refused: the chosen list keeps only id 1, row 1 stays
        // unselected, and the toast states the limit.
        MeJobs.tap(MeJobs.row(activity.findViewById(R.id.recycle_all_label), 1));

        BaseQuickAdapter<?, ?> chosen = adapter(activity, R.id.rv_personal_label);
        assertEquals(1, chosen.getData().size());
        assertEquals(1, ((PersonalLabelBean) chosen.getData().get(0)).getId());
        assertFalse(((PersonalLabelBean) all.getData().get(1)).isSelected());
        assertEquals("最多选择1个标签", String.valueOf(ToastUtils.getLastText()));
    }

    @Test
    public void certificationInReviewShowsInAuditAndCannotBeRestarted() {
        MeApi.state(server.state()).profile(me.id).realAuth = 3;          // photo sent, in review
        // Signing in again after the server change means anything the app loads at sign-in already
        // carries status 3.
        MeJobs.signIn(server, me);
        CommActivity activity = MeJobs.openVia(CommActivity::startMyCertification);
        TextView status = activity.findViewById(R.id.tv_my_certification_real_certification_status);

        assertEquals(activity.getString(R.string.in_audit), MeJobs.read(status));
        // A disabled status view means a tap cannot start a new certification while one is in
        // review.
        assertFalse(status.isEnabled());
    }

    /**
     * Casts the list's adapter, so a list whose adapter is not a BaseQuickAdapter fails with a
     * ClassCastException.
     */
    private static BaseQuickAdapter<?, ?> adapter(CommActivity activity, int listId) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }
}
