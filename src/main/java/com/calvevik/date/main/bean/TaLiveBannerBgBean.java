/*
 * Holds two URL texts, a banner background and a banner; both can be set, but only the background
 * has a getter.
 */
package com.calvevik.date.main.bean;

public class TaLiveBannerBgBean {

    private String bannerBgUrl;
    private String bannerUrl;

    public String getBannerBgUrl() {
        return bannerBgUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBannerBgUrl(String bannerBgUrl) {
        this.bannerBgUrl = bannerBgUrl;
    }
}
