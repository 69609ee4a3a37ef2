/*
 * Holds two integer fee lists from the "live_setting" config object, which Gson reads under keys
 * equal to the field names.
 */
package com.calvevik.date.main.http.comm.model;

import java.util.List;

public class LiveSetting {
    /**
     * Each list is null when its key is absent, and getters hand out the stored list rather than a
     * copy. toString labels this object "LiveCallFee".
     */
    private List<Integer> live_call_fee;
    private List<Integer> live_private_fee;

    public List<Integer> getLive_call_fee() {
        return live_call_fee;
    }

    public void setLive_call_fee(List<Integer> live_call_fee) {
        this.live_call_fee = live_call_fee;
    }

    public List<Integer> getLive_private_fee() {
        return live_private_fee;
    }

    public void setLive_private_fee(List<Integer> live_private_fee) {
        this.live_private_fee = live_private_fee;
    }

    @Override
    public String toString() {
        return "LiveCallFee{" +
                "live_call_fee=" + live_call_fee +
                ", live_private_fee=" + live_private_fee +
                '}';
    }
}
