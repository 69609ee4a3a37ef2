// Stand-in for Umeng com.umeng.analytics.MobclickAgent: nothing is sent; once UMConfigure.init has run, events and
// page views are counted in memory (getEventCount / getPageViews).
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static PageMode pageMode = PageMode.AUTO;
    private static final Map<String, Integer> EVENTS = new HashMap<>();
    private static final List<String> PAGES = new ArrayList<>();
    private static final Map<String, Long> OPEN_PAGES = new HashMap<>();

    private MobclickAgent() {
    }

    public static synchronized void setPageCollectionMode(PageMode mode) {
        // The mode is stored but never read here, so pages are recorded only through
        // onPageStart/onPageEnd in every mode. In AUTO mode, the SDK instead collects Activity
        // pages by itself.
        pageMode = mode;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        if (UMConfigure.isInit() && eventId != null) {
            Integer n = EVENTS.get(eventId);
            EVENTS.put(eventId, n == null ? 1 : n + 1);
        }
    }

    public static synchronized void onPageStart(String page) {
        if (UMConfigure.isInit()) {
            OPEN_PAGES.put(page, System.currentTimeMillis());
        }
    }

    public static synchronized void onPageEnd(String page) {
        if (OPEN_PAGES.remove(page) != null) {
            PAGES.add(page);
        }
    }

    public static synchronized int getEventCount(String eventId) {
        Integer n = EVENTS.get(eventId);
        return n == null ? 0 : n;
    }

    public static synchronized List<String> getPageViews() {
        return new ArrayList<>(PAGES);
    }
}
