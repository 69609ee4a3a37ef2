/*
 * Wraps a list of connection detail rows. Each ListBean carries reward, stime and flow as strings,
 * with plain getters and setters and no parsing.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class ConnectionDetailListBean {

    /**
     * Null until set; getList returns this same list, not a copy.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String reward;
        private String stime;
        private String flow;

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getStime() {
            return stime;
        }

        public void setStime(String stime) {
            this.stime = stime;
        }

        public String getFlow() {
            return flow;
        }

        public void setFlow(String flow) {
            this.flow = flow;
        }
    }
}
