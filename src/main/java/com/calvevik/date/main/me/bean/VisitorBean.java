/*
 * Holds visitor statistics and two lists of visitors, today's and the earlier ones. Each element
 * reports a fixed item type, 2 for today and 3 for earlier. VisitorTitleBean headers report 1, so
 * all three can sit in one multi-type adapter list.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class VisitorBean {

    /**
     * The counts are Strings, so they are shown as given and must be parsed before any arithmetic.
     */
    private String totalReadCount;
    private String todayComeCount;
    private String todayReadCount;
    private List<TodayUserInfoListBean> todayUserInfoList;
    private List<AfterUserInfoListBean> afterUserInfoList;

    public String getTotalReadCount() {
        return totalReadCount;
    }

    public String getTodayComeCount() {
        return todayComeCount;
    }

    public String getTodayReadCount() {
        return todayReadCount;
    }

    public List<TodayUserInfoListBean> getTodayUserInfoList() {
        return todayUserInfoList;
    }

    public List<AfterUserInfoListBean> getAfterUserInfoList() {
        return afterUserInfoList;
    }

    public static class TodayUserInfoListBean extends UserBriefBean implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 2;
        }
    }

    public static class AfterUserInfoListBean extends UserBriefBean implements MultiItemEntity {
        @Override
        public int getItemType() {
            return 3;
        }
    }
}
