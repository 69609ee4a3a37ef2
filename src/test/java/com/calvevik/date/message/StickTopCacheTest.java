/*
 * Checks the static sticky-top cache. Pins are keyed by session id together with session type, and
 * the id list also holds the account tdate, which this test never pins. Unpinning removes an id,
 * and an empty id is not kept.
 */
package com.calvevik.date.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvevik.date.message.cache.StickTopCache;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickTopCacheTest {

    @Test
    public void pinningIsPerSessionAndTheOfficialChatsStayPinned() {
        StickTopCache.setStickTop("3001", SessionTypeEnum.P2P, true);

        assertTrue(StickTopCache.isStickTop("3001", SessionTypeEnum.P2P));
        // Same id, different type: pinning a P2P session does not pin a team session with that id.
        assertFalse(StickTopCache.isStickTop("3001", SessionTypeEnum.Team));
        assertTrue(StickTopCache.getStickTopIds().contains("3001"));
        assertTrue(StickTopCache.getStickTopIds().contains("tdate"));

        StickTopCache.setStickTop("3001", SessionTypeEnum.P2P, false);
        assertFalse(StickTopCache.isStickTop("3001", SessionTypeEnum.P2P));
        assertFalse(StickTopCache.getStickTopIds().contains("3001"));
    }

    @Test
    public void anEmptyIdIsNeverPinned() {
        // Pinning the empty id raises no error but leaves it unpinned.
        StickTopCache.setStickTop("", SessionTypeEnum.P2P, true);
        assertFalse(StickTopCache.isStickTop("", SessionTypeEnum.P2P));
    }
}
