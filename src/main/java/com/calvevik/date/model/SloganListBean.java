/*
 * Wraps a list of SloganBean entries in one object, matching a response that holds a list field.
 */
package com.calvevik.date.model;

import com.calvevik.date.main.bean.SloganBean;

import java.util.List;

public class SloganListBean {

    public List<SloganBean> list;

    @Override
    public String toString() {
        return "CommListBean{" +
                "list=" + list +
                '}';
    }
}
