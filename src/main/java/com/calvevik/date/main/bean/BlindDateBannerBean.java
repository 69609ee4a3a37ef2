/*
 * Holds banner entries in list and background entries in bannerBgList. Unlike list, bannerBgList
 * has a setter, so it can be attached after the entries are loaded. Each ListBean carries a link
 * and a name, share texts and an icon under wx_ keys, three point strings, an id, icon and
 * bg_icon, and three boolean flags.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class BlindDateBannerBean {

    private List<ListBean> list;
    /**
     * Filled separately from list through setBannerBgList, so it stays null until that call.
     */
    private List<TaLiveBannerBgBean> bannerBgList;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Replaces the whole list reference and does not merge with any earlier list.
     */
    public void setBannerBgList(List<TaLiveBannerBgBean> bannerBgList) {
        this.bannerBgList = bannerBgList;
    }

    public List<TaLiveBannerBgBean> getBannerBgList() {
        return bannerBgList;
    }

    public static class ListBean {
        private String link;
        private String name;
        private String wx_title;
        private String wx_content;
        private String wx_icon;
        /**
         * Stored as an int rather than a boolean, so callers compare its value themselves.
         */
        private int weixin;
        private String point;
        private String point_wechat;
        private String point_timeline;
        private int id;
        private String icon;
        /**
         * The boolean fields use is-prefixed getters (isAppLink, isVipPage, isRechargePage),
         * unlike weixin, whose int value is read through getWeixin.
         */
        private boolean appLink;
        private boolean vipPage;
        private boolean rechargePage;
        private String bg_icon;

        public String getLink() {
            return link;
        }

        public String getName() {
            return name;
        }

        public String getWx_title() {
            return wx_title;
        }

        public String getWx_content() {
            return wx_content;
        }

        public String getWx_icon() {
            return wx_icon;
        }

        public int getWeixin() {
            return weixin;
        }

        public String getPoint() {
            return point;
        }

        public String getPoint_wechat() {
            return point_wechat;
        }

        public String getPoint_timeline() {
            return point_timeline;
        }

        public int getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public boolean isAppLink() {
            return appLink;
        }

        public boolean isVipPage() {
            return vipPage;
        }

        public boolean isRechargePage() {
            return rechargePage;
        }

        public String getBg_icon() {
            return bg_icon;
        }
    }
}
