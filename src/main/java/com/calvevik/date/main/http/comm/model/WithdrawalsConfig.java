/*
 * Holds the withdraw settings from the "withdraw" config object, with a plain and an activity_
 * prefixed version of most settings. Every value is a String that Gson reads under a key equal to
 * the field name, so callers must parse numbers themselves, and a missing key gives null.
 */
package com.calvevik.date.main.http.comm.model;

public class WithdrawalsConfig {

    /**
     * Each field is matched to JSON by its exact name. Renaming one without adding SerializedName
     * stops Gson from filling it.
     */
    private String withdraw_rude;
    private String withdraw_price_min;
    private String withdraw_times_in_day;
    private String withdraw_rate;
    private String withdraw_price_to_manual;
    /**
     * The activity_ fields mirror the plain fields rude, times_in_day, rate, price_min,
     * price_first_min and price_max. withdraw_price_to_manual has no activity_ version.
     */
    private String activity_withdraw_rude;
    private String activity_withdraw_times_in_day;
    private String activity_withdraw_rate;
    private String activity_withdraw_price_min;
    private String withdraw_price_first_min;
    private String withdraw_price_max;
    private String activity_withdraw_price_max;
    private String activity_withdraw_price_first_min;

    public String getWithdraw_rude() {
        return withdraw_rude;
    }

    public void setWithdraw_rude(String withdraw_rude) {
        this.withdraw_rude = withdraw_rude;
    }

    /**
     * Returns the raw text, so a value such as "10" must be parsed before amounts are compared.
     * Nothing here checks the format.
     */
    public String getWithdraw_price_min() {
        return withdraw_price_min;
    }

    public void setWithdraw_price_min(String withdraw_price_min) {
        this.withdraw_price_min = withdraw_price_min;
    }

    /**
     * Also text: a daily count arrives as a string and needs converting before arithmetic.
     */
    public String getWithdraw_times_in_day() {
        return withdraw_times_in_day;
    }

    public void setWithdraw_times_in_day(String withdraw_times_in_day) {
        this.withdraw_times_in_day = withdraw_times_in_day;
    }

    /**
     * Returned exactly as sent, with no parsing of its number format.
     */
    public String getWithdraw_rate() {
        return withdraw_rate;
    }

    public void setWithdraw_rate(String withdraw_rate) {
        this.withdraw_rate = withdraw_rate;
    }

    /**
     * This setting exists only in the plain form, so activity code paths have no counterpart to
     * read.
     */
    public String getWithdraw_price_to_manual() {
        return withdraw_price_to_manual;
    }

    public void setWithdraw_price_to_manual(String withdraw_price_to_manual) {
        this.withdraw_price_to_manual = withdraw_price_to_manual;
    }

    public String getActivity_withdraw_rude() {
        return activity_withdraw_rude;
    }

    public void setActivity_withdraw_rude(String activity_withdraw_rude) {
        this.activity_withdraw_rude = activity_withdraw_rude;
    }

    public String getActivity_withdraw_times_in_day() {
        return activity_withdraw_times_in_day;
    }

    public void setActivity_withdraw_times_in_day(String activity_withdraw_times_in_day) {
        this.activity_withdraw_times_in_day = activity_withdraw_times_in_day;
    }

    public String getActivity_withdraw_rate() {
        return activity_withdraw_rate;
    }

    public void setActivity_withdraw_rate(String activity_withdraw_rate) {
        this.activity_withdraw_rate = activity_withdraw_rate;
    }

    public String getActivity_withdraw_price_min() {
        return activity_withdraw_price_min;
    }

    public void setActivity_withdraw_price_min(String activity_withdraw_price_min) {
        this.activity_withdraw_price_min = activity_withdraw_price_min;
    }

    /**
     * The first-time minimum sits beside withdraw_price_min, and the class never compares the two.
     */
    public String getWithdraw_price_first_min() {
        return withdraw_price_first_min;
    }

    public void setWithdraw_price_first_min(String withdraw_price_first_min) {
        this.withdraw_price_first_min = withdraw_price_first_min;
    }

    /**
     * Nothing checks that this maximum is at least withdraw_price_min; both are unparsed strings.
     */
    public String getWithdraw_price_max() {
        return withdraw_price_max;
    }

    public void setWithdraw_price_max(String withdraw_price_max) {
        this.withdraw_price_max = withdraw_price_max;
    }

    public String getActivity_withdraw_price_max() {
        return activity_withdraw_price_max;
    }

    public void setActivity_withdraw_price_max(String activity_withdraw_price_max) {
        this.activity_withdraw_price_max = activity_withdraw_price_max;
    }

    /**
     * Like every activity_ getter, this returns null when the config leaves the key out.
     */
    public String getActivity_withdraw_price_first_min() {
        return activity_withdraw_price_first_min;
    }

    public void setActivity_withdraw_price_first_min(String activity_withdraw_price_first_min) {
        this.activity_withdraw_price_first_min = activity_withdraw_price_first_min;
    }

    @Override
    public String toString() {
        // Wraps each value in quotes, so a missing value prints as withdraw_rate='null'.
        return "WithdrawalsConfig{" +
                "withdraw_rude='" + withdraw_rude + '\'' +
                ", withdraw_price_min='" + withdraw_price_min + '\'' +
                ", withdraw_times_in_day='" + withdraw_times_in_day + '\'' +
                ", withdraw_rate='" + withdraw_rate + '\'' +
                ", withdraw_price_to_manual='" + withdraw_price_to_manual + '\'' +
                ", activity_withdraw_rude='" + activity_withdraw_rude + '\'' +
                ", activity_withdraw_times_in_day='" + activity_withdraw_times_in_day + '\'' +
                ", activity_withdraw_rate='" + activity_withdraw_rate + '\'' +
                ", activity_withdraw_price_min='" + activity_withdraw_price_min + '\'' +
                ", withdraw_price_first_min='" + withdraw_price_first_min + '\'' +
                ", withdraw_price_max='" + withdraw_price_max + '\'' +
                ", activity_withdraw_price_max='" + activity_withdraw_price_max + '\'' +
                ", activity_withdraw_price_first_min='" + activity_withdraw_price_first_min + '\'' +
                '}';
    }
}
