package com.calvevik.date.main.message;

import static com.calvevik.date.main.message.MessageJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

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
        waitFor(() -> adapter.getData().size() == 1);
        assertEquals(peer.id, ((SearchUserBean.ListBean) adapter.getData().get(0)).getUser_id());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_common_no_data).getVisibility());
    }

    @Test
    public void aKeywordNobodyMatchesShowsTheNoDataPage() {
        search("无此人");
        View noData = activity.findViewById(R.id.ll_common_no_data);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_user_search_content).getVisibility());
    }

    private BaseQuickAdapter<?, ?> search(String key) {
        ((EditText) activity.findViewById(R.id.et_user_search_content)).setText(key);
        activity.findViewById(R.id.tv_user_search_search).performClick();
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_user_search_content)).getAdapter();
    }
}
