package com.calvevik.date.main.bean;

import java.util.List;

public class DisableReasonBean {

    private List<Object> list;

    public List<Object> getList() {
        return list;
    }
}
