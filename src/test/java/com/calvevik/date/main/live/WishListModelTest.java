/*
 * Calls WishListModel.getWishList against the stub server and checks the result it reports through
 * its callback. setUp adds an anchor and a fan and signs the fan in by storing an access token. It
 * opens a room for the anchor and gives the anchor one wish for gift 1, wanting 10 with 3
 * received. It also records a gift of three from the fan in that room. Each test collects callback
 * calls in a list and pumps the main looper until one arrives or five seconds pass, then reads the
 * first call's code and result.
 */
package com.calvevik.date.main.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.bean.WishBean;
import com.calvevik.date.main.bean.WishListBean;
import com.calvevik.date.main.live.model.WishListModel;
import com.calvevik.date.storage.PreferenceStore;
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

/** The anchor's wish list in a room (job 18): wishes with their progress and the top givers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WishListModelTest {

    private StubServer server;
    private LiveApi.Room room;

    @Before
    public void setUp() {
        server = StubServer.start(0).pointApp();
        StubState s = server.state();
        StubState.User anchor = s.addMember("主播", 2, 1998, "杭州");
        StubState.User fan = s.addMember("粉丝", 1, 1994, "上海");
        synchronized (s) {
            // The fan's token is stored before the model runs, ready for the model's requests to
            // carry it.
            PreferenceStore.putString("access_token", s.login(fan));
            LiveApi.LiveState live = LiveApi.of(s);
            room = live.openRoom(anchor.id, 3, "许愿");
            LiveApi.Wish roses = new LiveApi.Wish();
            roses.giftId = 1;
            roses.want = 10;
            roses.got = 3;
            // Wishes are kept per anchor id, not per room; computeIfAbsent creates the anchor's
            // list on first use.
            live.wishes.computeIfAbsent(anchor.id, k -> new ArrayList<>()).add(roses);
            LiveApi.GiftRecord rec = new LiveApi.GiftRecord();
            rec.roomId = room.id;
            rec.fromId = fan.id;
            rec.toId = anchor.id;
            rec.giftId = 1;
            rec.num = 3;
            rec.coin = 3;
            // This record has num 3 and coin 3, so either field yields the contribution total of
            // "3" that the test expects for the fan.
            live.records.add(rec);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRoomsWishListShowsProgressAndGivers() {
        List<Object[]> got = new ArrayList<>();
        // The callback stores each (code, result) pair as a two-element Object array.
        new WishListModel((code, result) -> got.add(new Object[]{code, result})).getWishList(room.id);
        long end = System.currentTimeMillis() + 5000;
        // Each pass idles the main looper so that callbacks posted to it can run, then sleeps 20
        // ms. An interrupt ends the wait early.
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }

        // If nothing arrived within five seconds, got is empty and get(0) throws before the
        // assertion is reached.
        assertEquals(WishListModel.GET_WISH_LIST_SUCCESS, got.get(0)[0]);
        WishListBean bean = (WishListBean) got.get(0)[1];
        WishBean wish = bean.getTodayWishList().get(0);
        // Counts come back as strings: want 10 and got 3 read as "10" and "3".
        assertEquals("10", wish.getGiftTargetCount());
        assertEquals("3", wish.getGiftCurrentCount());
        // The first contributor carries the fan's nickname from setUp.
        assertEquals("粉丝", wish.getContributionList().get(0).getName());
        assertEquals("3", wish.getContributionList().get(0).getTotal());
    }

    @Test
    public void aRoomThatDoesNotExistHasNoWishes() {
        List<Object[]> got = new ArrayList<>();
        // Room 99999 was never opened on the server.
        new WishListModel((code, result) -> got.add(new Object[]{code, result})).getWishList(99999);
        long end = System.currentTimeMillis() + 5000;
        while (got.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }

        // An unknown room still reports the success code, with an empty today list.
        assertEquals(WishListModel.GET_WISH_LIST_SUCCESS, got.get(0)[0]);
        assertEquals(0, ((WishListBean) got.get(0)[1]).getTodayWishList().size());
    }
}
