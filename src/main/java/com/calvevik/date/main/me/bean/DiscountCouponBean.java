/*
 * Holds a parsed list of coupon entries, each a flat set of fields with getters, so it can feed a
 * multi-type list adapter. Most fields have only getters and are filled by reflection. Only check,
 * choose, itemType and unusable also have setters, so they are the only values callers can change
 * after parsing.
 */
package com.calvevik.date.main.me.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class DiscountCouponBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * getItemType returns itemType, which stays 0 until setItemType is called, so every entry
     * falls into the adapter's type-0 layout unless a caller assigns types first.
     */
    public static class ListBean implements MultiItemEntity {
        private boolean check;
        private int is_invalid;
        private boolean choose;
        private int type;
        /**
         * give and condition are floats, so fractional amounts such as 5.5 are kept, with float
         * rounding.
         */
        private float give;
        private int id;
        private int coupon_id;
        private String code;
        private float condition;
        private int itemType;
        private String start;
        private String end;
        private String name;
        private int product;
        private String remark;
        /**
         * unusable is a String with a setter, so a caller may overwrite the parsed text.
         */
        private String unusable;
        private int status;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public int getIs_invalid() {
            return is_invalid;
        }

        public boolean isChoose() {
            return choose;
        }

        public void setChoose(boolean choose) {
            this.choose = choose;
        }

        public int getType() {
            return type;
        }

        public float getGive() {
            return give;
        }

        public int getId() {
            return id;
        }

        public int getCoupon_id() {
            return coupon_id;
        }

        public String getCode() {
            return code;
        }

        public float getCondition() {
            return condition;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getStart() {
            return start;
        }

        public String getEnd() {
            return end;
        }

        public String getName() {
            return name;
        }

        public int getProduct() {
            return product;
        }

        public String getRemark() {
            return remark;
        }

        public String getUnusable() {
            return unusable;
        }

        public int getItemType() {
            return itemType;
        }

        public int getStatus() {
            return status;
        }

        public void setUnusable(String unusable) {
            this.unusable = unusable;
        }
    }
}
