/*
 * Exercises the LiveDataHub singleton: its message event stream, its follow-state cache, and the
 * static check that treats accounts with a certain prefix as official.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvevik.common.livedatabus.Event;
import com.calvevik.date.main.message.helper.LiveDataHub;
import com.calvevik.date.main.message.params.MsgEventInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataHubTest {

    @Test
    public void blacklistingAndFollowingReachObserversAsActionCodes() {
        List<MsgEventInfo> seen = new ArrayList<>();
        // observeForever needs no lifecycle owner. The list is cleared right after because
        // LiveData hands a new observer its latest value, which this shared singleton may already
        // hold.
        LiveDataHub.getInstance().getMsgEventLiveData().observeForever((Event<MsgEventInfo> e) -> seen.add(e.peekContent()));
        seen.clear();

        LiveDataHub.getInstance().setBlacklist("4001", true);
        LiveDataHub.getInstance().setFollow("4001", false);
        LiveDataHub.getInstance().updateFollowState("4001", false);

        // Three calls give three events in call order: the blacklist call carries action 5, the
        // follow call 8 and the follow-state update 9, the first checked for user 4001.
        assertEquals(3, seen.size());
        assertEquals(5, seen.get(0).actionType);
        assertEquals("4001", seen.get(0).userId);
        assertEquals(8, seen.get(1).actionType);
        assertEquals(9, seen.get(2).actionType);
        // updateFollowState also caches the value, which reads back as FALSE.
        assertEquals(Boolean.FALSE, LiveDataHub.getInstance().getFollowState("4001"));
    }

    @Test
    public void onlyTPrefixedAccountsAreOfficial() {
        // Only a leading t counts; the empty string and null give false instead of throwing.
        assertTrue(LiveDataHub.isOfficialAccount("t88888888"));
        assertFalse(LiveDataHub.isOfficialAccount("1001"));
        assertFalse(LiveDataHub.isOfficialAccount(""));
        assertFalse(LiveDataHub.isOfficialAccount(null));
    }
}
