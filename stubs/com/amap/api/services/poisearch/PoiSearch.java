// Stand-in for AMap com.amap.api.services.poisearch.PoiSearch: searches the places a test has registered with
// addTestPoi (by keyword or category, city and bound), paged; with none registered a search finds nothing.
// Results are posted on the main looper with code 1000 (success), as the SDK does.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageNum = 1;
        private int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query == null ? "" : query;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }
    }

    private static final List<PoiItem> KNOWN = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        this.query = query;
    }

    /** Test hook: a place searches can find. */
    public static synchronized void addTestPoi(PoiItem item) {
        KNOWN.add(item);
    }

    public static synchronized void clearTestPois() {
        KNOWN.clear();
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * Never throws, unlike AMap, whose searchPOI throws AMapException when the search fails.
     */
    public PoiResult searchPOI() {
        List<PoiItem> matches = new ArrayList<>();
        synchronized (PoiSearch.class) {
            for (PoiItem p : KNOWN) {
                if (matches(p)) {
                    if (bound != null) {
                        p.setDistance(LatLonPoint.distanceBetween(bound.getCenter(), p.getLatLonPoint()));
                    }
                    matches.add(p);
                }
            }
        }
        int size = Math.max(1, query.getPageSize());
        int from = Math.max(0, (query.getPageNum() - 1) * size);
        int pages = (matches.size() + size - 1) / size;
        List<PoiItem> page = from >= matches.size() ? new ArrayList<PoiItem>()
                : matches.subList(from, Math.min(matches.size(), from + size));
        return new PoiResult(query, page, pages);
    }

    public void searchPOIAsyn() {
        main.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = searchPOI();
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private boolean matches(PoiItem p) {
        String text = p.getTitle() + " " + p.getSnippet();
        boolean keyword = !query.getQueryString().isEmpty() ? text.contains(query.getQueryString())
                : query.getCategory().isEmpty() || text.contains(query.getCategory());
        // A named city always filters out places whose city differs; in AMap the city restricts
        // results only when the query's city limit is turned on, and otherwise results from other
        // cities can still come back.
        boolean city = query.getCity().isEmpty() || p.getCityName().isEmpty() || query.getCity().equals(p.getCityName());
        boolean inBound = bound == null || p.getLatLonPoint() == null
                || LatLonPoint.distanceBetween(bound.getCenter(), p.getLatLonPoint()) <= bound.getRange();
        return keyword && city && inBound;
    }
}
