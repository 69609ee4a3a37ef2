/*
 * Wraps a list of entries, each carrying only a String id read through its getter.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class GetPrivateListBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
