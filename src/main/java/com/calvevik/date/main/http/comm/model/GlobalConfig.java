/*
 * Holds the app-wide settings returned by the config request, as read by Gson. Most fields take
 * their JSON key from the field name, so snake_case names such as birth_year must stay as written.
 * Only the nested Rp class renames keys with SerializedName. Nested scope objects carry the lists
 * and defaults for profile fields, while the flat fields carry switches, links and numbers, some
 * reached through getters and some through public fields.
 */
package com.calvevik.date.main.http.comm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GlobalConfig {

    private String domain;
    /**
     * timestamp and expireTime are longs that stay 0 when the JSON omits them; toString puts
     * quotes around timestamp only.
     */
    private long timestamp;
    private HeightScope height;
    private BirthScope birth_year;
    private AgeScope age;
    private SalaryScope salary;
    private MinSalaryScope min_salary;
    private Education education;
    private MaritalStatus marriage;
    private long expireTime;
    private List<City> city;
    private List<Job> job;
    private LiveSetting live_setting;
    /**
     * Public and without a getter, so callers read the field directly; it is 0 when the key is
     * absent.
     */
    public long locServiceDiffTime;

    public WithdrawalsConfig getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(WithdrawalsConfig withdraw) {
        this.withdraw = withdraw;
    }

    /**
     * Filled from the key "withdraw". Gson matches by name, so declaring the field after its
     * accessors has no effect on parsing.
     */
    private WithdrawalsConfig withdraw;
    private IntimacyConf intimacy_conf;
    /**
     * Kept as a String while is_custom_charge is an int, so callers compare it as text; it is null
     * when absent.
     */
    private String is_first_recharge;
    public int is_custom_charge;
    /** 1 when the user-level entry is switched on. */
    public int level_status;
    /**
     * Reachable through the public field and through the getter below, and both return the same
     * object.
     */
    public FirstRechargeConfig first_recharge_popup;


    public FirstRechargeConfig getFirst_recharge_popup() {
        return first_recharge_popup;
    }

    public void setFirst_recharge_popup(FirstRechargeConfig first_recharge_popup) {
        this.first_recharge_popup = first_recharge_popup;
    }

    public int getIs_custom_charge() {
        return is_custom_charge;
    }

    public void setIs_custom_charge(int is_custom_charge) {
        this.is_custom_charge = is_custom_charge;
    }

    public IntimacyConf getIntimacy_conf() {
        return intimacy_conf;
    }

    public void setIntimacy_conf(IntimacyConf intimacy_conf) {
        this.intimacy_conf = intimacy_conf;
    }

    public String getIs_first_recharge() {
        return is_first_recharge;
    }

    public void setIs_first_recharge(String is_first_recharge) {
        this.is_first_recharge = is_first_recharge;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    public List<Job> getJob() {
        return job;
    }

    public void setJob(List<Job> job) {
        this.job = job;
    }

    public HeightScope getHeight() {
        return height;
    }

    public void setHeight(HeightScope height) {
        this.height = height;
    }

    public BirthScope getBirth_year() {
        return birth_year;
    }

    public void setBirth_year(BirthScope birth_year) {
        this.birth_year = birth_year;
    }

    public AgeScope getAge() {
        return age;
    }

    public void setAge(AgeScope age) {
        this.age = age;
    }

    public SalaryScope getSalary() {
        return salary;
    }

    public void setSalary(SalaryScope salary) {
        this.salary = salary;
    }

    public MinSalaryScope getMin_salary() {
        return min_salary;
    }

    public void setMin_salary(MinSalaryScope min_salary) {
        this.min_salary = min_salary;
    }

    public Education getEducation() {
        return education;
    }

    public void setEducation(Education education) {
        this.education = education;
    }

    public MaritalStatus getMarriage() {
        return marriage;
    }

    public void setMarriage(MaritalStatus marriage) {
        this.marriage = marriage;
    }

    public LiveSetting getLive_setting() {
        return live_setting;
    }

    public void setLive_setting(LiveSetting live_setting) {
        this.live_setting = live_setting;
    }

    @Override
    public String toString() {
        // Leaves out intimacy_conf, is_first_recharge, is_custom_charge, level_status,
        // first_recharge_popup, locServiceDiffTime and every field declared after this method, so
        // log output never shows those values.
        return "GlobalConfig{" +
                "domain='" + domain + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", city=" + city +
                ", job=" + job +
                ", height=" + height +
                ", birth_year=" + birth_year +
                ", age=" + age +
                ", salary=" + salary +
                ", min_salary=" + min_salary +
                ", education=" + education +
                ", marriage=" + marriage +
                ", expireTime=" + expireTime +
                ", withdraw=" + withdraw +
                ", live_setting=" + live_setting +
                '}';
    }

    /**
     * Stays false when the key is absent, because Gson leaves a primitive at its default.
     */
    public boolean ac_recharge_banner;
    /**
     * Stays null when the config carries no "rp" object, so code that reads it should check for
     * null first.
     */
    public Rp rp;

    /**
     * Links are kept as plain strings with no parsing or checks.
     */
    public String gift_vote_url;
    /** "0" switches the first-recharge gift dialog off. */
    public String recharge_gift_switch;
    public String real_object_url;

    /**
     * Holds the values read from the "rp" object. rp_coin and text keep their own names as keys,
     * while the four min and max fields are renamed from rp_-prefixed keys.
     */
    public static final class Rp {
        public int rp_coin;
        public String text;
        /**
         * The key rp_num_min fills minRedPacketNum, and the other pairs follow the same pattern.
         * Nothing checks that a min value is not above its max.
         */
        @SerializedName("rp_num_min")
        public int minRedPacketNum;
        @SerializedName("rp_num_max")
        public int maxRedPacketNum;
        @SerializedName("rp_coin_min")
        public int minFlower;
        @SerializedName("rp_coin_max")
        public int maxFlower;
    }
}
