/*
 * Sends gifts through GiftViewModel against a stub server, with no screen at all. setUp sets the
 * fan's token straight into UserSession and opens the anchor's room, both under the state's lock.
 * send() observes the view model's result, selects a gift that has only its id set, and sends it
 * to the anchor in that room. Each test then checks the result and the fan's coins in the stub.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.ChatSendGiftBean;
import com.calvevik.date.main.bean.GiftBean;
import com.calvevik.date.main.live.gift.viewmodel.GiftViewModel;
import com.calvevik.date.model.CommRespData;
import com.calvevik.stubserver.LiveApi;
import com.calvevik.stubserver.StubServer;
import com.calvevik.stubserver.StubState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Sending gifts in a room (job 11): the price comes off the balance; too low a balance answers 600100. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GiftSendTest {

    private StubServer server;
    private StubState.User fan;
    private StubState.User anchor;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        anchor = s.addMember("主播", 2, 1998, "杭州");
        fan = s.addMember("粉丝", 1, 1994, "上海");
        synchronized (s) {
            // The token comes from the stub's own login, so the view model's calls are answered as
            // this fan.
            UserSession.getInstance().setCredentials(s.login(fan), fan.id);
            room = LiveApi.of(s).openRoom(anchor.id, 3, "晚上好");
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A new view model per call; the first result seen is returned. observeForever is used because
     * no lifecycle owner exists here.
     */
    private CommRespData<ChatSendGiftBean> send(int giftId) {
        GiftViewModel vm = new GiftViewModel();
        List<CommRespData<ChatSendGiftBean>> got = new ArrayList<>();
        vm.getSendResult().observeForever(got::add);
        GiftBean.ListBean gift = new GiftBean.ListBean();
        gift.setId(giftId);
        vm.setSelectedGift(gift);
        vm.sendSelectedGift(anchor.id, String.valueOf(room.id));
        LiveJobs.waitFor(() -> !got.isEmpty());
        return got.get(0);
    }

    @Test
    public void aGiftIsPaidFromTheBalance() {
        // The fan starts with 100 coins and is expected to have 90 after the send, so gift 2 costs
        // 10 in the stub.
        fan.coin = 100;
        CommRespData<ChatSendGiftBean> r = send(2);
        assertTrue(r.success);
        assertEquals(90, fan.coin);
    }

    @Test
    public void tooLowABalanceAnswers600100AndKeepsTheCoins() {
        // 5 coins are fewer than gift 2's price of 10, so the send is refused with BALANCE_LOW and
        // the balance stays at 5.
        fan.coin = 5;
        CommRespData<ChatSendGiftBean> r = send(2);
        assertFalse(r.success);
        assertEquals(LiveApi.BALANCE_LOW, r.errorCode);
        assertEquals(5, fan.coin);
    }
}
