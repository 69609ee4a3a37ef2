/*
 * Drives the user-search screen under Robolectric against a local StubServer seeded with three
 * members, two of whose nicknames contain the keyword the first test searches for. Each test types
 * a keyword and taps search through the search helper, then waits for the result to appear,
 * because the adapter is returned at the tap and filled later. The first test checks that both
 * matches are listed in order; the second checks that an unmatched keyword shows the empty-result
 * page.
 */
package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.date.R;
import com.calvevik.date.main.bean.SearchUserBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search users ("+" menu → search): the keyword goes to the stand-in server, results fill the list. */
@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    private StubServer server;
    private StubState.User peer;
    private UserSearchActivity activity;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User me = server.state().addMember("阿杰", 1, 1990, "北京");
        peer = server.state().addMember("星河小美", 2, 1996, "上海");
        // Also contains the searched keyword, so the first test expects two rows: peer's in row 0
        // and this member's in row 1.
        server.state().addMember("小美同学", 2, 1998, "杭州");
        // The signed-in member's token is stored before the activity is built, so the screen's
        // search requests already carry it.
        PreferenceStore.setString("access_token", server.state().login(me));
        activity = Robolectric.buildActivity(UserSearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchingANicknameListsThatUser() {
        BaseQuickAdapter<?, ?> adapter = search("小美");
        // Polls until both matches are in the adapter, because asserting right after the tap would
        // see an empty list.
        waitFor(() -> adapter.getData().size() == 2);
        assertEquals(peer.id, ((SearchUserBean.ListBean) adapter.getData().get(0)).getUser_id());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_common_no_data).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rv_user_search_content);
        assertEquals("星河小美", MessageJobs.read(list, 0, R.id.tv_search_user_name));
        assertEquals("小美同学", MessageJobs.read(list, 1, R.id.tv_search_user_name));
    }

    @Test
    public void aKeywordNobodyMatchesShowsTheNoDataPage() {
        // No seeded nickname contains this keyword, so the result is empty and the screen must
        // switch from the list to the shared no-data layout.
        search("无此人");
        View noData = activity.findViewById(R.id.ll_common_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals("搜索不到该用户", MessageJobs.read(activity.findViewById(R.id.tv_common_no_data_desc)));
        assertEquals(View.GONE, activity.findViewById(R.id.rv_user_search_content).getVisibility());
    }

    private BaseQuickAdapter<?, ?> search(String key) {
        MessageJobs.type(activity.findViewById(R.id.et_user_search_content), key);
        MessageJobs.tap(activity.findViewById(R.id.tv_user_search_search));
        // The adapter is read straight after the tap and may still be empty, so each caller waits
        // on it or on the no-data view before asserting.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_user_search_content)).getAdapter();
    }
}
