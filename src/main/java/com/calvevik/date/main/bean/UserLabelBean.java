/*
 * Read-only two-level label list, where each ListBean holds ItemsBean entries with a name and an
 * int id. Each list stays null unless filled from outside.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class UserLabelBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private List<ListBean.ItemsBean> items;

        public List<ListBean.ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {
            private String name;
            private int id;

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }
        }
    }
}
