/*
 * Tests the invite dialog's in-room user list, with the room-user endpoint replaced by a handler
 * that records each request's sex and page. The handler answers only for women, with 25 users
 * paged 20 at a time. The test checks that switching the sex filter fetches page 1 of the new sex,
 * and that loading more asks for page 2 of that same sex.
 */
package com.calvevik.date.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.OnScreen;
import com.calvevik.date.R;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.main.adapter.RecentActiveUserAdapter;
import com.calvevik.date.main.bean.RecentActiveUserBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.stubserver.ApiReply;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The invite dialog's list of users in the room, filtered by sex and paged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class InTheRoomUserFragmentTest {

    private StubServer server;
    /** "sex/page" of each list request, in the order they came. */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState.User anchor = server.state().addMember("主播", 2, 1998, "杭州");
        PreferenceStore.putString("access_token", server.state().login(anchor));
        // 25 women and no men are in the room; a page holds 20.
        server.router().on(ApiUrls.roomChatRoomUserPath, (call, state) -> {
            asked.add(call.str("sex") + "/" + call.str("page"));
            JsonArray list = new JsonArray();
            if (!"1".equals(call.str("sex"))) {
                // The page defaults to 1 when the parameter is absent.
                int page = call.intParam("page", 1);
                for (int i = (page - 1) * 20; i < Math.min(25, page * 20); i++) {
                    JsonObject user = new JsonObject();
                    user.addProperty("user_id", "w" + i);
                    user.addProperty("name", "小雨" + i);
                    user.addProperty("sex", 2);
                    list.add(user);
                }
            }
            JsonObject info = new JsonObject();
            info.add("list", list);
            // total is this page's size, not the 25 in the room.
            info.addProperty("total", list.size());
            return ApiReply.ok(info);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickingAnotherSexListsItFromTheFirstPageAndPagesOnInIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InTheRoomUserFragment fragment = new InTheRoomUserFragment(37, "chat-37", 1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        RecyclerView list = root.findViewById(R.id.rv_recent_active_user);
        RecentActiveUserAdapter adapter = (RecentActiveUserAdapter) list.getAdapter();
        // The first request must be "1/1", so the fragment starts on sex 1, which gets no users
        // and shows the empty view.
        waitFor(() -> asked.size() == 1 && root.findViewById(R.id.fl_no_member).getVisibility() == View.VISIBLE);

        // No men: the empty view. Then the woman filter.
        OnScreen.tap(root.findViewById(R.id.ll_recent_active_user_type));
        // The sex choice lives in a popup window, reached through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_live_sex_select_woman).performClick();
        waitFor(() -> adapter.getData().size() == 20);

        // Switching sex sends a request for page 1 of the new sex, not the next page.
        assertEquals(Arrays.asList("1/1", "2/1"), asked);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.fl_no_member).getVisibility());

        // Triggers load-more directly, which should fetch page 2 of sex 2 and bring the list to
        // 25.
        adapter.getLoadMoreModule().loadMoreToLoading();
        waitFor(() -> adapter.getData().size() == 25);

        assertEquals(Arrays.asList("1/1", "2/1", "2/2"), asked);
        for (RecentActiveUserBean.ListBean user : adapter.getData()) {
            assertEquals(2, user.getSex());
        }
    }

    /**
     * Polls up to 5 s while draining the main looper, and returns quietly on timeout or interrupt.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
