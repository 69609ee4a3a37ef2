/*
 * Wraps one coupon DataBean. Both the wrapper and the coupon implement Parcelable, so the whole
 * object can be passed between Android components. The wrapper writes the coupon as a nested
 * parcelable. DataBean writes its six fields in a fixed order, and its Parcel constructor reads
 * them back in that same order. DataBean's setters let a coupon be built in code as well as read.
 */
package com.calvevik.date.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfoBean implements Parcelable {

    /**
     * Null until set, and a null data goes through the parcel as null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public CouponInfoBean() {
    }

    protected CouponInfoBean(Parcel in) {
        // DataBean's class loader lets readParcelable find the nested CREATOR, and a coupon
        // written as null reads back as null.
        data = in.readParcelable(DataBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes flags on, so the nested coupon is written in the same context as its wrapper.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CouponInfoBean> CREATOR = new Creator<CouponInfoBean>() {
        @Override
        public CouponInfoBean createFromParcel(Parcel in) {
            return new CouponInfoBean(in);
        }

        @Override
        public CouponInfoBean[] newArray(int size) {
            return new CouponInfoBean[size];
        }
    };

    public static class DataBean implements Parcelable {
        private String code;
        private int type;
        /**
         * give and condition are floats that pass through writeFloat and readFloat without
         * conversion.
         */
        private float give;
        private int id;
        private float condition;
        private int coupon_id;

        public String getCode() {
            return code;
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

        public float getCondition() {
            return condition;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setCoupon_id(int coupon_id) {
            this.coupon_id = coupon_id;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCondition(float condition) {
            this.condition = condition;
        }

        public void setGive(float give) {
            this.give = give;
        }

        /**
         * Lets a coupon be created empty and filled through the setters, with every field at its
         * default of 0 or null.
         */
        public DataBean() {
        }

        /**
         * Order must match writeToParcel: code, type, give, id, condition, coupon_id. Reading a
         * float where an int was written would not fail; the field would just receive a wrong
         * value.
         */
        protected DataBean(Parcel in) {
            code = in.readString();
            type = in.readInt();
            give = in.readFloat();
            id = in.readInt();
            condition = in.readFloat();
            coupon_id = in.readInt();
        }

        /**
         * coupon_id is written last even though it has no getter, so it survives a parcel round
         * trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeInt(type);
            dest.writeFloat(give);
            dest.writeInt(id);
            dest.writeFloat(condition);
            dest.writeInt(coupon_id);
        }

        @Override
        public int describeContents() {
            // Zero, because no file descriptors are written.
            return 0;
        }

        /**
         * The parent's readParcelable finds this CREATOR through the class loader it is given.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
