package com.calvevik.common.oss;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StsCacheTest {

    @Test
    public void cachedCredentialsAreServedUntilTheLimiterGrantsAgain() {
        StsCache cache = StsCache.getInstance();
        // New keys (the cache is process-wide, other tests may have filled it).
        StsModel model = new StsModel();
        model.AccessKeyId = "id" + System.nanoTime();
        model.AccessKeySecret = "secret";
        cache.setCachedSts(model);
        assertSame(model, cache.getCachedSts());

        // Same keys: the stored model stays.
        StsModel sameKeys = new StsModel();
        sameKeys.AccessKeyId = model.AccessKeyId;
        sameKeys.AccessKeySecret = "secret";
        cache.setCachedSts(sameKeys);
        assertSame(model, cache.getCachedSts());
    }
}
