/*
 * Holds a gift list response as Gson maps it from JSON. It carries a total count, a new-item
 * count, the user's coin balance in UserBean and the gift entries as ListBean items. ListBean
 * bases its identity on id together with categoryId, so the same id in the backpack category (-1)
 * and in a normal category counts as two distinct items in sets and maps. Its type field drives
 * the kind checks and starts at 1, so an entry whose JSON has no type counts as an ordinary gift.
 */
package com.calvevik.date.main.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class GiftBean {

    public int count;

    /**
     * The JSON key "new" is a Java keyword, so the value is bound to this field through
     * SerializedName.
     */
    @SerializedName("new")
    public int newAdd;
    private UserBean user;
    private List<ListBean> list;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class UserBean {

        private int coin;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }

    public static class ListBean {

        /**
         * Kind code read by isGiftType (1), isExperienceCard (2) and isUserInLiveRoom /
         * isLotteryTicket (3 or 4); any other value makes all four checks false.
         */
        public int type = 1;
        private int coin;
        private long ctime;
        private String icon;
        private int id;
        private String name;
        private String url;
        public int auth_type;
        public int user_level;
        public int noble_id;
        public int is_broadcast;
        public int is_db_click;
        public int is_avg_view;
        public String icon_tag;
        public String subTitle;
        public String act_img;
        public int act_is_screen;
        public String act_url;
        public int categoryId;//类别id
        public int status;//是否过期的状态 0为过期 1为未过期
        @SerializedName("new")
        public int newGift;//是否是新的礼物 1位新礼物
        public int out_id;//背包id
        public int use_number;//使用数量 普通礼物不用
        public int days;//天数
        public String activity_url;//活动的地址
        /**
         * Read only by isRedPacketItem; the red packet check looks at no type code.
         */
        public boolean mIsRedPacket;
        public int mLocIcon;

        /**
         * 是否是背包中物品
         */
        public boolean isBackpackGoods() {
            // Backpack entries are recognised only by the category -1; every other categoryId,
            // including 0 when the value was never set, counts as non-backpack.
            return categoryId == -1;
        }

        public boolean isRedPacketItem() {
            return mIsRedPacket;
        }

        /**
         * 是否普通礼物
         */
        public boolean isGiftType() {
            return type == 1;
        }

        public boolean isUserInLiveRoom() {
            // True for type 3 or 4, the same test that isLotteryTicket makes below.
            return type == 3 || type == 4;
        }

        public boolean isLotteryTicket() {
            return type == 3 || type == 4;
        }

        public boolean isExperienceCard() {
            return type == 2;
        }

        /**
         * Equality ignores coin, name, counts and every other field, so two copies with different
         * prices still compare equal. Example: id 5 in category 2 equals another id 5 in category
         * 2 but not id 5 in category -1.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ListBean that = (ListBean) o;
            return id == that.id &&
                    categoryId == that.categoryId;
        }

        /**
         * Hashes the same two fields that equals compares, so equal entries always produce the
         * same hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id, categoryId);
        }

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAct_url() {
            return act_url;
        }

        public void setAct_url(String act_url) {
            this.act_url = act_url;
        }

        public String getAct_img() {
            return act_img;
        }

        public void setAct_img(String act_img) {
            this.act_img = act_img;
        }

        public int getAct_is_screen() {
            return act_is_screen;
        }

        public void setAct_is_screen(int act_is_screen) {
            this.act_is_screen = act_is_screen;
        }

        /**
         * act_url, act_img, subTitle, mIsRedPacket and mLocIcon are not printed, so log output
         * will not show them.
         */
        @Override
        public String toString() {
            return "ListBean{" +
                    "coin=" + coin +
                    ", ctime=" + ctime +
                    ", icon='" + icon + '\'' +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    ", auth_type=" + auth_type +
                    ", user_level=" + user_level +
                    ", noble_id=" + noble_id +
                    ", is_broadcast=" + is_broadcast +
                    ", is_db_click=" + is_db_click +
                    ", is_avg_view=" + is_avg_view +
                    ", icon_tag='" + icon_tag + '\'' +
                    ", categoryId=" + categoryId +
                    ", type=" + type +
                    ", status=" + status +
                    ", out_id=" + out_id +
                    ", use_number=" + use_number +
                    ", newGift=" + newGift +
                    ", days=" + days +
                    ", activity_url=" + activity_url +
                    '}';
        }

        /**
         * Reads no field of the entry; the result depends only on the argument, true when sex is 1
         * and false for any other value such as 0 or 2.
         */
        public boolean checkIsEnabled(int sex) {
            return 1 == sex;
        }
    }
}
