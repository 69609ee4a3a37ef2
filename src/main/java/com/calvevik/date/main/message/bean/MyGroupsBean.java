/*
 * Holds a page of the user's groups with a count; each entry's select flag is what MyGroupsAdapter
 * ticks in picking modes 2 and 5.
 */
package com.calvevik.date.main.message.bean;

import java.util.List;

public class MyGroupsBean {

    private List<ListBean> list;
    /**
     * A separate int, not computed from the list's size.
     */
    private int count;

    public List<ListBean> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public static class ListBean {
        private String id;
        private String name;
        private boolean select;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
