/*
 * Wraps a list of NewTemplateBean.ListBean entries. The field is named list, while its accessors
 * and toString use the TempalteLists spelling.
 */
package com.calvevik.date.main.http.user.model;

import com.calvevik.date.main.me.bean.NewTemplateBean;

import java.util.List;

/**
 * @desc: 模板列表的model
 */

public class NewTempalteList {
    private List<NewTemplateBean.ListBean> list;

    public List<NewTemplateBean.ListBean> getTempalteLists() {
        return list;
    }

    public void setTempalteLists(List<NewTemplateBean.ListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "NewTempalteList{" +
                "mTempalteLists=" + list +
                '}';
    }
}
