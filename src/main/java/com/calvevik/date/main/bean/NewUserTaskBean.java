/*
 * Carries a rule text and a list of tasks, each with status, link, id, title, count, num and coin
 * values. Status is the only task field with a setter, so it alone can be changed after the task
 * is built.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class NewUserTaskBean {

    private String rule;
    private List<ListBean> list;

    public String getRule() {
        return rule;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int status;
        private String href;
        private int id;
        private String title;
        private int count;
        private int num;
        private int coin;

        public int getStatus() {
            return status;
        }

        public String getHref() {
            return href;
        }

        /**
         * Overwrites the status on this task only.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getCount() {
            return count;
        }

        public int getNum() {
            return num;
        }

        public int getCoin() {
            return coin;
        }
    }
}
