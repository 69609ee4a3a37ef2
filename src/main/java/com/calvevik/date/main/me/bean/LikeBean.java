package com.calvevik.date.main.me.bean;

import java.util.List;

public class LikeBean {

    private List<ListItemBean> list;

    public List<ListItemBean> getList() {
        return list;
    }

    public static class ListItemBean {
        private int age;
        private int height;
        private String industry;
        private String job;
        private String province;
        private String city;
        private String name;
        private int sex;
        private String headImg;
        private String userId;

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

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getUserId() {
            return userId;
        }
    }
}
