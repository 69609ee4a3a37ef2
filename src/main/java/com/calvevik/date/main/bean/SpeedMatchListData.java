/*
 * Holds a list of SpeedMatchBean rows and a nested MatchData with its own row list and index.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class SpeedMatchListData {           //邀约记录

    public List<SpeedMatchBean> list;
    public MatchData info;

    public static final class MatchData {
        public List<SpeedMatchBean> data;
        /**
         * Starts at -1 and keeps that value unless something assigns it, for example when the
         * parsed JSON has no dataIndex key.
         */
        public int dataIndex = -1;

        @Override
        public String toString() {
            return "MatchData{" +
                    "data=" + data +
                    ", dataIndex=" + dataIndex +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SpeedMatchListData{" +
                "list=" + list +
                ", info=" + info +
                '}';
    }
}
