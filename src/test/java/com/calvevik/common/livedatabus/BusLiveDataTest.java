/*
 * Robolectric test that an observer added after setValue is not replayed that earlier value, but
 * receives each later postValue in order once the main looper runs.
 */
package com.calvevik.common.livedatabus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's event bus: named LiveData that a late observer joins without the old value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BusLiveDataTest {

    @Test
    public void aLateObserverMissesTheOldValueAndGetsEveryPostedOne() {
        // The manager hands out buses shared by name across the process, so this test uses a key
        // of its own.
        BusLiveData<String> bus = BusLiveDataManager.getInstance().getLiveData("bus-test");
        bus.setValue("before");
        List<String> seen = new ArrayList<>();
        bus.observeForever(seen::add);

        bus.postValue("a");
        bus.postValue("b");
        // postValue delivers on the main looper. Plain LiveData would merge two posts made before
        // the looper runs into the last one only, but the assertion expects both values.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("a", "b"), seen);
    }
}
