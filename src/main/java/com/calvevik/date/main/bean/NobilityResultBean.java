/*
 * Wraps a list of NobilityDataBean entries; the list is null until set.
 */
package com.calvevik.date.main.bean;

import java.util.List;

public class NobilityResultBean {
    private List<NobilityDataBean> list;

    public List<NobilityDataBean> getList() {
        return list;
    }

    public void setList(List<NobilityDataBean> list) {
        this.list = list;
    }
}
