/*
 * Tests the recommend list pages built from ReListFragment and ReOnlineFragment against a
 * StubServer, with BaseApplication as the app. Unlike the other home tests, setUp only stores the
 * login token and account in preferences and does not fill the session. show hosts a fragment and
 * idles the main looper until the adapter holds data or 5 s pass. It returns that data and keeps
 * the list view in a field for the row helpers.
 */
package com.calvevik.date.main.home.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.R;
import com.calvevik.date.main.adapter.HomeRecommendAdapter;
import com.calvevik.date.main.bean.ProviderMultiEntity;
import com.calvevik.date.main.home.HomeJobs;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.HomeVideoApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home recommend pages: the lists come from the server, an empty page shows the empty row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ReListFragmentTest {

    private StubServer server;
    private StubState.User me;

    @Before
    public void setUp() {
        server = HomeJobs.startServer();
        // Only preferences carry the login here; the session singleton is not filled as
        // HomeJobs.signIn would fill it.
        me = server.state().addMember("阿明", 1, 1994, "杭州");
        PreferenceStore.putString("access_token", server.state().login(me));
        PreferenceStore.putString("account", me.id);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Set by show, so tests can fetch rows of the list shown last.
     */
    private RecyclerView list;

    private List<ProviderMultiEntity> show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView rv = fragment.requireView().findViewById(R.id.frag_re_rv);
        list = rv;
        HomeRecommendAdapter adapter = (HomeRecommendAdapter) rv.getAdapter();
        // Idles with 20 ms sleeps for up to 5 s; a page still empty then is returned empty, and
        // the size assertions fail.
        long end = System.currentTimeMillis() + 5000;
        while (adapter.getData().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return adapter.getData();
    }

    @Test
    public void recommendListShowsMembersOfTheOtherSex() {
        // Two female members and one male: the male user must see only the two females.
        server.state().addMember("小雨", 2, 1997, "杭州");
        server.state().addMember("小雪", 2, 1998, "上海");
        server.state().addMember("大伟", 1, 1990, "北京");
        List<ProviderMultiEntity> rows = show(ReListFragment.newInstance());
        assertEquals(2, rows.size());
        assertEquals(ProviderMultiEntity.TYPE_ITEM, rows.get(0).getType());
        assertEquals("小雪", HomeJobs.read(HomeJobs.row(list, 2, 1), R.id.item_recommend_nickname_tv));
    }

    @Test
    public void anEmptyPageShowsTheEmptyRow() {
        List<ProviderMultiEntity> rows = show(ReListFragment.newInstance());
        // An empty result still gives one row, the empty item, which also ends the wait in show.
        assertEquals(1, rows.size());
        assertEquals(ProviderMultiEntity.TYPE_EMPTY, rows.get(0).getType());
        // Reading the label proves the empty row lays out and binds; its text is not checked.
        HomeJobs.read(HomeJobs.row(list, 1, 0), R.id.item_recommend_empty_tv);
    }

    @Test
    public void onlinePageListsOnlyOnlineMembers() {
        StubState.User online = server.state().addMember("小雨", 2, 1997, "杭州");
        server.state().addMember("小雪", 2, 1998, "上海");
        StubState.User online2 = server.state().addMember("小云", 2, 1999, "南京");
        // Only the first and third members are online, so the online page must leave the second
        // one out.
        HomeVideoApi.state(server.state()).online.add(online.id);
        HomeVideoApi.state(server.state()).online.add(online2.id);
        List<ProviderMultiEntity> rows = show(ReOnlineFragment.newOnlineInstance());
        assertEquals(2, rows.size());
        assertTrue(rows.get(0) instanceof com.calvevik.date.main.bean.RecommendItem);
        assertEquals(online.id, ((com.calvevik.date.main.bean.RecommendItem) rows.get(0)).mRecordsBean.getUserId());
        assertEquals("小云", HomeJobs.read(HomeJobs.row(list, 2, 1), R.id.item_recommend_nickname_tv));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // 55 members give a first page of 50 and a second page of 5.
        for (int i = 0; i < 55; i++) {
            server.state().addMember("小雨" + i, 2, 1997, "杭州");
        }
        ReListFragment fragment = ReListFragment.newInstance();
        List<ProviderMultiEntity> rows = show(fragment);
        assertEquals(50, rows.size());
        RecyclerView rv = fragment.requireView().findViewById(R.id.frag_re_rv);
        HomeRecommendAdapter adapter = (HomeRecommendAdapter) rv.getAdapter();
        // Starts the next-page load the way reaching the end of the list would.
        adapter.getLoadMoreModule().loadMoreToLoading();
        long end = System.currentTimeMillis() + 5000;
        // Unlike show, this loop idles without sleeping until all 55 rows arrive or 5 s pass.
        while (adapter.getData().size() < 55 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(55, adapter.getData().size());
    }
}
