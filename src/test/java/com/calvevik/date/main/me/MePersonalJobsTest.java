/*
 * Seeds the stub server and checks two Me pages. The first is another member's dynamics list,
 * which must show both seeded posts. The second is the hometown picker on the edit-profile page,
 * whose first column is set to position 1, confirmed and saved, after which the server profile's
 * hometown code is checked. setUp signs in one member and adds a second whose posts are listed,
 * and tearDown stops the server.
 */
package com.calvevik.date.main.me;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.base.BaseLazyFragment;
import com.calvevik.stubserver.DynamicApi;
import com.calvevik.stubserver.MeApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.jaaksi.pickerview.widget.PickerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A member's own dynamics list (page 1) and the hometown picker of edit profile (page 2), against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class MePersonalJobsTest {

    private StubServer server;
    private StubState.User me;
    private StubState.User other;

    @Before
    public void setUp() {
        server = MeJobs.startServer();
        me = MeJobs.signInNew(server, "阿杰", 1, 1990, "北京");
        other = server.state().addMember("小雨", 2, 1996, "上海");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void personalDynamicsListTheMembersPosts() {
        // Posts are put straight into the server's post map under their own ids.
        DynamicApi.Post post = new DynamicApi.Post();
        post.id = 1;
        post.userId = other.id;
        post.text = "周末爬山";
        post.ctime = server.state().now();
        DynamicApi.state(server.state()).posts.put(post.id, post);
        DynamicApi.Post older = new DynamicApi.Post();
        older.id = 2;
        older.userId = other.id;
        older.text = "看海";
        // The second post is dated 60,000 ms, one minute, before the first.
        older.ctime = server.state().now() - 60000;
        DynamicApi.state(server.state()).posts.put(older.id, older);
        CommActivity page = MeJobs.openVia(host -> CommActivity.startPersonalDynamics(host, false, other.id, other.nickname));
        RecyclerView list = page.findViewById(R.id.frag_base_list_dynamic_publish_rv);
        // The wait needs both an adapter and at least two items, and the next line then requires
        // exactly two.
        MeJobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // Both rows are requested without checking their contents.
        MeJobs.row(list, 0);
        MeJobs.row(list, 1);
    }

    @Test
    public void aHometownPickedIsSavedWithTheProfile() {
        CommActivity activity = MeJobs.openVia(CommActivity::startBasicInfo);
        MeJobs.tap(activity.findViewById(R.id.fragment_basic_info_hometown));
        MeJobs.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<PickerView<?>> columns = new ArrayList<>();
        // Collects every PickerView under the dialog's decor view in depth-first order, so index 0
        // is the first column found.
        collect(picker.getWindow().getDecorView(), columns);
        columns.get(0).setSelectedPosition(1);                 // 上海 (上海市)
        MeJobs.tap(picker.findViewById(R.id.btn_confirm));
        // Saving goes through the page's top bar right text.
        MeJobs.tap(((BaseLazyFragment) MeJobs.page(activity)).getTopBarRightText());
        MeApi.MeState.Profile mine = MeApi.state(server.state()).profile(me.id);
        // The wait treats a non-empty hometown as saved, which requires the hometown to start
        // non-null.
        MeJobs.waitFor(() -> !mine.hometown.isEmpty());

        assertEquals("310100", mine.hometown);
    }

    /**
     * Adds the view itself if it is a PickerView, then recurses into each child.
     */
    private static void collect(View view, List<PickerView<?>> out) {
        if (view instanceof PickerView) {
            out.add((PickerView<?>) view);
        }
        // The instanceof check in the loop condition makes the loop run zero times for a view that
        // is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
