package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class VisitorBean {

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

    public static class TodayUserInfoListBean implements MultiItemEntity {
        private String userId;
        private String headImg;
        private int age;
        private int height;
        private String industry;
        private String job;
        private String province;
        private String city;
        private int sex;
        private String name;

        public String getUserId() {
            return userId;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getAge() {
            return age;
        }

        public int getHeight() {
            return height;
        }

        public String getIndustry() {
            return industry;
        }

        public String getJob() {
            return job;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public int getSex() {
            return sex;
        }

        public String getName() {
            return name;
        }

        @Override
        public int getItemType() {
            return 2;
        }
    }

    public static class AfterUserInfoListBean implements MultiItemEntity {
        private String userId;
        private String headImg;
        private int age;
        private int height;
        private String industry;
        private String job;
        private String province;
        private String city;
        private int sex;
        private String name;

        public String getUserId() {
            return userId;
        }

        public String getHeadImg() {
            return headImg;
        }

        public int getAge() {
            return age;
        }

        public int getHeight() {
            return height;
        }

        public String getIndustry() {
            return industry;
        }

        public String getJob() {
            return job;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public int getSex() {
            return sex;
        }

        public String getName() {
            return name;
        }

        @Override
        public int getItemType() {
            return 3;
        }
    }
}
