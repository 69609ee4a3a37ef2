/*
 * Wraps a WishListBean two levels deep, under data and then wishList. Callers must go through
 * getData, which is null until filled.
 */
package com.calvevik.date.main.bean;

public class WishListMessageBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private WishListBean wishList;

        public WishListBean getWishList() {
            return wishList;
        }
    }
}
