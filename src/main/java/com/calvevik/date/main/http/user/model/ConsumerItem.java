/*
 * Describes one row of the paged spending history that WalletApi.getConsumerRecords returns in a
 * ResultList. Private fields are reached through accessors, while the public year, month, day,
 * isMenu and totalNum fields have none.
 */
package com.calvevik.date.main.http.user.model;

/**
 * @desc: 网络消费记录的条目
 */

public class ConsumerItem {
    private String service_fee;
    private String real_money;
    private String flow_no;
    /**
     * money is a float, while service_fee and real_money are kept as Strings.
     */
    private float money;
    private String remark;
    private long ctime;
    public float totalNum;

    public int year;
    public int month;
    public int day;
    public boolean isMenu;

    public String getService_fee() {
        return service_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public String getFlow_no() {
        return flow_no;
    }

    public void setFlow_no(String flow_no) {
        this.flow_no = flow_no;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    /**
     * Prints only flow_no, money, remark and ctime, leaving out the fees and all the public
     * fields.
     */
    @Override
    public String toString() {
        return "ExpendItem{" +
                "flow_no='" + flow_no + '\'' +
                ", money=" + money +
                ", remark='" + remark + '\'' +
                ", ctime=" + ctime +
                '}';
    }
}
