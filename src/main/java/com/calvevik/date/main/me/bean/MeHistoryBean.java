/*
 * Gson model with a like count, a member state, and three paged history lists. Each list carries a
 * page size, a total and its records.
 */
package com.calvevik.date.main.me.bean;

import java.util.List;

public class MeHistoryBean {

    public int likeMeTotal;
    public int memberState;
    public MeHistoryListData likeMeList;
    public MeHistoryListData myLikeList;
    public MeHistoryListData recentlyComeListV2;

    public static class MeHistoryListData {
        public int size;
        public int total;
        public List<MeHistoryRecord> records;
    }

}
