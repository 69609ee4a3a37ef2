package com.calvevik.common.oss;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StsCacheTest {

    @Test
    public void cachedCredentialsAreServedUntilTheLimiterGrantsAgain() {
        StsCache cache = StsCache.getInstance();
        // The first read is a grant: no credentials yet.
        assertNull(cache.getCachedSts());

        StsModel model = new StsModel();
        model.AccessKeyId = "id";
        model.AccessKeySecret = "secret";
        cache.setCachedSts(model);
        assertSame(model, cache.getCachedSts());

        // Same keys: the stored model stays.
        StsModel sameKeys = new StsModel();
        sameKeys.AccessKeyId = "id";
        sameKeys.AccessKeySecret = "secret";
        cache.setCachedSts(sameKeys);
        assertSame(model, cache.getCachedSts());
    }
}
