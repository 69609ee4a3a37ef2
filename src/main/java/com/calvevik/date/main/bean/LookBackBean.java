/*
 * Holds enjoy and un-enjoy counts for three days plus a page of record rows. The counts are plain
 * ints kept separately per day, so a total, such as today's two counts added together, must be
 * computed by the caller. Each RecordsBean implements MultiItemEntity with a fixed item type of 2,
 * so a multi-type adapter draws every record with the same layout. status is the only record field
 * that code can change.
 */
package com.calvevik.date.main.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class LookBackBean {

    private int todayEnjoyNum;
    private int todayUnEnjoyNum;
    private int yesterdayEnjoyNum;
    private int yesterdayUnEnjoyNum;
    private int beforeYesterdayEnjoyNum;
    private int beforeYesterdayUnEnjoyNum;
    private RespPageBean respPage;

    public int getTodayEnjoyNum() {
        return todayEnjoyNum;
    }

    public int getTodayUnEnjoyNum() {
        return todayUnEnjoyNum;
    }

    public int getYesterdayEnjoyNum() {
        return yesterdayEnjoyNum;
    }

    public int getYesterdayUnEnjoyNum() {
        return yesterdayUnEnjoyNum;
    }

    public int getBeforeYesterdayEnjoyNum() {
        return beforeYesterdayEnjoyNum;
    }

    public int getBeforeYesterdayUnEnjoyNum() {
        return beforeYesterdayUnEnjoyNum;
    }

    public RespPageBean getRespPage() {
        return respPage;
    }

    public static class RespPageBean {
        /**
         * records may be null, and getRespPage itself can also return null, so both are checked
         * before iterating.
         */
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean implements MultiItemEntity {
            private String id;
            private String name;
            private int sex;
            private int timeTag;
            private String avatar;
            private int status;
            private int age;
            private int height;
            private String job;
            private String placeCity;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getSex() {
                return sex;
            }

            public int getTimeTag() {
                return timeTag;
            }

            public String getAvatar() {
                return avatar;
            }

            /**
             * Updates status in place. Later getStatus calls, and any redraw that reads it, see
             * the new value.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public int getAge() {
                return age;
            }

            public int getHeight() {
                return height;
            }

            public String getJob() {
                return job;
            }

            public String getPlaceCity() {
                return placeCity;
            }

            public int getStatus() {
                return status;
            }

            @Override
            public int getItemType() {
                // The type is constant rather than stored: every record reports 2 whatever its
                // data, so other item types in the same adapter come from other entity classes.
                return 2;
            }
        }
    }
}
