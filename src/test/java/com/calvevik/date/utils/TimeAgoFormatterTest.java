/*
 * Checks TimeAgoFormatter's relative-time text for a null date and for gaps counted back from the
 * current clock.
 */
package com.calvevik.date.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvevik.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TimeAgoFormatterTest {

    /**
     * Builds a date that lies the given number of milliseconds before now.
     */
    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void gapsUse372DayYearsAnd31DayMonths() {
        long day = 86400000L;
        assertNull(TimeAgoFormatter.formatTimeAgo(null));
        // 400 days is one 372-day year with 28 days left over, and 60 days is one 31-day month
        // with 29 left over, so both show a count of one.
        assertEquals("1年前", TimeAgoFormatter.formatTimeAgo(ago(400 * day)));
        assertEquals("1个月前", TimeAgoFormatter.formatTimeAgo(ago(60 * day)));
        // One extra second puts the gap past three whole days, and 30 seconds is expected to give
        // the just-now text.
        assertEquals("3天前", TimeAgoFormatter.formatTimeAgo(ago(3 * day + 1000)));
        assertEquals("刚刚", TimeAgoFormatter.formatTimeAgo(ago(30000)));
    }
}
